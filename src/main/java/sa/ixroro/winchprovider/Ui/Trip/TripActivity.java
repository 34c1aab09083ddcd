package sa.ixroro.winchprovider.Ui.Trip;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.R;

/**
 * Hosts main_graph for the screens that run outside MainActivity, with the start destination
 * chosen by the "where" extra: "furniture" opens the offer screen of the order in the extras
 * (orderId, winchId), "availableProvider" the providers an owner can assign the order (orderId) to.
 * Those screens read their input from this activity's extras.
 */
public class TripActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        FragmentContainerView container = new FragmentContainerView(this);
        container.setId(R.id.tripFragment);
        setContentView(container);
        if (savedInstanceState != null) return;

        NavHostFragment host = new NavHostFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.tripFragment, host)
                .setPrimaryNavigationFragment(host)
                .commitNow();
        NavController navController = host.getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.navigation.main_graph);
        Bundle extras = getIntent().getExtras();
        String where = extras == null ? "" : extras.getString("where", "");
        switch (where) {
            case "furniture":
                graph.setStartDestination(R.id.makeOfferFurnitureFragment);
                break;
            case "availableProvider":
                graph.setStartDestination(R.id.availableProvidersFragment);
                break;
        }
        navController.setGraph(graph);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
