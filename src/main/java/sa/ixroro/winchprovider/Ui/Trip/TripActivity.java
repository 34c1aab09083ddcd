package sa.ixroro.winchprovider.Ui.Trip;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.R;

/**
 * Hosts the trip screens of main_graph. The start is chosen by "where": "multiOrder" → the
 * provider's current orders, "availableProvider" → assigning an order to a provider, "furniture" →
 * making an offer, and otherwise the trip map on the order passed as JSON under "order". The
 * intent's extras (order, orderId, winchId, categoryParent) go to the start screen as its
 * arguments.
 */
public class TripActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_trip);

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.tripFragment);
        NavController navController = navHostFragment.getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.navigation.main_graph);
        Bundle extras = getIntent().getExtras();
        String where = extras != null ? extras.getString("where", "") : "";
        switch (where) {
            case "multiOrder":
                graph.setStartDestination(R.id.multiOrderListFragment);
                break;
            case "availableProvider":
                graph.setStartDestination(R.id.availableProvidersFragment);
                break;
            case "furniture":
                graph.setStartDestination(R.id.makeOfferFurnitureFragment);
                break;
            default:
                graph.setStartDestination(R.id.tripMap);
                break;
        }
        navController.setGraph(graph, extras);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
