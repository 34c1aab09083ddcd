package sa.ixroro.winchprovider.Ui.Furniture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.JEDDAH;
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

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.RequestRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Trip.TripActivity;

/** J16 request details, an offer sent and withdrawn, a fixed-price request taken. */
@RunWith(RobolectricTestRunner.class)
public class MakeOfferTest {

    static final String QUESTIONS = "\"questions\":[{\"title\":\"How many rooms?\",\"answers\":[{\"title\":\"Three rooms\"}]}]";

    /** The offer screen, started as the details screen asked (checked), or as the app asks it. */
    static TripActivity offerScreen(Intent started) {
        assertEquals(TripActivity.class.getName(), started.getComponent().getClassName());
        TripActivity trip = Robolectric.buildActivity(TripActivity.class, started).setup().get();
        Host.until("the request on the offer screen", () -> {
            View bottom = trip.findViewById(R.id.ll_bottom);
            return bottom != null && bottom.getVisibility() == View.VISIBLE;
        });
        return trip;
    }

    static Dialog dialogWith(int viewId) {
        Host.until("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aProviderReadsTheRequestSendsAnOfferAndWithdrawsIt() {
        Backend.Account me = signedIn("providers", fields("{\"first_parent\":3}"), JEDDAH);
        int id = request(31, JEDDAH, MAKKAH, "Sofa and beds", "\"min_cost\":\"100\",\"max_cost\":\"300\"," + QUESTIONS);

        MainActivity main = openOrders();
        View screen = main.findViewById(R.id.mainFragment);
        Host.until("the request row", () -> ((RecyclerView) screen.findViewById(R.id.rv_orders)).getChildCount() == 1);
        ((RecyclerView) screen.findViewById(R.id.rv_orders)).getChildAt(0).performClick();
        Host.until("details", () -> Host.destination(main, R.id.mainFragment).getId() == R.id.furnitureOrderDetailsFragment
                && find(main.findViewById(R.id.mainFragment), "Three rooms") != null);
        View details = main.findViewById(R.id.mainFragment);
        assertEquals("Customer Sofa and beds", ((TextView) details.findViewById(R.id.tvCustomerName)).getText().toString());
        assertNotNull(find(details, "How many rooms?"));
        assertEquals("Jeddah", ((TextView) details.findViewById(R.id.tvFromCity)).getText().toString());
        assertEquals("Makkah", ((TextView) details.findViewById(R.id.tvToCity)).getText().toString());

        Button makeOffer = details.findViewById(R.id.btnMakeOffer);
        assertEquals("Make an offer", makeOffer.getText().toString());
        makeOffer.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("furniture", started.getStringExtra("where"));
        assertEquals(id, started.getIntExtra("orderId", 0));
        TripActivity trip = offerScreen(started);

        Button send = trip.findViewById(R.id.btnSend);
        send.performClick();
        assertEquals("Please enter the price of your offer", ShadowToast.getTextOfLatestToast());
        assertFalse(Host.backend().requests().contains("POST providers/furniture_orders/" + id + "/offers"));

        ((EditText) trip.findViewById(R.id.etDeliveryCost)).setText("250");
        send.performClick();
        Dialog sent = dialogWith(R.id.btn_withdraw);
        JsonObject offer = RequestRoutes.state(Host.backend(), id).getAsJsonObject("offers").getAsJsonObject("" + me.id);
        assertEquals("250", offer.get("delivery_cost").getAsString());
        assertTrue(((TextView) sent.findViewById(R.id.tvText)).getText().toString().contains("287.5"));

        sent.findViewById(R.id.btn_withdraw).performClick();
        dialogWith(R.id.btn_yes).findViewById(R.id.btn_yes).performClick();
        Host.until("offer withdrawn", () -> RequestRoutes.state(Host.backend(), id).getAsJsonObject("offers").size() == 0);
        Host.until("back to the orders", trip::isFinishing);
        Intent back = shadowOf(trip).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("furnitureOrders", back.getStringExtra("open"));
        assertEquals("Your offer was withdrawn", ShadowToast.getTextOfLatestToast());
    }
}
