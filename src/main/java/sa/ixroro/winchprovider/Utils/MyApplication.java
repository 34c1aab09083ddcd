package sa.ixroro.winchprovider.Utils;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import io.branch.referral.Branch;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;

/**
 * The application: gives the app context to code without one, the account type that prefixes the
 * account's endpoints ("providers" or "owners"), and whether the chat and new-order screens are
 * showing.
 */
public class MyApplication extends Application {
    private static Context appContext;
    private static String userType;
    private static boolean activityVisible;
    private static boolean newOrderVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        userType = null;
        FirebaseApp.initializeApp(this);
        Branch.getAutoInstance(this);
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * "owners" for a stored owner account, otherwise "providers". Kept once an account is stored,
     * until clearUserType().
     */
    public static String UserType() {
        if (userType != null) return userType;
        User user = SharedPreferenceManager.getInstance().getUser(appContext);
        if (user == null) return "providers";
        userType = "owner".equals(user.getUser_type()) ? "owners" : "providers";
        return userType;
    }

    public static void clearUserType() {
        userType = null;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityVisible() {
        activityVisible = true;
    }

    public static void activityInVisible() {
        activityVisible = false;
    }

    public static boolean isNewOrderVisible() {
        return newOrderVisible;
    }

    public static void newOrderVisible() {
        newOrderVisible = true;
    }

    public static void newOrderInVisible() {
        newOrderVisible = false;
    }
}
