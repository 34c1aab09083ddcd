/*
 * Tests the provider's list of open requests in MainActivity: which requests show for a category
 * and location, the city filter, paging, refresh after a new-request broadcast, and leaving a
 * request that is no longer open. Its public helpers also serve MakeOfferTest. signedIn prepares a
 * fresh device with a stored user, token, location and configs; request creates a customer request
 * on the backend; openOrders starts MainActivity as a push would. rows and find read text off the
 * screen, and tests wait with Host.until for navigation destinations and row contents.
 */
package sa.ixroro.winchprovider.Ui.Furniture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.RequestRoutes;
import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Utils;

/** Open requests near the provider, by its category, with the city filter. */
@RunWith(RobolectricTestRunner.class)
public class FurnitureOrdersTest {
    /** The backend lives as long as the test run: each test that leaves requests open keeps to its own area. */
    public static final double[] JEDDAH = {21.49, 39.19}, MAKKAH = {21.39, 39.86}, RIYADH = {24.71, 46.68},
            DAMMAM = {26.42, 50.09}, MANAMA = {26.23, 50.59}, TABUK = {28.38, 36.57}, ABHA = {18.22, 42.51};

    /** A fresh device signed in as a provider (or owner) with these account fields, standing at "at". */
    public static Backend.Account signedIn(String type, JsonObject fields, double[] at) {
        // clearUserType resets a user type MyApplication may still hold from the previous test.
        Context context = Host.freshDevice();
        Backend backend = Host.backend();
        MyApplication.clearUserType();
        Backend.Account account = backend.createAccount(type, fields);
        // Copied so that adding the token leaves the backend's account data unchanged.
        JsonObject user = account.data.deepCopy();
        user.addProperty("token", backend.issueToken(account));
        SharedPreferenceManager prefs = SharedPreferenceManager.getInstance();
        // Marks the device as past its first run and with a language chosen, before the user is
        // stored.
        prefs.setFirstTime(context, false);
        prefs.setSelectedLang(context, true);
        prefs.storeUser(context, GsonWrapper.fromJson(user.toString(), User.class));
        // A null "at" stores no location at all.
        if (at != null) prefs.storeCurrentLocation(context, new LatLng(at[0], at[1]));
        prefs.storeConfigs(context, backend.catalogue("configs").toString()); // as the splash caches them
        return account;
    }

    public static JsonObject fields(String json) {
        return GsonWrapper.fromJson(json, JsonObject.class);
    }

    /** A customer's request of that sub-service loading at "from" (and unloading at "to"). */
    public static int request(int categoryId, double[] from, double[] to, String note, String extra) {
        // "extra" is a JSON fragment without braces: "\"min_cost\":\"100\"" gives
        // {"min_cost":"100"} and "" gives {}. The properties added below replace any same-named
        // key from it.
        JsonObject form = fields("{" + extra + "}");
        form.addProperty("category_id", categoryId);
        form.addProperty("customer_name", "Customer " + note);
        form.addProperty("note", note);
        form.addProperty("from_lat", from[0]);
        form.addProperty("from_lng", from[1]);
        form.addProperty("from_address", "Street of " + note);
        // Without "to" the request has no unloading point and no to_* fields.
        if (to != null) {
            form.addProperty("to_lat", to[0]);
            form.addProperty("to_lng", to[1]);
            form.addProperty("to_address", "Avenue of " + note);
        }
        // Returns the id the backend gave the new request.
        return RequestRoutes.createRequest(Host.backend(), form);
    }

    /** Opened as a new-request push opens it (open=furnitureOrders). */
    public static MainActivity openOrders() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MainActivity.class).putExtra("open", "furnitureOrders");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for the nav host's destination, not for the list to load.
        Host.until("orders screen", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.furnitureOrdersFragment);
        return activity;
    }

    public static List<String> rows(View root, int listId, int textId) {
        RecyclerView list = root.findViewById(listId);
        List<String> out = new ArrayList<>();
        // Reads only the attached children, the rows laid out now, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return out;
    }

    public static View find(View view, String text) {
        // Depth-first; returns the first TextView whose whole text equals "text", or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void aProviderSeesTheRequestsOfItsCategoryNearItAndFiltersThemByCity() {
        // Expected: only the two category-31 requests near Jeddah show, the later-created first;
        // the Riyadh one is too far and the category-21 one does not match.
        signedIn("providers", fields("{\"first_parent\":3}"), JEDDAH);
        request(31, JEDDAH, MAKKAH, "Sofa in Jeddah", "\"min_cost\":\"100\",\"max_cost\":\"300\"");
        request(31, MAKKAH, null, "Beds in Makkah", "\"min_cost\":\"100\",\"max_cost\":\"300\"");
        request(31, RIYADH, null, "Far away in Riyadh", "");
        request(21, JEDDAH, null, "Goods in Jeddah", "");

        MainActivity activity = openOrders();
        View screen = activity.findViewById(R.id.mainFragment);
        Host.until("two rows", () -> rows(screen, R.id.rv_orders, R.id.tvUserName).size() == 2);
        assertEquals(List.of("Beds in Makkah", "Sofa in Jeddah"), rows(screen, R.id.rv_orders, R.id.tvUserName));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The filter item can appear after the screen first shows, so the test waits for it.
        Host.until("filter item", () -> toolbar.getMenu().findItem(R.id.action_filter) != null);
        filterByCity(activity, toolbar, "Makkah", List.of("Beds in Makkah"));
        List<String> asked = Host.backend().requests();
        // The city filter loads its list from the backend's countries route.
        assertTrue(asked.contains("GET all_countries"));

        // Jeddah too: both cities' requests
        filterByCity(activity, toolbar, "Jeddah", List.of("Beds in Makkah", "Sofa in Jeddah"));
    }

    /** Ticks the city in the toolbar's city filter, then waits for the list to show these rows. */
    private static void filterByCity(MainActivity activity, Toolbar toolbar, String city, List<String> shown) {
        // The filter item is clicked through its action view.
        toolbar.getMenu().findItem(R.id.action_filter).getActionView().performClick();
        Host.until("city filter with " + city, () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.filterCityFragment
                && find(activity.findViewById(R.id.mainFragment), city) != null);
        ((View) find(activity.findViewById(R.id.mainFragment), city).getParent()).findViewById(R.id.checkBoxCity).performClick();
        activity.findViewById(R.id.btn_done).performClick();
        // Both conditions matter: the list must be back on screen and hold exactly these rows in
        // this order.
        Host.until("rows " + shown, () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.furnitureOrdersFragment
                && rows(activity.findViewById(R.id.mainFragment), R.id.rv_orders, R.id.tvUserName).equals(shown));
    }

    @Test
    public void theNextPageComesWhenTheListIsScrolledToItsEnd() {
        signedIn("providers", fields("{\"first_parent\":3}"), TABUK);
        for (int i = 1; i <= 12; i++) request(31, TABUK, null, "Chair " + i, "");
        // Baseline of list requests so far, since the backend keeps requests across tests.
        long asked = Host.backend().requests().stream().filter("GET providers/furniture_orders"::equals).count();

        MainActivity activity = openOrders();
        RecyclerView list = activity.findViewById(R.id.rv_orders);
        // Twelve requests make a first page of 10; waiting for children ensures the list is laid
        // out before it is scrolled.
        Host.until("first page shown", () -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        // Scrolls far past any list height to reach the last row.
        list.scrollBy(0, 100_000);
        Host.until("second page", () -> list.getAdapter().getItemCount() == 12);
        // Exactly two page requests: the first page and the one the scroll triggered.
        assertEquals(asked + 2, Host.backend().requests().stream().filter("GET providers/furniture_orders"::equals).count());
    }

    @Test
    public void aRequestNoLongerOpenIsLeftWithTheAppsMessage() {
        signedIn("providers", fields("{\"first_parent\":3}"), JEDDAH);
        int id = request(31, JEDDAH, null, "Desk", "\"min_cost\":\"50\",\"max_cost\":\"90\"");
        // Another provider's offer is accepted, so the request is no longer open to this provider.
        MakeOfferTest.otherOfferAccepted(id, Host.backend().createAccount("providers", fields("{\"first_parent\":3}")));

        // as the push of a rejected offer opens it
        OrderDetails order = GsonWrapper.fromJson("{\"id\":" + id + ",\"winch_id\":" + id + "}", OrderDetails.class);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MainActivity.class)
                .putExtra("open", "furnitureOrderDetails").putExtra("order", order);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits for both the toast and navigation away from the details screen.
        Host.until("left", () -> "This request is no longer open".equals(ShadowToast.getTextOfLatestToast())
                && Host.destination(activity, R.id.mainFragment).getId() != R.id.furnitureOrderDetailsFragment);
    }

    @Test
    public void aNewRequestPushShowsTheRefreshAndPullingBringsTheRequestIn() {
        signedIn("providers", fields("{\"first_parent\":3}"), ABHA);
        request(31, ABHA, null, "Fridge", "");
        MainActivity activity = openOrders();
        View screen = activity.findViewById(R.id.mainFragment);
        Host.until("one row", () -> rows(screen, R.id.rv_orders, R.id.tvUserName).equals(List.of("Fridge")));

        request(31, ABHA, null, "Oven", "");
        // Stands for the new-request push, which the service broadcasts.
        Utils.sendBlankBroadcast(activity, Constant.BROADCAST_NEW_FURNITURE_ORDER);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_main);
        // The broadcast only shows the refresh indicator; the list changes after onRefresh below.
        Host.until("refresh shown", swipe::isRefreshing);
        ((FurnitureOrdersFragment) Host.current(activity, R.id.mainFragment)).onRefresh();
        Host.until("both rows", () -> rows(screen, R.id.rv_orders, R.id.tvUserName).equals(List.of("Oven", "Fridge")));
        // The indicator is cleared once the reload lands.
        assertFalse(swipe.isRefreshing());
    }
}
