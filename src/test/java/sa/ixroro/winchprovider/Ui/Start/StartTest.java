/*
 * Drives StartActivity under Robolectric and checks which start screen the nav host in
 * R.id.splashFragment reaches, from the preferences each test writes on a device prepared in
 * setUp. waitFor compares Host.destination with the expected destination id and labels the wait
 * with the id's resource entry name. Remote Config is fed through a properties file whose path
 * goes into the system property firebase.remoteconfig.file, which launchWithThreshold sets before
 * launching and tearDown clears. Tests and activity share the preference manager obtained from
 * SharedPreferenceManager.getInstance().
 */
package sa.ixroro.winchprovider.Ui.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.Activity.StartActivity;
import sa.ixroro.winchprovider.Utils.Constant;

/** Launch routing, first-run language choice, a Branch link at the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Set anew before each test from Host.freshDevice; every preference read and write in these
     * tests is keyed by it.
     */
    private Context context;
    private final SharedPreferenceManager prefs = SharedPreferenceManager.getInstance();

    @Before
    public void setUp() {
        // Runs before each test, so a test that writes no preferences starts from the device state
        // this call gives, which the first-run test relies on.
        context = Host.freshDevice();
    }

    @After
    public void tearDown() {
        // Only launchWithThreshold sets this property; clearing it keeps one test's Remote Config
        // file from reaching a later test.
        System.clearProperty("firebase.remoteconfig.file");
    }

    private StartActivity launch() {
        // setup() takes the activity through create, start and resume, so its start logic has
        // already begun when the activity is returned.
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private void waitFor(StartActivity activity, int destination) {
        // The label is the entry name, such as "skipFragment", so a wait that never ends names the
        // screen it was waiting for.
        Host.until(context.getResources().getResourceEntryName(destination),
                () -> Host.destination(activity, R.id.splashFragment).getId() == destination);
    }

    @Test
    public void firstRunOpensTheLanguageScreenAfterTheServerConfigs() {
        // No preference is written first, so this start counts as a first run.
        StartActivity activity = launch();
        waitFor(activity, R.id.selectLanguageFragment);
        // Both the request and the cached result are checked, so the language screen must come
        // after the configs arrive, not before them.
        assertTrue(Host.backend().requests().contains("GET configs"));
        assertTrue("configs cached", prefs.getConfigs(context) != null);
    }

    @Test
    public void withoutAStoredUserTheAccountTypeScreenOpens() {
        // Clearing the first-time flag skips the language screen; with no stored user the
        // account-type screen (skipFragment) is expected.
        prefs.setFirstTime(context, false);
        waitFor(launch(), R.id.skipFragment);
    }

    @Test
    public void aStoredUserGoesToTheMainScreen() {
        prefs.setFirstTime(context, false);
        // The user is parsed from JSON with id 7 and user_type "provider" and stored before
        // launch, so the start finds it.
        prefs.storeUser(context, GsonWrapper.fromJson("{\"id\":7,\"user_type\":\"provider\"}", User.class));
        StartActivity activity = launch();
        // This start hands over to MainActivity, so the wait is on the activity finishing rather
        // than on a destination.
        Host.until("MainActivity started", () -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A second start (configs cached), with Remote Config naming this deprecated threshold. */
    private StartActivity launchWithDeprecatedThreshold(int deprecated) throws Exception {
        prefs.setFirstTime(context, false);
        // Stored configs, even the empty object "{}", make this start count as a later one that
        // does not wait for the server.
        prefs.storeConfigs(context, "{}");
        return launchWithThreshold(deprecated);
    }

    /** A start with Remote Config naming this deprecated threshold. */
    private StartActivity launchWithThreshold(int deprecated) throws Exception {
        File settings = File.createTempFile("remote_config", ".properties");
        // Writes one properties line whose value is JSON; for deprecated 81 it reads
        // android_winch_provider_version={"version_number":90,"version_number_deprecated":81}.
        Files.writeString(settings.toPath(), "android_winch_provider_version={\"version_number\":90,"
                + "\"version_number_deprecated\":" + deprecated + "}\n");
        // Set before launch() so that the activity started next sees this file.
        System.setProperty("firebase.remoteconfig.file", settings.getPath());
        return launch();
    }

    @Test
    public void aDeprecatedVersionOpensTheUpdateScreen() throws Exception {
        // the app's version code is 81: a deprecated threshold of 81 includes it
        waitFor(launchWithDeprecatedThreshold(81), R.id.deprecatedVersionFragment);
    }

    @Test
    public void aDeprecatedVersionOpensTheUpdateScreenOnTheFirstStartToo() throws Exception {
        // nothing cached: the start goes on once the server's configs are in
        waitFor(launchWithThreshold(81), R.id.deprecatedVersionFragment);
    }

    @Test
    public void aFirstStartGoesOnWhenTheServersConfigsCantBeHad() {
        Constant.BASE_URL = "http://127.0.0.1:1/"; // nothing listens there; the next setUp resets it
        // The failed config request still lets the first start reach the language screen.
        waitFor(launch(), R.id.selectLanguageFragment);
    }

    @Test
    public void aVersionAboveTheThresholdIsNotDeprecated() throws Exception {
        // With 80 as threshold the version code 81 lies above it, so the start goes on to the
        // account-type screen like any later start without a user.
        waitFor(launchWithDeprecatedThreshold(80), R.id.skipFragment);
    }

    @Test
    public void aBranchLinkOpensTheAppWhichGoesOnWithoutBranchsServer() {
        prefs.setFirstTime(context, false);
        // A VIEW intent on the winchprovider scheme carrying a link_click_id query parameter, as a
        // Branch link opens the app.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("winchprovider://open?link_click_id=4711"));
        // The intent passed here becomes the activity's launch intent.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, link).setup().get();
        waitFor(activity, R.id.skipFragment);
        // Branch gives the link's invitation code only from its server, which can't be had here
        assertNull(prefs.getCodeInvitation(context));
    }

    @Test
    public void choosingALanguageStoresItAndRestartsTheAppInIt() {
        StartActivity activity = launch();
        waitFor(activity, R.id.selectLanguageFragment);
        activity.findViewById(R.id.arabic).performClick();
        activity.findViewById(R.id.btn_next).performClick();
        // Lets the storing of the choice and the restart run before the checks.
        Host.idle();

        assertEquals("ar", prefs.getLanguageBe(context));
        assertTrue(prefs.isSelectedLang(context));
        assertFalse(prefs.isFirstTime(context));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // The restart carries FLAG_ACTIVITY_CLEAR_TASK, so the new StartActivity replaces the
        // whole task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Builds the activity from the recorded restart intent, playing the restart the activity
        // asked for.
        StartActivity reborn = Robolectric.buildActivity(StartActivity.class, restart).setup().get();
        // The new activity's first locale must be the stored "ar".
        assertEquals("ar", reborn.getResources().getConfiguration().getLocales().get(0).getLanguage());
        waitFor(reborn, R.id.skipFragment);
        // the account-type and sign-in screens speak Arabic
        assertEquals("مالك ونش", ((TextView) reborn.findViewById(R.id.btn_winch_owner)).getText().toString());
        // The sign-in button on the account-type screen leads to signInFragment, whose texts are
        // then checked in Arabic.
        reborn.findViewById(R.id.btn_sign_in).performClick();
        waitFor(reborn, R.id.signInFragment);
        assertEquals("تسجيل الدخول", ((TextView) reborn.findViewById(R.id.btn_sign_in)).getText().toString());
        assertEquals("رقم الجوال", ((TextView) reborn.findViewById(R.id.et_phone)).getHint().toString());
    }
}
