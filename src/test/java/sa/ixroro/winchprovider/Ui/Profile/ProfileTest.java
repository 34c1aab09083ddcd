package sa.ixroro.winchprovider.Ui.Profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.Activity.StartActivity;

/** J9 the provider's dashboard: the stand-in's profile and the online / offline switch. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** From the app's start with a stored provider to MainActivity on the dashboard. */
    public static MainActivity openMain() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.until("MainActivity started", start::isFinishing);
        Intent next = shadowOf(start).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Host.until("dashboard", () -> Host.destination(main, R.id.mainFragment) != null
                && Host.destination(main, R.id.mainFragment).getId() == R.id.profileFragment);
        return main;
    }

    public static String text(MainActivity main, int id) {
        return ((TextView) Host.current(main, R.id.mainFragment).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theDashboardShowsTheStandInsProfileAndTheSwitchChangesTheStatusItHolds() {
        Backend.Account account = Host.signedIn("providers");
        account.data.addProperty("first_name", "Nasser");
        MainActivity main = openMain();
        Host.until("the stand-in's name", () -> text(main, R.id.tv_name).equals("Nasser Alharbi"));
        assertEquals(main.getString(R.string.not_available), text(main, R.id.tv_status));

        long now = SystemClock.uptimeMillis();
        main.findViewById(R.id.switch_status).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        Host.until("online", () -> text(main, R.id.tv_status).equals(main.getString(R.string.available_now)));
        assertEquals(1, account.data.get("is_online").getAsInt());
    }
}
