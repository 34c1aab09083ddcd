/*
 * Checks the provider settings reached from MainActivity's drawer: logout, sound switches,
 * language and account verification. The helpers open a drawer row, wait for its navigation
 * destination, look up views inside the current fragment and confirm the latest dialog. Each test
 * checks the result both in the stored preferences or backend account and in the activity that was
 * started or finished.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Profile.ProfileTest;
import sa.ixroro.winchprovider.Ui.Start.Activity.StartActivity;

/** Settings hub and logout, sound switches, language from settings, account verification. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPreferenceManager prefs = SharedPreferenceManager.getInstance();

    private static void open(MainActivity main, int drawerRow, int destination) {
        main.findViewById(drawerRow).performClick();
        // The destination's resource entry name is used as the wait's label, so a timeout names
        // the screen that never appeared.
        Host.until(main.getResources().getResourceEntryName(destination),
                () -> Host.destination(main, R.id.mainFragment).getId() == destination);
    }

    private static View view(MainActivity main, int id) {
        // Looks only inside the current fragment's view, so an id that also exists in an earlier
        // screen resolves to the one being shown.
        return Host.current(main, R.id.mainFragment).getView().findViewById(id);
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToTheStart() {
        Host.signedIn("providers");
        // The token is read before logout, so the test can show afterwards that the backend no
        // longer accepts it.
        String token = prefs.getUserAccessToken(ApplicationProvider.getApplicationContext());
        MainActivity main = ProfileTest.openMain();
        open(main, R.id.ll_settings, R.id.generalSettingsFragment);
        view(main, R.id.rl_log_out).performClick();
        confirm();
        Host.until("finished", main::isFinishing);

        assertNull(prefs.getUser(main));
        assertNull("the token no longer opens the account", Host.backend().account(token));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theSoundSwitchesAreStored() {
        Host.signedIn("providers");
        MainActivity main = ProfileTest.openMain();
        open(main, R.id.ll_settings, R.id.generalSettingsFragment);
        view(main, R.id.rl_sound).performClick();
        Host.until("sound", () -> Host.destination(main, R.id.mainFragment).getId() == R.id.soundFragment);
        View chat = view(main, R.id.switch_sound);
        long now = SystemClock.uptimeMillis();
        // Touch down and up at the same point, 50 ms apart, act as a single tap on the switch.
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        chat.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.until("chat sound off", () -> !prefs.getSettings(main).isEnableSound());
        // Only the chat sound changes, and the notification sound setting stays on.
        assertTrue(prefs.getSettings(main).isEnableSoundNotification());
    }

    @Test
    public void theLanguageChosenInSettingsRestartsTheAppInIt() {
        Host.signedIn("providers");
        MainActivity main = ProfileTest.openMain();
        open(main, R.id.ll_settings, R.id.generalSettingsFragment);
        view(main, R.id.rl_language).performClick();
        Host.until("language", () -> Host.destination(main, R.id.mainFragment).getId() == R.id.selectLanguageFragment);
        // Hindi is selected first, and the choice is only applied when next is pressed.
        view(main, R.id.hindi).performClick();
        view(main, R.id.btn_next).performClick();
        Host.idle();

        assertEquals("hi", prefs.getLanguageBe(main));
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so the old MainActivity finishes instead of staying
        // underneath.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());
        // started again, the main screen's drawer speaks Hindi
        MainActivity again = ProfileTest.openMain();
        assertEquals("सेटिंग्स", ((TextView) again.findViewById(R.id.tv_settings)).getText().toString());
    }

    @Test
    public void anUnverifiedProviderAsksForVerificationOnce() {
        Backend.Account account = Host.signedIn("providers");
        // The flag is changed on the backend's account data before the app opens, so the main
        // screen sees an unverified provider.
        account.data.addProperty("is_verified", 0);
        MainActivity main = ProfileTest.openMain();
        open(main, R.id.ll_verify_account, R.id.verifyAccountFragment);
        // The verify button only becomes enabled once the page has loaded.
        Host.until("the page", () -> view(main, R.id.btn_verify_account).isEnabled());
        view(main, R.id.btn_verify_account).performClick();
        confirm();
        Host.until("back on the dashboard", () -> Host.destination(main, R.id.mainFragment).getId() == R.id.profileFragment);
        assertEquals(main.getString(R.string.verify_account_send), ShadowToast.getTextOfLatestToast());
        // The backend records the request on the account, which is what makes the second attempt
        // below get refused.
        assertEquals(1, account.data.get("verification_requested").getAsInt());

        // a second request is refused with the stand-in's message, and the screen stays
        open(main, R.id.ll_verify_account, R.id.verifyAccountFragment);
        Host.until("the page", () -> view(main, R.id.btn_verify_account).isEnabled());
        view(main, R.id.btn_verify_account).performClick();
        confirm();
        Host.until("refused", () -> "Your verification request is already being reviewed.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the app stays on the verification screen and does not finish the
        // activity.
        assertEquals(R.id.verifyAccountFragment, Host.destination(main, R.id.mainFragment).getId());
        assertFalse(main.isFinishing());
    }
}
