/*
 * Runs an owner's path from a fresh sign-in to handing a fixed-price furniture request to one of
 * its providers, reusing the furniture tests' request, row and offer-screen helpers. Accounts are
 * seeded first: two providers of this owner, one without a vehicle, and one of another owner that
 * must not be offered. The flow goes orders icon, request list, details, offer screen, provider
 * picker and done screen, waiting on each destination before clicking. It ends by checking the
 * backend order, the done screen's Parcel round trip and the dashboard's active-order counter.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.JEDDAH;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.MAKKAH;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.fields;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.request;
import static sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest.rows;
import static sa.ixroro.winchprovider.Ui.Furniture.MakeOfferTest.dialogWith;
import static sa.ixroro.winchprovider.Ui.Furniture.MakeOfferTest.offerScreen;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.AuthRoutes;
import backend.Backend;
import backend.TripRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Owner.Main.OwnerHomeTest;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.Activity.StartActivity;
import sa.ixroro.winchprovider.Ui.Start.SignInTest;
import sa.ixroro.winchprovider.Ui.Trip.TripActivity;

/** An owner, a request executor, signs in, takes a fixed-price request and assigns it to one of its providers. */
@RunWith(RobolectricTestRunner.class)
public class AssignOrderTest {

    /**
     * Creates a provider of the given owner with first_parent 3 and a vehicle. The winch id is W
     * followed by the first name's length, so a five-letter name gives W5.
     */
    static Backend.Account provider(int ownerId, String firstName) {
        return Host.backend().createAccount("providers", fields("{\"first_parent\":3,\"owner_id\":" + ownerId
                + ",\"first_name\":\"" + firstName + "\",\"last_name\":\"Driver\",\"winch_id\":\"W" + firstName.length() + "\","
                + "\"vehicle\":{\"year\":\"2020\",\"plate_number_localized\":\"ABC 123\",\"company\":{\"id\":4,\"name\":\"Isuzu\"}}}"));
    }

    /** The owner signs in by phone and code from the app's start (standing at "at"): the main screen. */
    static MainActivity signIn(Backend.Account owner, double[] at) {
        // These preferences are written before StartActivity is built, so they are in place when
        // it starts.
        Context context = Host.freshDevice();
        SharedPreferenceManager.getInstance().setFirstTime(context, false);
        SharedPreferenceManager.getInstance().storeCurrentLocation(context, new LatLng(at[0], at[1]));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        SignInTest.waitFor(start, R.id.skipFragment);
        String mobile = owner.data.get("mobile").getAsString();
        // Requests a code as a winch owner for the stored mobile, then types the code the backend
        // last issued for that mobile under country code 966.
        SignInTest.requestCode(start, R.id.btn_winch_owner, mobile);
        SignInTest.typeCode(start, AuthRoutes.lastCode(Host.backend(), "owners", "966", mobile));
        // The start screen finishes once signed in. The main activity is then built from the
        // intent it started, so it carries whatever extras sign-in set.
        Host.until("signed in", start::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        Host.until("owner home", () -> Host.destination(main, R.id.mainFragment) != null
                && Host.destination(main, R.id.mainFragment).getId() == R.id.homeOwnerFragment);
        return main;
    }

    @Test
    public void anOwnerSignsInTakesARequestAndAssignsItToOneOfItsProviders() {
        Backend.Account owner = Host.backend().createAccount("owners", fields("{\"mobile\":\"522000077\"}"));
        // This provider keeps its place as the first row of the picker even without a vehicle.
        provider(owner.id, "Khalid").data.remove("vehicle"); // one that has no vehicle yet
        Backend.Account chosen = provider(owner.id, "Omar");
        // Sets the chosen provider's categories to a one-element array, unwrapped from the c
        // member of the parsed object.
        chosen.data.add("categories", fields("{\"c\":[{\"id\":1,\"name\":\"Winch\"}]}").get("c"));
        // This provider belongs to a different owner id, so the picker's count of 2 excludes it.
        provider(owner.id + 100, "Stranger");
        // The request's id is used later to read the order back and is expected as the orderId
        // extra.
        int id = request(31, JEDDAH, MAKKAH, "Wardrobe", "\"min_cost\":\"400\",\"fixed_cost\":1,"
                + "\"questions\":[{\"title\":\"Which floor?\",\"answers\":[{\"title\":\"Third\"}]}]");

        // a request executor: the orders icon, then the request's details and its offer screen
        MainActivity main = signIn(owner, JEDDAH);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        Host.until("orders icon", () -> toolbar.getMenu().findItem(R.id.action_furniture_order) != null
                && toolbar.getMenu().findItem(R.id.action_furniture_order).isVisible());
        // The orders entry is an action view, so its own view is clicked rather than the menu
        // item.
        toolbar.getMenu().findItem(R.id.action_furniture_order).getActionView().performClick();
        Host.until("the request", () -> Host.destination(main, R.id.mainFragment).getId() == R.id.furnitureOrdersFragment
                && main.findViewById(R.id.rv_orders) != null && ((RecyclerView) main.findViewById(R.id.rv_orders)).getChildCount() == 1);
        ((RecyclerView) main.findViewById(R.id.rv_orders)).getChildAt(0).performClick();
        Host.until("details", () -> Host.destination(main, R.id.mainFragment).getId() == R.id.furnitureOrderDetailsFragment
                && main.findViewById(R.id.btnMakeOffer) != null);
        main.findViewById(R.id.btnMakeOffer).performClick();
        // Sending the offer and confirming ties the order to this owner. The offer screen then
        // finishes and starts the picker with where=availableProvider and the order id as a
        // string.
        TripActivity offer = offerScreen(shadowOf(main).getNextStartedActivity());
        offer.findViewById(R.id.btnSend).performClick();
        dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok).performClick();
        Host.until("providers asked for", offer::isFinishing);
        assertEquals(owner.id, TripRoutes.order(Host.backend(), id).get("owner_id").getAsInt());
        Intent next = shadowOf(offer).getNextStartedActivity();
        assertEquals("availableProvider", next.getStringExtra("where"));
        assertEquals("" + id, next.getStringExtra("orderId"));

        TripActivity assign = Robolectric.buildActivity(TripActivity.class, next).setup().get();
        View root = assign.getWindow().getDecorView();
        Host.until("my two providers", () -> root.findViewById(R.id.rv_providers) != null
                && rows(root, R.id.rv_providers, R.id.tv_provider_name).size() == 2);
        assertEquals(List.of("Khalid Driver", "Omar Driver"), rows(root, R.id.rv_providers, R.id.tv_provider_name));
        ((RecyclerView) root.findViewById(R.id.rv_providers)).getChildAt(1).performClick();
        // The row at position 1, clicked just above, is the second name in the list, the provider
        // that was given a category. Continue assigns the order to it.
        root.findViewById(R.id.btn_continue).performClick();

        Host.until("assigned", () -> Host.destination(assign, R.id.tripFragment).getId() == R.id.assignOrderDoneFragment);
        assertEquals("Omar Driver", ((TextView) root.findViewById(R.id.tv_provider_name)).getText().toString());
        // The car line is built from the vehicle's company name, year and plate set in provider().
        assertEquals("Isuzu 2020 – ABC 123", ((TextView) root.findViewById(R.id.tvCarInfo)).getText().toString());
        // the screen's order comes back whole from the Parcel the system keeps it in
        Parcel parcel = Parcel.obtain();
        ((OrderDetails) Host.current(assign, R.id.tripFragment).getArguments().getParcelable("order")).writeToParcel(parcel, 0);
        // Rewinds to the start of the parcel; without this, createFromParcel would read from the
        // end of what was written.
        parcel.setDataPosition(0);
        // Reading back the provider's name and the first question's first answer shows that both
        // nested objects survive the round trip.
        OrderDetails kept = OrderDetails.CREATOR.createFromParcel(parcel);
        assertEquals("Omar Driver", kept.getProvider().getFullName());
        assertEquals("Third", kept.getFurniture().getQuestions().get(0).getAnswers().get(0).getTitle());
        JsonObject order = TripRoutes.order(Host.backend(), id);
        // The assignment is stored as provider_accept with the chosen provider's id.
        assertEquals("provider_accept", order.getAsJsonObject("status").get("key").getAsString());
        assertEquals(chosen.id, order.get("provider_id").getAsInt());
        // the provider is busy with it, and the owner's dashboard counts it among its orders in progress
        ImageView status = root.findViewById(R.id.icStatus);
        // The status icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.circle, shadowOf(status.getDrawable()).getCreatedFromResId());
        // launch() builds a second main activity for the same signed-in owner. The active-orders
        // block is awaited until shown, and its counter must read 1 for the assigned order.
        View home = Host.current(OwnerHomeTest.launch(), R.id.mainFragment).getView();
        Host.until("active orders", () -> home.findViewById(R.id.active_orders_number).isShown());
        assertEquals("1", OwnerHomeTest.text(home, R.id.tv_active_order_number_value));
    }
}
