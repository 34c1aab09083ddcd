/*
 * Hosts the card-payment navigation graph and picks its first screen from the "where" extra of the
 * launching intent. "charge" or "selectCard" start on the charge screen, and "add" starts on the
 * add-card screen. Any other value, or no extra, leaves whatever graph the layout's host set up.
 * The locale is applied in attachBaseContext and again in onCreate before the layout is inflated.
 * Fragments call showBackButton to set the toolbar title and back arrow. A new intent delivered to
 * the running activity is passed to the charge fragment's handleSchema when that fragment is on
 * screen.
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

public class PaymentActivity extends AppCompatActivity {
    Toolbar toolbar;
    Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(PaymentActivity.this);
        setContentView(R.layout.activity_payment);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(getApplicationContext(), R.style.ActionBarTitle);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);


        // Stays null when there are no extras or no "where" key, and a null value skips both
        // branches below.
        String where = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("where")) {
             where = extras.getString("where");
        }
        // The null check must come before equals, and matching is exact and case-sensitive, so
        // "Charge" falls through to the default graph.
        if (where != null && (where.equals("charge") || where.equals("selectCard"))) {
            NavHostFragment navHostFragment =
                    (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.paymentFragment);
            NavController navController = navHostFragment.getNavController();
            NavInflater navInflater = navController.getNavInflater();
            NavGraph graph = navInflater.inflate(R.navigation.payment_graph);
            // The start destination must be set on the inflated graph before setGraph, because
            // setGraph navigates to the start destination at once.
            graph.setStartDestination(R.id.chargeWithCreditCardFragment);
            navController.setGraph(graph);
        }
        else if (where != null && (where.equals("add"))) {
            NavHostFragment navHostFragment =
                    (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.paymentFragment);
            NavController navController = navHostFragment.getNavController();
            NavInflater navInflater = navController.getNavInflater();
            NavGraph graph = navInflater.inflate(R.navigation.payment_graph);
            graph.setStartDestination(R.id.AddCreditCardFragment);
            navController.setGraph(graph);
        }

    }


    public void showBackButton(boolean showButton, String title) {
        // Passing false changes nothing; it does not hide an arrow or title set by an earlier
        // call.
        if (showButton) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

            // The arrow goes through the back dispatcher, so it behaves the same as the system
            // back key.
            toolbar.setNavigationOnClickListener((view) -> getOnBackPressedDispatcher().onBackPressed());

            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new extras rather than the
        // ones the activity was created with.
        setIntent(intent);
        fragment = getForegroundFragment();
        if (fragment instanceof ChargeWithCreditCardFragment) {
            ((ChargeWithCreditCardFragment) fragment).handleSchema(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("rrr","rr");
    }
    public Fragment getForegroundFragment() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.paymentFragment);
       // Treats the first child of the nav host's fragment manager as the current screen; null is
       // returned only when the host fragment itself is not found.
       if(f == null) return null;
       else return (Fragment) f.getChildFragmentManager().getFragments().get(0);
    }
}
