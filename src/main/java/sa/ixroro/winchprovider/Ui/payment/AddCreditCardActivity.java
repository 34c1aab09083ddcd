/*
 * Hosts the payment screens: it applies the saved locale, sets up the toolbar, and picks the
 * navigation graph's start screen from the "where" intent extra. Fragments call showBackButton to
 * show an up arrow and a title. A new intent delivered to the running activity is passed to the
 * visible AddCreditCardFragment through handleSchema. getForegroundFragment finds that fragment as
 * the first child of the nav host.
 */
package sa.ixroro.winchprovider.Ui.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.fragment.NavHostFragment;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.R;

public class AddCreditCardActivity extends AppCompatActivity {

    Toolbar toolbar;
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is set on the activity before the layout is inflated, so the views pick up
        // the selected language.
        LocaleManager.setLocale(AddCreditCardActivity.this);
        setContentView(R.layout.activity_add_credit_card);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(getApplicationContext(), R.style.ActionBarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Only "charge" and "add" replace the graph; any other value, a missing extra or no extras
        // leaves the nav host untouched.
        Bundle bundle=getIntent().getExtras();
        String where=null;
        if (bundle != null && bundle.containsKey("where"))
             where=bundle.getString("where");
        if(where!=null && where.equals("charge")) {
            NavController navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.paymentFragment)).getNavController();
            NavInflater navInflater = navController.getNavInflater();
            // The graph is inflated fresh so its start destination can be changed before setGraph,
            // which then shows that destination.
            NavGraph graph = navInflater.inflate(R.navigation.payment_graph);
            graph.setStartDestination(R.id.chargeWithCreditCardFragment);
            navController.setGraph(graph);
        }else if (where!=null && where.equals("add")){
            NavController navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.paymentFragment)).getNavController();
            NavInflater navInflater = navController.getNavInflater();
            NavGraph graph = navInflater.inflate(R.navigation.payment_graph);
            graph.setStartDestination(R.id.AddCreditCardFragment);
            navController.setGraph(graph);
        }
    }

    /**
     * Does nothing when show is false, so an arrow already shown stays visible. The arrow goes
     * through the back dispatcher, so it acts like the system back button.
     */
    public void showBackButton(boolean show,String name) {
        if (show) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener((v) -> {
                getOnBackPressedDispatcher().onBackPressed();
            });
            getSupportActionBar().setTitle(name);
        }

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the new intent instead of the one that first started
        // the activity.
        setIntent(intent);
        fragment= getForegroundFragment();
        if(fragment instanceof AddCreditCardFragment)
            ((AddCreditCardFragment)fragment).handleSchema(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("rrr","rr");
    }

    /**
     * Expects the nav host to already hold a fragment; with an empty child list, get(0) throws.
     */
    public Fragment getForegroundFragment() {
        Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.paymentFragment);
        if (navHostFragment == null) return null;
        return navHostFragment.getChildFragmentManager().getFragments().get(0);
    }
}
