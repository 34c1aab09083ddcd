/*
 * Checks the owner's live map of providers, whose counts come from provider nodes in the Realtime
 * Database. Nodes are written for three of the owner's providers and one of another owner. The
 * first tab's badge is then read as the count the map shows while the status tab and service
 * filter change. The owner's backend provider goes online, becomes busy by accepting an order and
 * is freed by cancelling it, each time through a backend call expected to update its node. Last, a
 * provider card is opened directly for a provider with no vehicle.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import backend.TripRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Owner.Main.OwnerHomeTest;
import sa.ixroro.winchprovider.R;

/** The owner's providers on the live map, by status and service, as they switch themselves online and orders make them busy. */
@RunWith(RobolectricTestRunner.class)
public class OwnerTrackingTest {

    /** A provider's node as the provider's position updates leave it in the Realtime Database. */
    private static void node(String uuid, int id, int ownerId, String status, String... categories) {
        // Writes one node under providers/uuid with its owner, status and categories as strings.
        // The latitude is offset by id/1000, so ids 1 to 4 sit at 24.701 to 24.704.
        Map<String, Object> n = new HashMap<>();
        n.put("id", id);
        n.put("owner_id", ownerId);
        n.put("status", status);
        n.put("first_parent", "1");
        n.put("lat", 24.7 + id / 1000.0);
        n.put("lng", 46.6);
        n.put("categories", Arrays.asList(categories));
        FirebaseDatabase.getInstance().getReference("providers").child(uuid).setValue(n);
    }

    private static String badge(TabLayout tabs, int position) {
        // Reads the badge text inside the tab's custom view, so the tab must have one.
        return ((TextView) tabs.getTabAt(position).getCustomView().findViewById(R.id.badge)).getText().toString();
    }

    @Test
    public void theMapDataFollowsTheStatusTabAndTheServiceFilter() {
        // Reset first, so the counts below rest only on the nodes written in this test.
        FirebaseDatabase.reset();
        Backend.Account owner = Host.signedIn("owners");
        Backend.Account mine = OwnerHomeTest.provider(owner, "533000001", 0);
        node("u1", 1, owner.id, "online", "11");
        node("u2", 2, owner.id, "offline", "11");
        node("u3", 3, owner.id, "busy", "21");
        // This node belongs to the next owner id, so it is never counted.
        node("u4", 4, owner.id + 1, "online", "11");
        MainActivity activity = OwnerHomeTest.launch();
        View home = Host.current(activity, R.id.mainFragment).getView();
        // The dashboard counts only the one backend provider, while the map below counts nodes.
        Host.until("profile", () -> OwnerHomeTest.text(home, R.id.tvProviderCount).equals("1"));
        home.findViewById(R.id.providersOnline).performClick();
        Host.until("tracking", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.ownerTrackingProvidersFragment);
        View map = Host.current(activity, R.id.mainFragment).getView();
        TabLayout tabs = map.findViewById(R.id.tab_layout);
        // Tab 0 with every service counts nodes u1, u2 and u3, giving 3.
        Host.until("all of the owner's providers", () -> badge(tabs, 0).equals("3"));

        tabs.getTabAt(1).select();
        // The online tab leaves only u1, and the first tab's badge follows the selection.
        Host.until("online ones", () -> badge(tabs, 0).equals("1"));

        tabs.getTabAt(0).select();
        Spinner services = map.findViewById(R.id.filterSpinner);
        // Index 1 keeps category 11, so u1 and u2 give 2.
        services.setSelection(1);
        Host.until("flatbeds", () -> badge(tabs, 0).equals("2"));

        // the owner's provider switches itself online, as its app sends it
        Host.post(mine, "providers/profile/update_status", "is_online=1");
        // The template gives this provider category 11, so once online it passes the filter and
        // the count becomes 3.
        Host.until("a provider comes online", () -> badge(tabs, 0).equals("3"));

        // an order it accepts makes it busy, and cancelling it frees it
        int order = TripRoutes.newOrder(Host.backend(), null).get("id").getAsInt();
        tabs.getTabAt(2).select();
        // The busy tab keeps the service filter: u3 is busy but in category 21, so the count is 0.
        Host.until("none busy", () -> badge(tabs, 0).equals("0"));
        Host.post(mine, "providers/orders/" + order + "/accept", "");
        Host.until("busy with the order", () -> badge(tabs, 0).equals("1"));
        Host.post(mine, "providers/orders/" + order + "/cancel", "cancel_reason=Flat+tyre");
        Host.until("freed", () -> badge(tabs, 0).equals("0"));

        // a marker's tap opens the provider's card, also for one that has no vehicle yet
        mine.data.remove("vehicle");
        // The card is opened directly by provider id after the vehicle is removed, and it is
        // expected to show the template's winch id W533000001.
        ProviderDialogFromMapFragment card = ProviderDialogFromMapFragment.newInstance("" + mine.id);
        card.show(Host.current(activity, R.id.mainFragment).getParentFragmentManager(), "card");
        Host.until("card", () -> card.getView() != null && OwnerHomeTest.text(card.getView(), R.id.tv_winch_id).equals("W533000001"));
    }
}
