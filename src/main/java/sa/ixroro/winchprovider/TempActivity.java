/*
 * Hosts the main navigation graph in a NavHostFragment and picks its start screen from the "where"
 * intent extra, after applying the saved locale. The activity finishes at once when started
 * without extras. The back arrow also finishes it. setTitle writes the header text.
 */
package sa.ixroro.winchprovider;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import sa.ixroro.winchprovider.Manger.LocaleManager;

public class TempActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_temp);
        checkOpenSpecialFragment();
        finishActivityByBack();
    }

    private void finishActivityByBack() {
        findViewById(R.id.ic_arrow_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the locale to the resources this activity loads from
        // the start.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    private void checkOpenSpecialFragment() {
        Bundle args = getIntent().getExtras();
        if (args != null) {

            // Only "rating" changes the start destination. A missing key reads as "default", and
            // "default" or any other value keeps the graph's own start destination.
            String whereFragment = args.getString("where", "default");
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.tempFragment);
            NavController navController = navHostFragment.getNavController();
            NavGraph graph = navController.getNavInflater().inflate(R.navigation.main_graph);
            switch (whereFragment) {
                case "rating":
                    graph.setStartDestination(R.id.userRatingFragment);
                    break;
            }
            // The graph is set only after its start destination is chosen, so navigation opens at
            // that destination.
            navController.setGraph(graph);

        } else {
            finish();
        }
    }

    public void setTitle(String title) {
        TextView txtTitle = findViewById(R.id.tvTitle);
        txtTitle.setText(title);
    }
}
