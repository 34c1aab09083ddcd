/*
 * Exercises the owner's providers screen and a provider's profile. The helpers force a full-size
 * layout so list rows exist, find each pager tab's list by its fragment tag, and wait on
 * destinations; openProviders chains them from the dashboard. The first test filters by status tab
 * and by service, then removes a provider after a confirm dialog. The second seeds one rejected
 * order and one ended, rated order. It then checks the profile counters, the acceptance ratio, the
 * owner's switch, the tracking argument and the status history.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.TripRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Owner.Main.OwnerHomeTest;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Profile.StatsTest;

/** The owner's providers, a provider's profile with its orders' counters, status, tracking and status history (the owner's switch and the provider's own). */
@RunWith(RobolectricTestRunner.class)
public class OwnerProvidersTest {

    /**
     * Measures at exactly 1080 by 1920 and lays out at that size. Without a layout pass, a
     * RecyclerView creates no row views and findViewHolderForAdapterPosition returns null.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** The list of the providers tab at this position, laid out. */
    static RecyclerView tab(MainActivity activity, int position) {
        // Pages are found by the tag "f" plus their position, and a page not yet created fails
        // with its position in the message.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("f" + position);
        assertNotNull("tab " + position, f);
        RecyclerView rv = f.getView().findViewById(R.id.rv_providers);
        layout(rv);
        return rv;
    }

    static void navigatedTo(MainActivity activity, int destination) {
        // The destination's resource entry name labels the wait, so a timeout names the screen it
        // expected.
        Host.until(activity.getResources().getResourceEntryName(destination),
                () -> Host.destination(activity, R.id.mainFragment).getId() == destination);
    }

    static MainActivity openProviders() {
        MainActivity activity = OwnerHomeTest.launch();
        View home = Host.current(activity, R.id.mainFragment).getView();
        // Waits for a non-zero provider count before leaving the dashboard, so the owner's data
        // has loaded.
        Host.until("profile", () -> !OwnerHomeTest.text(home, R.id.tvProviderCount).equals("0"));
        home.findViewById(R.id.providers).performClick();
        navigatedTo(activity, R.id.ownerProvidersFragment);
        // The whole window is laid out so the pager creates its first page before tab 0 is read.
        layout(activity.getWindow().getDecorView());
        // The list fills after loading, so the test waits for at least one row.
        Host.until("all providers", () -> tab(activity, 0).getAdapter().getItemCount() > 0);
        return activity;
    }

    @Test
    public void providersAreListedByStatusAndServiceAndOneIsRemoved() {
        Backend.Account owner = Host.signedIn("owners");
        OwnerHomeTest.provider(owner, "511000001", 1);
        OwnerHomeTest.provider(owner, "511000002", 0);
        Backend.Account mover = OwnerHomeTest.provider(owner, "511000003", 0);
        // JsonObject.add replaces the template's categories, so this provider offers only
        // Furniture while the other two keep only Flatbed tow truck.
        mover.data.add("categories", com.google.gson.JsonParser.parseString("[{\"id\":21,\"name\":\"Furniture\"}]"));
        mover.data.remove("vehicle"); // one that has no vehicle yet
        MainActivity activity = openProviders();
        assertEquals(3, tab(activity, 0).getAdapter().getItemCount());

        View screen = Host.current(activity, R.id.mainFragment).getView();
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Selecting a tab may create its page, so the window is laid out again, and the wait
        // allows for f1 not existing yet.
        layout(activity.getWindow().getDecorView());
        Host.until("online tab", () -> activity.getSupportFragmentManager().findFragmentByTag("f1") != null
                && tab(activity, 1).getAdapter().getItemCount() == 1);

        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(0).select();
        Spinner services = screen.findViewById(R.id.servicesSpinner);
        // Expects a leading all-services entry, then one entry per service, with a single flatbed
        // entry for the two providers that share it.
        assertEquals("All services, Flatbed tow truck, Furniture", items(services));
        // Index 2 is Furniture, so tab 0 narrows to the one provider that offers it.
        services.setSelection(2);
        Host.until("furniture only", () -> tab(activity, 0).getAdapter().getItemCount() == 1);
        assertTrue(Host.backend().requests().contains("GET owners/providers"));

        RecyclerView all = tab(activity, 0);
        // With the filter on, position 0 is that Furniture provider, and confirming its removal
        // must clear its owner_id. The screen is expected to stay on the providers list
        // afterwards.
        all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icX).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Host.until("removed", () -> !mover.data.has("owner_id"));
        navigatedTo(activity, R.id.ownerProvidersFragment);
    }

    private static String items(Spinner s) {
        StringBuilder b = new StringBuilder();
        // Puts ", " between items but not before the first; an empty adapter gives an empty
        // string.
        for (int i = 0; i < s.getAdapter().getCount(); i++) b.append(i == 0 ? "" : ", ").append(s.getAdapter().getItem(i));
        return b.toString();
    }

    @Test
    public void theOwnerSwitchesAProviderOnlineAndSeesItInItsStatusHistory() {
        Backend.Account owner = Host.signedIn("owners");
        Backend.Account provider = OwnerHomeTest.provider(owner, "511000001", 0);
        // This uuid is what the tracking screen later receives as its providerId argument.
        provider.data.addProperty("firebase_uuid", "provider-" + provider.id);
        // an order pushed to it that it rejects, and below one it accepts and ends
        int passed = TripRoutes.newOrder(Host.backend(), null).get("id").getAsInt();
        Host.post(provider, "providers/orders/" + passed + "/reject", "");
        JsonObject order = StatsTest.ended(provider, StatsTest.roadside("Nora", System.currentTimeMillis() / 1000));
        TripRoutes.rateProvider(Host.backend(), order.get("id").getAsInt(), 3, "Late");
        MainActivity activity = openProviders();
        RecyclerView all = tab(activity, 0);
        all.findViewHolderForAdapterPosition(0).itemView.performClick();
        navigatedTo(activity, R.id.providerProfileByOwnerFragment);
        View profile = Host.current(activity, R.id.mainFragment).getView();
        Host.until("profile shown", () -> profile.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals("Provider 511000001", OwnerHomeTest.text(profile, R.id.tv_name));
        assertEquals("1", OwnerHomeTest.text(profile, R.id.tv_order_number_value));
        assertEquals("72.0", OwnerHomeTest.text(profile, R.id.tv_revenue_amount));
        assertEquals("1", OwnerHomeTest.text(profile, R.id.tv_rating_count));
        // Created offline, the provider shows as not available before the switch.
        assertEquals(activity.getString(R.string.not_available), OwnerHomeTest.text(profile, R.id.tv_status));
        ((TabLayout) profile.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Host.idle();
        // The provider accepted one of the two orders it received, so the expected ratio is 50.0%.
        assertEquals("50.0%", OwnerHomeTest.text(profile, R.id.tvAcceptanceRatio));

        View toggle = profile.findViewById(R.id.switch_status);
        long now = android.os.SystemClock.uptimeMillis();
        // As on the dashboard, a raw ACTION_DOWN at (5, 5) drives the switch, and the looper is
        // idled before the confirm dialog is read.
        toggle.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Host.until("online", () -> OwnerHomeTest.text(profile, R.id.tv_status).equals(activity.getString(R.string.available_now)));
        // The owner's switch must change the provider's own stored is_online to 1.
        assertEquals(1, provider.data.get("is_online").getAsInt());

        profile.findViewById(R.id.icTracking).performClick();
        navigatedTo(activity, R.id.trackingSingleProviderFragment);
        assertEquals("provider-" + provider.id, Host.current(activity, R.id.mainFragment).getArguments().getString("providerId"));
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Back from tracking lands on the profile again before the status history is opened.
        navigatedTo(activity, R.id.providerProfileByOwnerFragment);

        profile.findViewById(R.id.status).performClick();
        navigatedTo(activity, R.id.statusHistoryFragment);
        View history = Host.current(activity, R.id.mainFragment).getView();
        RecyclerView rows = history.findViewById(R.id.rvStatus);
        // The history is expected to hold three entries. Once laid out, its first row shows
        // online, the switch just made.
        Host.until("history", () -> rows.getAdapter().getItemCount() == 3);
        layout(rows);
        assertEquals(activity.getString(R.string.online),
                OwnerHomeTest.text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.tvStatus));
    }
}
