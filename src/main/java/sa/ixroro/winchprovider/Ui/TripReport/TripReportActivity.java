/*
 * Hosts the trip report navigation graph and picks its start destination from the "where" intent
 * extra. Each recognised value inflates a fresh trip_report_graph, changes only the start
 * destination, and installs it on the NavHostFragment's controller. The back arrow pops that
 * controller's stack, except in the chat case, where it uses the activity's own back handling.
 * Fragments call hideArrowBack to show or hide the arrow.
 */
package sa.ixroro.winchprovider.Ui.TripReport;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.R;

public class TripReportActivity extends AppCompatActivity {
    /**
     * Shared with hideArrowBack, which fragments such as CollectAmountFragment call from onResume.
     */
    ImageView back;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_trip_report);

        back = findViewById(R.id.ic_arrow_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the back stack of the nav host fragment, not the activity.
                NavController navController = Navigation.findNavController(TripReportActivity.this, R.id.tripReportFragment);
                navController.popBackStack();
            }
        });

        Bundle extras = getIntent().getExtras();
        // Stays null when there are no extras or no "where" key; then no branch below runs and the
        // graph declared in the layout is kept.
        String where = null;
        if (extras != null)
            if (extras.containsKey("where"))
                where = extras.getString("where");


        // Calling equals on the literal keeps a null "where" from throwing.
        if ("externalInvoices".equals(where)) {
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.tripReportFragment);
            NavController navController = navHostFragment.getNavController();
            NavInflater inflater = navController.getNavInflater();
            NavGraph graph = inflater.inflate(R.navigation.trip_report_graph);
            // setGraph replaces the controller's current graph, so the app opens on the chosen
            // destination.
            graph.setStartDestination(R.id.externalInvoicesFragment);
            navController.setGraph(graph);
        } else if ("beforeCollect".equals(where)) {
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.tripReportFragment);
            NavController navController = navHostFragment.getNavController();
            NavInflater inflater = navController.getNavInflater();
            NavGraph graph = inflater.inflate(R.navigation.trip_report_graph);
            graph.setStartDestination(R.id.travelReportFragment);
            navController.setGraph(graph);
        } else if ("afterCollect".equals(where)) {
            // After Collect
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.tripReportFragment);
            NavController navController = navHostFragment.getNavController();
            NavInflater inflater = navController.getNavInflater();
            NavGraph graph = inflater.inflate(R.navigation.trip_report_graph);
            graph.setStartDestination(R.id.travelReportFragment);
            navController.setGraph(graph);
        } else if ("openOrderFromChat".equals(where)) {
            // Come From Chat
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.tripReportFragment);
            NavController navController = navHostFragment.getNavController();
            NavInflater inflater = navController.getNavInflater();
            NavGraph graph = inflater.inflate(R.navigation.trip_report_graph);
            graph.setStartDestination(R.id.orderDetailsFragment);
            navController.setGraph(graph);
            // The arrow is made visible here because this path starts on order details.
            hideArrowBack(false);

            // Replaces the pop listener set above, so the arrow acts like the system back button.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void hideArrowBack(Boolean hide) {
        // The Boolean is unboxed, so a null argument throws NullPointerException.
        if (hide) back.setVisibility(View.GONE);
        else back.setVisibility(View.VISIBLE);
    }
}
