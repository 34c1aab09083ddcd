/*
 * Hosts the start-up navigation graph and captures an invitation code from an incoming Branch
 * link. onCreate applies the device locale, inflates the layout and, when the launching intent
 * carries "where" = "login", swaps in a copy of start_graph that begins at signInOwnerFragment. It
 * then starts a Branch session that stores any "$invitation_code" from the referring parameters
 * through SharedPreferenceManager. Up navigation and the graph swap both use the NavController of
 * the host with id splashFragment.
 */
package sa.ixroro.winchprovider.Ui.Start.Activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

import sa.ixroro.winchprovider.Manger.LocaleManager;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.R;

public class StartActivity extends AppCompatActivity {
    protected OnBackPressedListener onBackPressedListener;
    Boolean timerFinished = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout is inflated after LocaleManager has applied
        // the device default locale.
        LocaleManager.setDeviceDefaultLocale(this  );
        setContentView(R.layout.activity_start);
        Bundle bundle = getIntent().getExtras();
        String where = null;
        if (bundle != null && bundle.containsKey("where")) {
            where = bundle.getString("where");
        }
        // A missing bundle, a missing key or any other value keeps the graph and start destination
        // declared in the layout.
        if (where != null && where.equals("login")) {
            NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.splashFragment);
            NavController navController = navHostFragment.getNavController();
            NavInflater inflater = navController.getNavInflater();
            // The graph is inflated anew because its start destination must be changed before
            // setGraph. Setting the graph replaces the host's current one, so the back stack
            // begins at signInOwnerFragment instead of the layout's default start.
            NavGraph graph = inflater.inflate(R.navigation.start_graph);
            graph.setStartDestination(R.id.signInOwnerFragment);
            navController.setGraph(graph);
        }
        // Called on every onCreate, including re-creation after a configuration change, so the
        // Branch session is started each time.
        checkDynamicLink();


    }
    @Override
    public  void attachBaseContext(Context newBase) {

        // Wrapping the base context here means the activity's resources are resolved with the
        // locale LocaleManager picks for newBase.
        super.attachBaseContext((LocaleManager.setLocale(newBase)));
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Looks up the same host as onCreate, so Up works the same whether or not the graph was
        // swapped.
        NavController navController = Navigation.findNavController(this, R.id.splashFragment);
        return navController.navigateUp();
    }

    public void checkDynamicLink() {
        // The callback stores the code only when Branch reports no error. If "$invitation_code" is
        // absent, getString throws JSONException, which is printed and nothing is stored. withData
        // hands Branch the URI that launched this activity.
        Branch.sessionBuilder(this).withCallback(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    try {
                        String codeInvitation = referringParams.getString("$invitation_code");
                        SharedPreferenceManager.getInstance().storeCodeInvitation(StartActivity.this, codeInvitation);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).withData(this.getIntent().getData()).init();
    }
    /**
     * Callback contract that fragments register through setOnBackPressedListener; the activity
     * keeps only the last one set.
     */
    public interface OnBackPressedListener {
        void doBack();
    }

    public  void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setTimerFinished(Boolean timerFinished) {
        this.timerFinished = timerFinished;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
