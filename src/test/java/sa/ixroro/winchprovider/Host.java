package sa.ixroro.winchprovider;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import io.branch.referral.Branch;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Utils.Constant;

/**
 * What the tests and the start command share: the backend stand-in the app is pointed at, a fresh
 * device state, running the main looper until something holds, and reading the screen.
 */
public final class Host {
    private static Backend backend;

    private Host() {
    }

    /**
     * Starts the backend stand-in once and points the app (Constant.BASE_URL) at it. Branch's
     * server can't be had here: its setting points at a closed port of this machine, so Branch's
     * session requests fail at once and never leave the machine.
     */
    public static synchronized Backend backend() {
        if (backend == null) backend = Backend.start();
        Constant.BASE_URL = backend.baseUrl();
        Branch.setAPIUrl("https://127.0.0.1:1/");
        return backend;
    }

    /**
     * A device on which the app has never run: no stored preferences, nothing cached. Each test is
     * a new process for the app, so the view-model factory that lifecycle keeps for the first
     * application is dropped too.
     */
    public static Context freshDevice() {
        backend();
        try {
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Context context = ApplicationProvider.getApplicationContext();
        SharedPreferenceManager.getInstance().clearAllPreferences(context);
        context.getSharedPreferences(SharedPreferenceManager.SHARED_PREFERENCE_KEY, Context.MODE_PRIVATE)
                .edit().clear().commit();
        return context;
    }

    /**
     * A fresh device on which an account of this type ("providers" or "owners") has signed in: the
     * backend holds the account, and the app has its user and token stored, as after sign-in.
     */
    public static Backend.Account signedIn(String type) {
        Context context = freshDevice();
        Backend.Account account = backend().createAccount(type, null);
        String token = backend().issueToken(account);
        JsonObject user = account.data.deepCopy();
        user.addProperty("token", token);
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance();
        prefs.setFirstTime(context, false);
        prefs.setSelectedLang(context, true);
        prefs.storeUser(context, GsonWrapper.fromJson(user.toString(), User.class));
        return account;
    }

    /** What an app signed in as the account sends: a form POST to the path; answers the body of its 200. */
    public static String post(Backend.Account account, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Authorization", "Bearer " + backend().issueToken(account));
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) throw new AssertionError(path + " answered " + c.getResponseCode());
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What the Realtime Database holds at the path, read once as the app reads it. */
    public static DataSnapshot read(String path) {
        DataSnapshot[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                throw new AssertionError(error.getMessage());
            }
        });
        until("read " + path, () -> value[0] != null);
        return value[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The fragment the activity's nav host shows, or null. */
    public static Fragment current(FragmentActivity activity, int navHostId) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(navHostId);
        if (!(host instanceof NavHostFragment)) return null;
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static NavDestination destination(FragmentActivity activity, int navHostId) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(navHostId);
        return host instanceof NavHostFragment ? ((NavHostFragment) host).getNavController().getCurrentDestination() : null;
    }

    /** The activity, its current destination and the texts a person sees, one per line. */
    public static String screen(Activity activity, int navHostId) {
        StringBuilder out = new StringBuilder("screen: ").append(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            NavDestination destination = destination((FragmentActivity) activity, navHostId);
            if (destination != null) {
                out.append(" / ").append(activity.getResources().getResourceEntryName(destination.getId()));
            }
        }
        out.append('\n');
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
