/*
 * Robolectric tests that sign in a provider, open MainActivity through ProfileTest.openMain and
 * click drawer items. They check the intents started through the shadow activity, the clipboard,
 * the current destination of the mainFragment nav host, and the fragment tagged "dialog". Results
 * that arrive on other threads are awaited with Host.until, which runs the main looper between
 * checks.
 */
package sa.ixroro.winchprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import sa.ixroro.winchprovider.Ui.Profile.ProfileTest;

/** Sharing the app from the drawer, the invitation link, and the update prompt of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @After
    public void tearDown() {
        // aNewerVersionIsOfferedOnTheMainScreen sets this property; clearing it after every test
        // keeps its remote config out of the tests that follow.
        System.clearProperty("firebase.remoteconfig.file");
    }

    /** The text (or page) the chooser that the activity started last hands on. */
    private static Intent chosen(MainActivity main) {
        // Each call takes the next started intent off the shadow's queue, so consecutive calls
        // match consecutive clicks.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertNotNull("an app chooser opened", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT, and that inner intent is what callers
        // inspect.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theDrawerIconsShareTheAppsLink() {
        Host.signedIn("providers");
        MainActivity main = ProfileTest.openMain();
        // The expected message is built from the same string resource and link, so a mismatch
        // points at the link the app inserted.
        String text = main.getString(R.string.share_app, "https://share.example/download");

        main.findViewById(R.id.ic_share).performClick();
        Intent send = chosen(main);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));

        // without the Facebook app, Facebook's share page opens with the link
        main.findViewById(R.id.ic_fb).performClick();
        Uri page = chosen(main).getData();
        assertEquals("www.facebook.com", page.getHost());
        assertEquals("https://share.example/download", page.getQueryParameter("u"));

        main.findViewById(R.id.ic_tw).performClick();
        // The tweet text carries the full message, while the Facebook page carries only the link.
        assertEquals(text, chosen(main).getData().getQueryParameter("text"));
    }

    @Test
    public void freeBalanceShowsTheInvitationCodeAndSharesItsLink() {
        Host.signedIn("providers");
        MainActivity main = ProfileTest.openMain();
        main.findViewById(R.id.ll_free_balance).performClick();
        // Navigation and loading the code finish later, so the destination is polled instead of
        // asserted right after the click.
        Host.until("free balance", () -> Host.destination(main, R.id.mainFragment).getId() == R.id.freeBlanaceFragment);
        assertEquals("SAAD01", ProfileTest.text(main, R.id.tv_code));
        // the amounts come from the server's configs
        assertTrue(ProfileTest.text(main, R.id.tv_hint).contains("50 SAR"));

        Host.current(main, R.id.mainFragment).getView().findViewById(R.id.icCopyCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        Host.until("copied", () -> clipboard.hasPrimaryClip());
        assertEquals("SAAD01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(View.GONE, Host.current(main, R.id.mainFragment).getView().findViewById(R.id.bar).getVisibility());

        // Branch's server can't be had here: the link is the app's own invite link for the code
        Host.current(main, R.id.mainFragment).getView().findViewById(R.id.btn_send).performClick();
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait, because
        // getNextStartedActivity removes it from the queue.
        Host.until("shared", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.send_invitation_msg, "https://links.example/invite/SAAD01"),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aNewerVersionIsOfferedOnTheMainScreen() throws Exception {
        Host.signedIn("providers");
        File settings = File.createTempFile("remote_config", ".properties");
        // the app's version code is 81
        Files.writeString(settings.toPath(),
                "android_winch_provider_version={\"version_number\":90,\"version_number_deprecated\":80}\n");
        System.setProperty("firebase.remoteconfig.file", settings.getPath());
        MainActivity main = ProfileTest.openMain();
        // The offer comes as a fragment tagged "dialog" that appears some time after the activity
        // opens, so it is polled for.
        Host.until("update offered", () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        TextView update = main.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.btnUpdate);
        assertEquals(main.getString(R.string.update_app), update.getText().toString());
    }

    @Test
    public void backOnTheFirstScreenLeavesTheApp() {
        Host.signedIn("providers");
        MainActivity main = ProfileTest.openMain();
        main.findViewById(R.id.ll_free_balance).performClick();
        Host.until("free balance", () -> Host.destination(main, R.id.mainFragment).getId() == R.id.freeBlanaceFragment);
        // The first back pops free balance and returns to the profile destination without
        // finishing; the second, from there, finishes the activity.
        main.onBackPressed();
        Host.until("profile", () -> Host.destination(main, R.id.mainFragment).getId() == R.id.profileFragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
