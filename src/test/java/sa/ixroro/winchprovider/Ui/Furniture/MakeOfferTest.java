/*
 * Tests the provider's way from a request's details to the offer screen, TripActivity, and what
 * sending leads to: an offer stored and then withdrawn, a fixed-price request taken that becomes
 * the provider's current order, a refusal when another provider's offer was accepted first, and
 * the details of a refrigerated request. Sign-in, request creation and screen opening come from
 * FurnitureOrdersTest, so each test starts on a fresh device. offerScreen and dialogWith wait for
 * the UI. Outcomes are checked against the backend through TripRoutes.order, whose "offers" object
 * is keyed by provider id.
 */
package sa.ixroro.winchprovider.Ui.Furniture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.DAMMAM;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.JEDDAH;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.MANAMA;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.MAKKAH;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.fields;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.find;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.openOrders;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.request;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.signedIn;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.RequestRoutes;
import backend.TripRoutes;
import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Trip.TripActivity;

/** Request details, an offer sent and withdrawn, a fixed-price request taken. */
@RunWith(RobolectricTestRunner.class)
public class MakeOfferTest {

    /**
     * One question with one answer; the answer's text is what the details wait for.
     */
    static final String QUESTIONS = "\"questions\":[{\"title\":\"How many rooms?\",\"answers\":[{\"title\":\"Three rooms\"}]}]";

    /** The offer screen, started as the details screen asked (checked), or as the app asks it. */
    public static TripActivity offerScreen(Intent started) {
        // Guards that the details screen asked for TripActivity before it is built.
        assertEquals(TripActivity.class.getName(), started.getComponent().getClassName());
        TripActivity trip = Robolectric.buildActivity(TripActivity.class, started).setup().get();
        Host.until("the request on the offer screen", () -> {
            // The bottom bar turning visible marks the request as loaded on the offer screen.
            View bottom = trip.findViewById(R.id.ll_bottom);
            return bottom != null && bottom.getVisibility() == View.VISIBLE;
        });
        return trip;
    }

    public static Dialog dialogWith(int viewId) {
        // An earlier dialog can still be the latest, so the wait also requires the wanted view
        // inside it.
        Host.until("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aProviderReadsTheRequestSendsAnOfferAndWithdrawsIt() {
        Backend.Account me = signedIn("providers", fields("{\"first_parent\":3}"), DAMMAM);
        int id = request(31, DAMMAM, MANAMA, "Sofa and beds", "\"min_cost\":\"100\",\"max_cost\":\"300\"," + QUESTIONS);

        MainActivity main = openOrders();
        View screen = main.findViewById(R.id.mainFragment);
        Host.until("the request row", () -> ((RecyclerView) screen.findViewById(R.id.rv_orders)).getChildCount() == 1);
        ((RecyclerView) screen.findViewById(R.id.rv_orders)).getChildAt(0).performClick();
        Host.until("details", () -> Host.destination(main, R.id.mainFragment).getId() == R.id.furnitureOrderDetailsFragment
                && find(main.findViewById(R.id.mainFragment), "Three rooms") != null);
        View details = main.findViewById(R.id.mainFragment);
        assertEquals("Customer Sofa and beds", ((TextView) details.findViewById(R.id.tvCustomerName)).getText().toString());
        assertNotNull(find(details, "How many rooms?"));
        assertEquals("Dammam", ((TextView) details.findViewById(R.id.tvFromCity)).getText().toString());
        assertEquals("Manama", ((TextView) details.findViewById(R.id.tvToCity)).getText().toString());

        Button makeOffer = details.findViewById(R.id.btnMakeOffer);
        assertEquals("Make an offer", makeOffer.getText().toString());
        makeOffer.performClick();
        // Takes the Intent the click recorded instead of starting it.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("furniture", started.getStringExtra("where"));
        assertEquals(id, started.getIntExtra("orderId", 0));
        TripActivity trip = offerScreen(started);

        Button send = trip.findViewById(R.id.btnSend);
        send.performClick();
        assertEquals("Please enter the price of your offer", ShadowToast.getTextOfLatestToast());
        // An empty price is refused locally: no offer request reaches the backend.
        assertFalse(Host.backend().requests().contains("POST providers/furniture_orders/" + id + "/offers"));

        ((EditText) trip.findViewById(R.id.etDeliveryCost)).setText("250");
        // the price with VAT, as it is typed
        assertEquals(View.VISIBLE, trip.findViewById(R.id.llCostVat).getVisibility());
        // The hint shows the typed price plus 15%: 250 × 1.15 = 287.5.
        assertEquals("287.5 SAR", ((TextView) trip.findViewById(R.id.tvHint)).getText().toString());
        send.performClick();
        Dialog sent = dialogWith(R.id.btn_withdraw);
        // Offers are keyed by the provider id as a string.
        JsonObject offer = TripRoutes.order(Host.backend(), id).getAsJsonObject("offers").getAsJsonObject("" + me.id);
        // The backend keeps the price as typed, without VAT.
        assertEquals("250", offer.get("delivery_cost").getAsString());
        assertTrue(((TextView) sent.findViewById(R.id.tvText)).getText().toString().contains("287.5"));

        sent.findViewById(R.id.btn_withdraw).performClick();
        // Withdrawing asks for a yes first.
        dialogWith(R.id.btn_yes).findViewById(R.id.btn_yes).performClick();
        Host.until("offer withdrawn", () -> TripRoutes.order(Host.backend(), id).getAsJsonObject("offers").size() == 0);
        Host.until("back to the orders", trip::isFinishing);
        // Finishing hands back to MainActivity on the orders list.
        Intent back = shadowOf(trip).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("furnitureOrders", back.getStringExtra("open"));
        assertEquals("Your offer was withdrawn", ShadowToast.getTextOfLatestToast());
    }

    /** The intent the details screen starts for a request (orderId as an int, as the code puts it). */
    public static Intent offerIntent(int id) {
        // winchId repeats the request id, as the test's requests use.
        return new Intent(ApplicationProvider.getApplicationContext(), TripActivity.class)
                .putExtra("where", "furniture").putExtra("orderId", id).putExtra("winchId", id);
    }

    @Test
    public void aFixedPriceRequestIsTakenAfterConfirmingAndBecomesTheProvidersTrip() {
        Backend.Account me = signedIn("providers", fields("{\"first_parent\":2}"), JEDDAH);
        // fixed_cost 1 makes the price fixed: the button reads "Accept the order" and the cost is
        // prefilled from min_cost, "180 SAR".
        int id = request(21, JEDDAH, MAKKAH, "Boxes", "\"min_cost\":\"180\",\"fixed_cost\":1");

        TripActivity trip = offerScreen(offerIntent(id));
        Button send = trip.findViewById(R.id.btnSend);
        assertEquals("Accept the order", send.getText().toString());
        assertEquals("180 SAR", ((EditText) trip.findViewById(R.id.etDeliveryCost)).getText().toString());
        send.performClick();
        // Taking the request needs an ok in the confirmation dialog.
        dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();

        Host.until("trip list opened", trip::isFinishing);
        JsonObject order = TripRoutes.order(Host.backend(), id);
        // The backend now has the request accepted and assigned to this provider.
        assertEquals("provider_accept", order.getAsJsonObject("status").get("key").getAsString());
        assertEquals(me.id, order.get("provider_id").getAsInt());
        Intent next = shadowOf(trip).getNextStartedActivity();
        assertEquals(TripActivity.class.getName(), next.getComponent().getClassName());
        // The next screen is TripActivity listing the provider's orders, "multiOrder".
        assertEquals("multiOrder", next.getStringExtra("where"));
        // the taken request is the provider's current order
        RecyclerView current = Robolectric.buildActivity(TripActivity.class, next).setup().get().findViewById(R.id.rv_orders);
        Host.until("in the current orders", () -> current.getAdapter().getItemCount() == 1);
    }

    @Test
    public void anOfferOnARequestAnotherProviderTookIsRefusedWithTheServersMessage() {
        signedIn("providers", fields("{\"first_parent\":3}"), JEDDAH);
        int id = request(31, JEDDAH, null, "Table", "\"min_cost\":\"50\",\"max_cost\":\"90\"");
        // The offer screen loads while the request is still open; it is taken only afterwards.
        TripActivity trip = offerScreen(offerIntent(id));

        Backend.Account other = Host.backend().createAccount("providers", fields("{\"first_parent\":3}"));
        otherOfferAccepted(id, other);

        ((EditText) trip.findViewById(R.id.etDeliveryCost)).setText("70");
        trip.findViewById(R.id.btnSend).performClick();
        Host.until("refusal shown", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "This request is no longer open.") != null);
        // After the refusal the send button is enabled again.
        assertTrue(trip.findViewById(R.id.btnSend).isEnabled());
    }

    /** Another provider's offer, which the customer accepts. */
    public static void otherOfferAccepted(int id, Backend.Account other) {
        // The other provider's offer is sent as a form body under its own account.
        Host.post(other, "providers/furniture_orders/" + id + "/offers", "delivery_cost=60");
        // Reads back the id the backend gave that offer, which acceptance needs.
        int offerId = TripRoutes.order(Host.backend(), id).getAsJsonObject("offers").getAsJsonObject("" + other.id).get("id").getAsInt();
        RequestRoutes.acceptOffer(Host.backend(), id, offerId);
    }

    @Test
    public void aRefrigeratedRequestShowsItsTypeAndTemperatures() {
        signedIn("providers", fields("{\"first_parent\":4}"), JEDDAH);
        // The refrigerated type, the 2 to 8 range and the 5 order temperature travel in one nested
        // object.
        int id = request(41, JEDDAH, null, "Vaccines", "\"refrigerator_category\":{\"id\":7,\"title\":\"Medicines\","
                + "\"type\":{\"key\":\"refrigerated\"},\"temperature_from\":2,\"temperature_to\":8,\"order_temperature\":5}");
        // as an offer push (offer_rejected) opens it
        OrderDetails order = GsonWrapper.fromJson("{\"id\":" + id + ",\"winch_id\":" + id + "}", OrderDetails.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(ApplicationProvider.getApplicationContext(),
                MainActivity.class).putExtra("open", "furnitureOrderDetails").putExtra("order", order)).setup().get();
        Host.until("details", () -> find(main.findViewById(R.id.mainFragment), "Medicines") != null);
        View details = main.findViewById(R.id.mainFragment);
        assertEquals(main.getString(R.string.refrigerated), ((TextView) details.findViewById(R.id.tvType)).getText().toString());
        // The range reads "From 2° to 8°", built from temperature_from and temperature_to.
        assertEquals("From 2° to 8°", ((TextView) details.findViewById(R.id.tvDegree)).getText().toString());
        assertEquals("5°", ((TextView) details.findViewById(R.id.tvCustomDegree)).getText().toString());
        // For a refrigerated request the goods section is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.goodContainer).getVisibility());
    }
}
