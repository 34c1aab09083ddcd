package sa.ixroro.winchprovider.Ui.Trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;
import backend.TripRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Trip.Fragments.MultiOrderListViewModel;

/** J12 the provider's several current orders, J13 the details of one of them. */
@RunWith(RobolectricTestRunner.class)
public class MultiOrderTest {

    /** The provider takes the order, as its accept button does. */
    static void accepted(Backend.Account provider, int id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Host.backend().baseUrl() + "providers/orders/" + id + "/accept").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + Host.backend().issueToken(provider));
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Two taken orders; the trip screen opens on the list, as the profile / the pushes start it. */
    static RecyclerView currentOrders(TripActivity[] out, int[] ids) throws Exception {
        Backend.Account provider = Host.signedIn("providers");
        TripTest.playableSounds();
        SharedPreferenceManager.getInstance().storeCurrentLocation(ApplicationProvider.getApplicationContext(), new LatLng(24.7136, 46.6753));
        for (int i = 0; i < ids.length; i++) {
            ids[i] = TripRoutes.newOrder(Host.backend(), null).get("id").getAsInt();
            accepted(provider, ids[i]);
        }
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), TripActivity.class).putExtra("where", "multiOrder");
        TripActivity trip = Robolectric.buildActivity(TripActivity.class, intent).setup().get();
        out[0] = trip;
        RecyclerView list = trip.findViewById(R.id.rv_orders);
        Host.until("the orders", () -> list.getAdapter().getItemCount() == ids.length);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        return list;
    }

    @Test
    public void theCurrentOrdersAreListedAndOneOpensOnTheTripMap() throws Exception {
        TripActivity[] trip = new TripActivity[1];
        int[] ids = new int[2];
        RecyclerView list = currentOrders(trip, ids);
        assertEquals(R.id.multiOrderListFragment, Host.destination(trip[0], R.id.tripFragment).getId());
        assertTrue(trip[0].findViewById(R.id.btnAddOrder).isShown());
        // the customer-service sheet, given no order, offers no cancel
        trip[0].findViewById(R.id.icCallCenterService).performClick();
        Host.idle();
        DialogFragment sheet = (DialogFragment) Host.current(trip[0], R.id.tripFragment).getChildFragmentManager().getFragments().get(0);
        assertTrue(sheet.getView().findViewById(R.id.callCustomerService).isShown());
        assertFalse(sheet.getView().findViewById(R.id.cancelService).isShown());
        sheet.dismiss();

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.idle();
        assertEquals(R.id.tripMap, Host.destination(trip[0], R.id.tripFragment).getId());
        Host.until("its step", () -> trip[0].findViewById(R.id.orderStatusLayout).isShown());
        assertEquals(trip[0].getString(R.string.in_the_way_to_customer),
                ((TextView) trip[0].findViewById(R.id.btn_change_status)).getText().toString());
    }

    @Test
    public void anOrdersDetailsAreReadFromTheServer() throws Exception {
        TripActivity[] trip = new TripActivity[1];
        int[] ids = new int[1];
        RecyclerView list = currentOrders(trip, ids);
        MultiOrderListViewModel listed = new ViewModelProvider(Host.current(trip[0], R.id.tripFragment)).get(MultiOrderListViewModel.class);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_details).performClick();
        Host.idle();
        assertEquals(R.id.orderDetailsFragment, Host.destination(trip[0], R.id.tripFragment).getId());
        Host.until("the order", () -> trip[0].findViewById(R.id.orderData).isShown());
        JsonObject order = TripRoutes.order(Host.backend(), ids[0]);
        assertEquals(trip[0].getString(R.string.order_number_format, order.get("winch_id").getAsString()),
                ((TextView) trip[0].findViewById(R.id.tv_title)).getText().toString());
        assertEquals("King Fahd Road - Olaya", ((TextView) trip[0].findViewById(R.id.tv_loading_address)).getText().toString());
        assertTrue(Host.backend().requests().contains("GET providers/orders/" + ids[0]));
        assertEquals(trip[0].getString(R.string.special_vehicle), ((TextView) trip[0].findViewById(R.id.tvServiceType)).getText().toString());

        // back on the list, which asks for the orders again: each shows once
        Object held = listed.orders().getValue();
        trip[0].getOnBackPressedDispatcher().onBackPressed();
        Host.until("the orders again", () -> listed.orders().getValue() != held);
        assertEquals(1, ((RecyclerView) trip[0].findViewById(R.id.rv_orders)).getAdapter().getItemCount());
    }
}
