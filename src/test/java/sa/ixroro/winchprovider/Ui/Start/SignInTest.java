/*
 * Robolectric tests of provider and owner sign-in through StartActivity, run against the backend
 * reached through Host. setUp starts from a fresh device with the first-time flag off and waits
 * for skipFragment. Each test then opens a sign-in screen, asks for a code, reads the code the
 * backend sent with AuthRoutes.lastCode and types it in. Success is checked in three ways:
 * StartActivity finishes, the next started intent names MainActivity, and the stored user's token
 * maps back to the same backend account. Refusals are checked through dialogs, field errors and
 * request counts. SignUpTest also uses the static helpers.
 */
package sa.ixroro.winchprovider.Ui.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AuthRoutes;
import backend.Backend;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.Activity.StartActivity;

/** Provider sign-in by phone and code, owner sign-in (the registration paths are in SignUpTest). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Fields merged into provider accounts made with account(): a driver nationality and a vehicle
     * plate. Every provider test that expects a sign-in or a pending approval uses them.
     */
    static final String REGISTERED = "{\"driver\":{\"nationality\":{\"name\":\"Saudi\",\"code\":\"SA\"}},"
            + "\"vehicle\":{\"plate_number\":\"ABJ1234\"}}";

    private Context context;
    private StartActivity activity;

    @Before
    public void setUp() {
        context = Host.freshDevice();
        // Set before the activity is built; after that, the tests expect skipFragment to be the
        // first screen to wait for.
        SharedPreferenceManager.getInstance().setFirstTime(context, false);
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(activity, R.id.skipFragment);
    }

    /**
     * Polls the current destination of the nav host splashFragment until it matches the given one;
     * the resource entry name labels the wait.
     */
    public static void waitFor(StartActivity activity, int destination) {
        Host.until(activity.getResources().getResourceEntryName(destination),
                () -> Host.destination(activity, R.id.splashFragment).getId() == destination);
    }

    /** Opens the sign-in screen from the account-type screen and asks for a code for the number. */
    public static void requestCode(StartActivity activity, int skipButton, String mobile) {
        activity.findViewById(skipButton).performClick();
        // The clicked button decides the screen: btn_sign_in opens the provider sign-in, and any
        // other button opens the owner sign-in.
        waitFor(activity, skipButton == R.id.btn_sign_in ? R.id.signInFragment : R.id.signInOwnerFragment);
        ((EditText) activity.findViewById(R.id.et_phone)).setText(mobile);
        // On both sign-in screens, the send button has the id btn_sign_in.
        activity.findViewById(R.id.btn_sign_in).performClick();
        waitFor(activity, R.id.receiveCodeFragment);
    }

    /** Types the four digits; the last one sends them. */
    public static void typeCode(StartActivity activity, String code) {
        // The code needs at least four characters or substring throws. The fields are filled in
        // order, so the fourth, which sends the code, is set last.
        int[] fields = {R.id.editTextone, R.id.editTexttwo, R.id.editTextthree, R.id.editTextfour};
        for (int i = 0; i < 4; i++)
            ((EditText) activity.findViewById(fields[i])).setText(code.substring(i, i + 1));
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown, when the latest one is closed, or when it has no
        // standard message view.
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static long count(String request) {
        // Counts exact matches in the backend's request log, whose entries are the method then the
        // path, for example "POST providers/auth/login_request".
        return Host.backend().requests().stream().filter(request::equals).count();
    }

    static Backend.Account account(String type, String mobile, String fields) {
        JsonObject f = JsonParser.parseString(fields).getAsJsonObject();
        // The mobile is stored without the 966 country code or a leading 0, which is the form
        // lastCode and accountByPhone are queried with.
        f.addProperty("mobile", mobile);
        return Host.backend().createAccount(type, f);
    }

    private void signsInToTheMainScreen(Backend.Account account) {
        // StartActivity finishes once it has started MainActivity; only then is the next started
        // intent read.
        Host.until("MainActivity started", () -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        User stored = SharedPreferenceManager.getInstance().getUser(context);
        assertNotNull(stored.getToken());
        // The stored token must resolve to this very account object, not just to one with equal
        // data.
        assertSame(account, Host.backend().account(stored.getToken()));
    }

    @Test
    public void aRegisteredProviderSignsInWithTheCodeSentToThePhone() {
        Backend.Account account = account("providers", "511000001", REGISTERED);
        // Typed with its leading 0; the code screen then shows the number as +966 511000001,
        // without the 0.
        requestCode(activity, R.id.btn_sign_in, "0511000001");
        assertEquals("+966 511000001", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());
        typeCode(activity, AuthRoutes.lastCode(Host.backend(), "providers", "966", "511000001"));
        signsInToTheMainScreen(account);
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessageAndAResentOneWorks() {
        Backend.Account account = account("providers", "511000002", REGISTERED);
        requestCode(activity, R.id.btn_sign_in, "511000002");
        String first = AuthRoutes.lastCode(Host.backend(), "providers", "966", "511000002");
        // A code that is sure to differ from the one sent: 1111 if that was 0000, otherwise 0000.
        String wrong = first.equals("0000") ? "1111" : "0000";
        typeCode(activity, wrong);
        Host.until("the error dialog", () -> dialogMessage() != null);
        assertEquals("The code is not correct.", dialogMessage());
        // A refused code stores no user and leaves the code screen in place.
        assertNull(SharedPreferenceManager.getInstance().getUser(context));
        assertEquals(R.id.receiveCodeFragment, Host.destination(activity, R.id.splashFragment).getId());
        ShadowDialog.getLatestDialog().dismiss();

        // after the countdown the code can be sent again
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        // Counted before the click, so a rise of exactly one proves a single new request.
        long requests = count("POST providers/auth/login_request");
        activity.findViewById(R.id.ll_resend).performClick();
        Host.until("a new code", () -> count("POST providers/auth/login_request") == requests + 1);
        typeCode(activity, AuthRoutes.lastCode(Host.backend(), "providers", "966", "511000002"));
        signsInToTheMainScreen(account);
    }

    @Test
    public void aRegisteredProviderAwaitingApprovalIsToldSoWithoutAToken() {
        Backend.Account account = account("providers", "511000004", REGISTERED);
        // Marks the account as unapproved and gives it a winch id for the done screen to show.
        account.data.addProperty("is_verified", 0);
        account.data.addProperty("winch_id", "W-77");
        requestCode(activity, R.id.btn_sign_in, "511000004");
        typeCode(activity, AuthRoutes.lastCode(Host.backend(), "providers", "966", "511000004"));
        waitFor(activity, R.id.signUpDoneFragment);
        assertTrue(((TextView) activity.findViewById(R.id.tv_hint_done)).getText().toString().contains("W-77"));
        // No user is stored while approval is pending.
        assertNull(SharedPreferenceManager.getInstance().getUser(context));
        activity.findViewById(R.id.btn_done).performClick();
        // Done leads back to the account-type screen.
        waitFor(activity, R.id.skipFragment);
    }

    @Test
    public void aShortNumberIsRefusedBeforeAnyRequest() {
        activity.findViewById(R.id.btn_sign_in).performClick();
        waitFor(activity, R.id.signInFragment);
        EditText phone = activity.findViewById(R.id.et_phone);
        // A one-digit number, which the screen itself rejects.
        phone.setText("0");
        long requests = count("POST providers/auth/login_request");
        activity.findViewById(R.id.btn_sign_in).performClick();
        Host.idle();
        assertEquals(context.getString(R.string.valid_phone), phone.getError().toString());
        // The count is unchanged, so no code request was sent.
        assertEquals(requests, count("POST providers/auth/login_request"));
    }

    @Test
    public void aRegisteredOwnerSignsInFromTheWinchOwnerButtonWithAResentCode() {
        // Owner accounts need no extra fields.
        Backend.Account owner = account("owners", "522000001", "{}");
        requestCode(activity, R.id.btn_winch_owner, "522000001");
        // the code is sent again from the owners' endpoint, and the new one signs in
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        long requests = count("POST owners/auth/login_request");
        activity.findViewById(R.id.ll_resend).performClick();
        Host.until("a new code", () -> count("POST owners/auth/login_request") == requests + 1);
        typeCode(activity, AuthRoutes.lastCode(Host.backend(), "owners", "966", "522000001"));
        signsInToTheMainScreen(owner);
        // Signing in from this button goes through the owners' login endpoint.
        assertTrue(Host.backend().requests().contains("POST owners/auth/login"));
    }

    @Test
    public void aProviderResetsThePasswordWithACodeAndIsSignedIn() {
        Backend.Account account = account("providers", "511000003", REGISTERED);
        // nothing in the app leads to this screen; it stays a destination of the start graph
        androidx.navigation.Navigation.findNavController(activity, R.id.splashFragment).navigate(R.id.forgetPasswordFragment);
        waitFor(activity, R.id.forgetPasswordFragment);
        ((EditText) activity.findViewById(R.id.et_phone)).setText("0511000003"); // with its leading 0
        // Sends the reset code request for the typed number.
        activity.findViewById(R.id.btn_send).performClick();
        waitFor(activity, R.id.receiveCodeFragment);
        // Reset codes are stored under the type "reset", not under providers.
        typeCode(activity, AuthRoutes.lastCode(Host.backend(), "reset", "966", "511000003"));
        waitFor(activity, R.id.newPasswordFragment);

        ((EditText) activity.findViewById(R.id.et_password)).setText("secret77");
        EditText confirm = activity.findViewById(R.id.et_confirm_password);
        // A confirmation that differs only in its last character.
        confirm.setText("secret78");
        activity.findViewById(R.id.btn_continue).performClick();
        // The mismatch is reported on the confirmation field, and the screen stays put.
        assertEquals(context.getString(R.string.password_not_equal), confirm.getError().toString());
        confirm.setText("secret77");
        // With both fields equal, the reset completes and signs the account in.
        activity.findViewById(R.id.btn_continue).performClick();
        signsInToTheMainScreen(account);
        // the password the profile now changes from
        Host.post(account, "providers/profile/password", "password=secret77&new_password=secret78");
    }

    @Test
    public void theTermsOpenFromTheSignInScreen() {
        activity.findViewById(R.id.btn_sign_in).performClick();
        waitFor(activity, R.id.signInFragment);
        activity.findViewById(R.id.tv_terms_conditions).performClick();
        waitFor(activity, R.id.termsFragment);
        TextView title = activity.findViewById(R.id.tv_title);
        // the layout's own title stays until the served page's arrives
        Host.until("the page's title", () -> title.getText().toString().equals("Terms and privacy policy"));
        // The page comes from the pages/privacy_and_policy request.
        assertTrue(Host.backend().requests().contains("GET pages/privacy_and_policy"));
    }
}
