/*
 * Tests TripActivity opened on the provider's list of current orders, and the screens a row or its
 * details link lead to. taken creates orders on the test backend from Host.backend(), accepts them
 * as the signed-in provider and posts any further steps; listed then opens the activity with
 * where=multiOrder and waits until the list shows exactly that many orders. listed must therefore
 * follow taken, and its count must match the number of ids given to taken. Each test checks the
 * destination of the nav host under R.id.tripFragment and what the screens send to or start from
 * the backend.
 */
package sa.ixroro.winchprovider.Ui.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;
import backend.TripRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Messages.ViewModel.MessageViewModel;
import sa.ixroro.winchprovider.Ui.Trip.Fragments.MultiOrderListViewModel;
import sa.ixroro.winchprovider.Ui.Profile.ProfileTest;
import sa.ixroro.winchprovider.Ui.TripReport.TripReportActivity;
import sa.ixroro.winchprovider.Ui.Wallet.WalletTest;

/** The provider's several current orders, the details of one of them. */
@RunWith(RobolectricTestRunner.class)
public class MultiOrderTest {

    /**
     * A signed-in provider standing in Riyadh takes customers' orders (delivered without a code)
     * and moves each through the steps, as its trip screens send them.
     */
    static void taken(int[] ids, String... steps) {
        // The provider signed in here is the account each accept and step is posted as.
        Backend.Account provider = Host.signedIn("providers");
        // Set before any trip screen opens; see TripTest.playableSounds.
        TripTest.playableSounds();
        SharedPreferenceManager.getInstance().storeCurrentLocation(ApplicationProvider.getApplicationContext(), new LatLng(24.7136, 46.6753));
        for (int i = 0; i < ids.length; i++) {
            JsonObject request = new JsonObject();
            request.addProperty("has_end_code", 0);
            // ids works as an out parameter: its length sets how many orders are made, and each
            // slot gets the id the backend gave.
            ids[i] = TripRoutes.newOrder(Host.backend(), request).get("id").getAsInt();
            Host.post(provider, "providers/orders/" + ids[i] + "/accept", "");
            // Steps are posted in the order given; star_trip carries the form body
            // shipments[weight]=350, which the transport-document check later finds as "weight:
            // 350".
            for (String step : steps)
                Host.post(provider, "providers/orders/" + ids[i] + "/" + step, step.equals("star_trip") ? "shipments[weight]=350" : "");
        }
    }

    /** The trip screen on the list of current orders, as the profile / the pushes start it. */
    static RecyclerView listed(TripActivity[] out, int count) {
        // The "where" extra set to multiOrder opens the trip screen on its list of orders.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), TripActivity.class).putExtra("where", "multiOrder");
        TripActivity trip = Robolectric.buildActivity(TripActivity.class, intent).setup().get();
        // The activity is returned through out[0], since the method's own result is the list.
        out[0] = trip;
        RecyclerView list = trip.findViewById(R.id.rv_orders);
        // Waits for exactly count rows; a count unlike the number of orders taken never holds.
        Host.until("the orders", () -> list.getAdapter().getItemCount() == count);
        // Exact measuring and layout at 800 by 1600 make the RecyclerView bind its rows; without
        // them findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        return list;
    }

    @Test
    public void theCurrentOrdersAreListedAndOneOpensOnTheTripMap() {
        TripActivity[] trip = new TripActivity[1];
        // Two orders, only accepted, with no further step.
        taken(new int[2]);
        RecyclerView list = listed(trip, 2);
        // Opened with where=multiOrder, the nav host starts on the list screen.
        assertEquals(R.id.multiOrderListFragment, Host.destination(trip[0], R.id.tripFragment).getId());
        assertTrue(trip[0].findViewById(R.id.btnAddOrder).isShown());
        // the customer-service sheet, given no order, offers no cancel; a cancel's refusal still
        // waiting in the activity's chat model is shown as it opens
        MessageViewModel chat = new ViewModelProvider(trip[0]).get(MessageViewModel.class);
        // The refusal is awaited on the activity-scoped model before the sheet opens, so the sheet
        // finds it already waiting.
        chat.cancelOrder(0, "late");
        Host.until("the refusal", () -> chat.onError().getValue() != null);
        trip[0].findViewById(R.id.icCallCenterService).performClick();
        Host.idle();
        assertTrue(WalletTest.dialogText().contains(trip[0].getString(R.string.something_wrong)));
        // The sheet is taken as the first child fragment of the screen shown in tripFragment.
        DialogFragment sheet = (DialogFragment) Host.current(trip[0], R.id.tripFragment).getChildFragmentManager().getFragments().get(0);
        assertTrue(sheet.getView().findViewById(R.id.callCustomerService).isShown());
        assertFalse(sheet.getView().findViewById(R.id.cancelService).isShown());
        sheet.dismiss();

        // The second row, position 1, of the two orders.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.idle();
        assertEquals(R.id.tripMap, Host.destination(trip[0], R.id.tripFragment).getId());
        Host.until("its step", () -> trip[0].findViewById(R.id.orderStatusLayout).isShown());
        // An order that is only accepted shows its next step as on the way to the customer.
        assertEquals(trip[0].getString(R.string.in_the_way_to_customer),
                ((TextView) trip[0].findViewById(R.id.btn_change_status)).getText().toString());
    }

    @Test
    public void aDeliveredOrderOpensItsReportAtTheInvoicesAsTheProfilesCurrentTripSays() {
        TripActivity[] trip = new TripActivity[1];
        // The order goes through every step up to confirm_receive, so it counts as delivered.
        taken(new int[1], "go_to_user", "arrive", "star_trip", "confirm_receive");
        // the app from its start: the dashboard stores the profile with the current trip
        ProfileTest.openMain();
        Host.until("the current trip stored", () -> SharedPreferenceManager.getInstance()
                .getUser(ApplicationProvider.getApplicationContext()).getCurrent_trip() != null);
        listed(trip, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.idle();
        Intent report = shadowOf(trip[0]).getNextStartedActivity();
        assertEquals(TripReportActivity.class.getName(), report.getComponent().getClassName());
        // The report opens at the invoices through where=externalInvoices.
        assertEquals("externalInvoices", report.getStringExtra("where"));
    }

    @Test
    public void anOrdersDetailsAreReadFromTheServerWithTheTransportDocument() throws Exception {
        TripActivity[] trip = new TripActivity[1];
        int[] ids = new int[1];
        // Stops at star_trip, so the transport has started with the weight 350 posted.
        taken(ids, "go_to_user", "arrive", "star_trip");
        RecyclerView list = listed(trip, 1);
        // Taken from the fragment shown while the list is up, before the details screen replaces
        // it.
        MultiOrderListViewModel listed = new ViewModelProvider(Host.current(trip[0], R.id.tripFragment)).get(MultiOrderListViewModel.class);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_details).performClick();
        Host.idle();
        assertEquals(R.id.orderDetailsFragment, Host.destination(trip[0], R.id.tripFragment).getId());
        Host.until("the order", () -> trip[0].findViewById(R.id.orderData).isShown());
        JsonObject order = TripRoutes.order(Host.backend(), ids[0]);
        // The title is the order_number_format string filled with the backend order's winch_id.
        assertEquals(trip[0].getString(R.string.order_number_format, order.get("winch_id").getAsString()),
                ((TextView) trip[0].findViewById(R.id.tv_title)).getText().toString());
        assertEquals("King Fahd Road - Olaya", ((TextView) trip[0].findViewById(R.id.tv_loading_address)).getText().toString());
        // The details must come from a GET on this order, not only from the list's data.
        assertTrue(Host.backend().requests().contains("GET providers/orders/" + ids[0]));
        assertEquals(trip[0].getString(R.string.special_vehicle), ((TextView) trip[0].findViewById(R.id.tvServiceType)).getText().toString());

        // the document filled in at the start of the transport
        trip[0].findViewById(R.id.seeTransportationContainer).performClick();
        Intent pdf = shadowOf(trip[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        // Reads the document from the intent's URL as ISO-8859-1, where each byte maps to one
        // char, so binary parts of the PDF cannot break the text checks.
        String text = new String(new URL(pdf.getData().toString()).openStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("%PDF") && text.contains("weight: 350"));

        // back on the list, which asks for the orders again: each shows once
        Object held = listed.orders().getValue();
        trip[0].getOnBackPressedDispatcher().onBackPressed();
        Host.until("the orders again", () -> listed.orders().getValue() != held);
        // One row for one order shows the reloaded orders replaced the old ones rather than being
        // added to them.
        assertEquals(1, ((RecyclerView) trip[0].findViewById(R.id.rv_orders)).getAdapter().getItemCount());
    }
}
