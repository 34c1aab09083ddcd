/*
 * Checks the owner's dashboard and supplies helpers that the other owner tests reuse. provider()
 * creates a provider account from a fixed JSON template, launch() starts the main screen and waits
 * for the owner home, and text() reads a TextView. The test seeds three providers and one ended,
 * rated order, then expects the counters built from them. It flips the owner online through the
 * switch and its confirm dialog. It then leaves for the providers list and comes back to check
 * that the rebuilt home has its disabled-account receiver registered once.
 */
package sa.ixroro.winchprovider.Owner.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import backend.Backend;
import backend.TripRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Profile.StatsTest;
import sa.ixroro.winchprovider.Utils.Constant;

/** The owner's dashboard: its providers by status, the counters of their orders, its status. */
@RunWith(RobolectricTestRunner.class)
public class OwnerHomeTest {

    /** A provider of the owner, as the provider app's sign-up leaves it, with a car and a service. */
    public static Backend.Account provider(Backend.Account owner, String mobile, int online) {
        // The mobile is spliced into the JSON text as is, so it must hold no quote or backslash.
        // It also fills last_name and winch_id: "511000001" gives last name 511000001 and winch id
        // W511000001.
        JsonObject f = JsonParser.parseString("{\"first_name\":\"Provider\",\"last_name\":\"" + mobile + "\","
                + "\"mobile\":\"" + mobile + "\",\"is_online\":" + online + ",\"winch_id\":\"W" + mobile + "\","
                + "\"vehicle\":{\"year\":\"2020\",\"plate_number_localized\":\"ABC 123\",\"company\":{\"id\":1,\"name\":\"Isuzu\"}},"
                + "\"categories\":[{\"id\":11,\"name\":\"Flatbed tow truck\"}],"
                + "\"driver\":{\"national_id\":\"1000\",\"nationality\":{\"id\":\"1\",\"name\":\"Saudi\"},\"city\":{\"id\":\"1\",\"name\":\"Riyadh\"}}}")
                .getAsJsonObject();
        // A null owner leaves owner_id out, giving a provider that no owner has yet, as the
        // add-provider test needs.
        if (owner != null) f.addProperty("owner_id", owner.id);
        return Host.backend().createAccount("providers", f);
    }

    public static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The destination can still be null while navigation is being set up, so it is checked
        // before its id is read.
        Host.until("owner home", () -> Host.destination(activity, R.id.mainFragment) != null
                && Host.destination(activity, R.id.mainFragment).getId() == R.id.homeOwnerFragment);
        return activity;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardCountsProvidersByStatusAndTheirOrdersAndTheOwnerGoesOnline() {
        Backend.Account owner = Host.signedIn("owners");
        Backend.Account online = provider(owner, "511000001", 1);
        provider(owner, "511000002", 0);
        provider(owner, "511000003", 0);
        // The ended order belongs to the online provider, and rating it makes the rating counter
        // read 1.
        JsonObject order = StatsTest.ended(online, StatsTest.roadside("Nora", System.currentTimeMillis() / 1000));
        TripRoutes.rateProvider(Host.backend(), order.get("id").getAsInt(), 5, "Kind");
        MainActivity activity = launch();
        View root = Host.current(activity, R.id.mainFragment).getView();
        // Waits on the provider total because the counters fill in after the dashboard loads. Once
        // it reads 3, the rest are asserted directly: 1 online, 2 offline, none busy.
        Host.until("counters", () -> text(root, R.id.tvProviderCount).equals("3"));
        assertEquals("1", text(root, R.id.onlineCount));
        assertEquals("2", text(root, R.id.offlineCount));
        assertEquals("0", text(root, R.id.busyCount));
        assertEquals("1", text(root, R.id.tv_order_number_value));
        assertEquals("72.0", text(root, R.id.tv_revenue_amount));
        assertEquals("1", text(root, R.id.tv_rating_count));
        assertEquals(String.valueOf(owner.id), text(root, R.id.tv_winch_id));
        assertEquals(activity.getString(R.string.not_available), text(root, R.id.tv_status));

        View toggle = root.findViewById(R.id.switch_status);
        long now = SystemClock.uptimeMillis();
        // The switch is driven by a raw ACTION_DOWN at (5, 5), and the looper is idled before its
        // confirm dialog is read.
        toggle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Host.until("online", () -> text(root, R.id.tv_status).equals(activity.getString(R.string.available_now)));
        // The change must reach the backend both as stored state and as the logged update_status
        // request.
        assertEquals(1, owner.data.get("is_online").getAsInt());
        assertTrue(Host.backend().requests().contains("POST owners/profile/update_status"));

        // back from its providers the screen is built again, and hears the disabled-account broadcast once
        root.findViewById(R.id.providers).performClick();
        Host.until("providers", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.ownerProvidersFragment);
        activity.getOnBackPressedDispatcher().onBackPressed();
        Host.until("home again", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.homeOwnerFragment);
        HomeOwnerFragment home = (HomeOwnerFragment) Host.current(activity, R.id.mainFragment);
        // Collections.frequency counts how often this fragment's receiver appears among those
        // registered for the broadcast. A rebuilt screen that registered again without
        // unregistering first would give 2.
        assertEquals(1, Collections.frequency(shadowOf(activity.getApplication())
                .getReceiversForIntent(new Intent(Constant.BROADCAST_ACCOUNT_DISABLED)), home.mReceiverAccountDisabled));
    }
}
