/*
 * Robolectric tests of the provider's revenue and ratings screens, run against the in-process
 * backend reached through Host. The static helpers create customer orders with TripRoutes.newOrder
 * and post the provider's trip steps up to end_trip, so the screens have finished orders to list;
 * being public and static, they can be called from other test classes. setUp signs a provider in
 * and builds MainActivity. Each test then seeds orders, navigates to a screen and polls with
 * Host.until, because pages arrive asynchronously, before it reads rows out of the RecyclerView.
 */
package sa.ixroro.winchprovider.Ui.Profile;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;
import backend.TripRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest;
import sa.ixroro.winchprovider.Ui.Menu.Fragments.MyOrders.MyOrdersTest;

/** Total revenue with its period filter, ratings received, page by page: of the orders the provider ran to their end. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    /**
     * One day in seconds (86400), matching the Unix-second created_at values the helpers build.
     */
    static final long DAY = 24 * 3600;

    /**
     * Signed in again before every test; ended and history post every trip step as this account.
     */
    private Backend.Account provider;
    private MainActivity activity;

    @Before
    public void setUp() {
        provider = Host.signedIn("providers");
        // Built after the provider is signed in, and rebuilt for each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * A customer's order (request: the fields TripRoutes.newOrder takes), which the provider takes
     * and runs to its end as the trip screens send it, rating the customer last.
     */
    public static JsonObject ended(Backend.Account provider, JsonObject request) {
        request.addProperty("has_end_code", 0);
        int id = TripRoutes.newOrder(Host.backend(), request).get("id").getAsInt();
        // The branch depends on whether the key is present, not on its value; history removes the
        // key to turn a roadside request into a goods one. Roadside orders skip star_trip and
        // confirm_receive, while goods orders take all five steps.
        boolean roadside = request.has("roadside_assistance");
        // Each step is posted after the previous one; end_trip and the rating below then close the
        // order.
        for (String step : roadside ? new String[]{"accept", "go_to_user", "arrive"}
                : new String[]{"accept", "go_to_user", "arrive", "star_trip", "confirm_receive"})
            Host.post(provider, "providers/orders/" + id + "/" + step, "");
        Host.post(provider, "providers/orders/" + id + "/end_trip", "");
        // This is the provider rating the customer 5. Customer ratings of the provider are added
        // separately, with TripRoutes.rateProvider.
        Host.post(provider, "providers/rates", "order_id=" + id + "&rate=5");
        // The order is read back after it ends, so callers get the stored order with its winch_id,
        // which the list rows show as "#" plus that number.
        return TripRoutes.order(Host.backend(), id);
    }

    /** A roadside service for the customer, made at createdAt (Unix seconds): 80 SAR, 72 of them the provider's. */
    public static JsonObject roadside(String customer, long createdAt) {
        // Built as JSON text and parsed by FurnitureOrdersTest.fields: category_parent 1 with the
        // roadside flag.
        return FurnitureOrdersTest.fields("{\"category_parent\":1,\"roadside_assistance\":1,\"customer_name\":\"" + customer
                + "\",\"created_at\":" + createdAt + "}");
    }

    /**
     * The provider's history: Omar's goods from Riyadh to Jeddah 20 days ago and Nora's roadside
     * service today, both ended, and Layla's order, cancelled from the chat today. Answers Nora's.
     */
    public static JsonObject history(Backend.Account provider) {
        long now = System.currentTimeMillis() / 1000;
        // Starts from the roadside fields and turns them into a goods order: the flag is removed,
        // and category 2 and a destination are added, so ended runs all five steps.
        JsonObject goods = roadside("Omar", now - 20 * DAY);
        goods.remove("roadside_assistance");
        goods.addProperty("category_parent", 2);
        goods.add("to_location", FurnitureOrdersTest.fields("{\"lat\":21.4858,\"lng\":39.1925,\"address\":\"Port\",\"address2\":\"\"}"));
        ended(provider, goods);
        // Created without ended, so it never reaches end_trip. Once accepted and then cancelled,
        // it must stay out of finished lists, which is why the unfiltered revenue list in the
        // second test expects two rows, not three.
        int cancelled = TripRoutes.newOrder(Host.backend(), roadside("Layla", now - 60)).get("id").getAsInt();
        Host.post(provider, "providers/orders/" + cancelled + "/accept", "");
        Host.post(provider, "providers/orders/" + cancelled + "/cancel", "cancel_reason=Flat+tyre");
        // The order made last is returned, so tests can match the today filter against its
        // winch_id.
        return ended(provider, roadside("Nora", now - 60));
    }

    /** The texts of one view in each row of the list, once it shows that many rows. */
    private List<String> rows(int listId, int textId, int count) {
        // Polls until exactly count rows are bound; while binding is still under way, texts
        // returns null or a shorter list.
        Host.until(count + " rows", () -> texts(listId, textId) != null && texts(listId, textId).size() == count);
        return texts(listId, textId);
    }

    /**
     * Reads the bound rows in adapter order. It returns null when the list or its adapter is
     * missing, so callers keep waiting.
     */
    private List<String> texts(int listId, int textId) {
        RecyclerView rv = activity.findViewById(listId);
        if (rv == null || rv.getAdapter() == null) return null;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            // Stops at the first unbound holder. It returns null if nothing is bound yet although
            // the adapter has items; otherwise it returns the rows read so far, which are fewer
            // than the item count.
            if (h == null) return out.isEmpty() && rv.getAdapter().getItemCount() > 0 ? null : out;
            out.add(((TextView) h.itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }

    @Test
    public void revenueListsFinishedOrdersWithTheProvidersShareAndFiltersByPeriod() {
        JsonObject today = history(provider);
        long now = System.currentTimeMillis() / 1000;
        // Ten more finished orders, 10 to 19 days old (i = 1 gives 10 days, i = 10 gives 19). All
        // are older than today's order and newer than the 20-day goods order, for twelve finished
        // orders in all.
        for (int i = 1; i <= 10; i++) ended(provider, roadside("Customer " + i, now - (9 + i) * DAY));
        Navigation.findNavController(activity, R.id.mainFragment).navigate(R.id.action_global_totalRevenueFragment);

        // no filter chosen: a first page of ten, then, as the list is scrolled, the last two, Omar's last
        Host.until("first page", () -> activity.findViewById(R.id.rv_revenue) != null
                && ((RecyclerView) activity.findViewById(R.id.rv_revenue)).getAdapter().getItemCount() == 10);
        RecyclerView rv = activity.findViewById(R.id.rv_revenue);
        // Scrolling past the first page asks for the next one; twelve finished orders make a
        // second page of two.
        rv.scrollBy(0, 5000);
        Host.until("second page", () -> rv.getAdapter().getItemCount() == 12);
        // Position 11 holds the 20-day goods order, the oldest, so the list runs newest first.
        // Scrolling there makes its holder bind before it is read.
        rv.scrollToPosition(11);
        Host.until("last row", () -> rv.findViewHolderForAdapterPosition(11) != null);
        // Omar's: 120 + 3 x 845.1 km, less the 10% commission
        View omar = rv.findViewHolderForAdapterPosition(11).itemView;
        // Following the comment above: 120 + 3 × 845.1 = 2655.3, and 2655.3 × 0.9 = 2389.77.
        assertEquals("2389.77", ((TextView) omar.findViewById(R.id.tv_balance_amount)).getText().toString());
        assertEquals("Riyadh to Jeddah", ((TextView) omar.findViewById(R.id.tv_transport_type)).getText().toString());

        ((Spinner) activity.findViewById(R.id.filterSpinner)).setSelection(1, false); // today
        // Only the order ended today passes the today filter. The goods order and the ten older
        // ones drop out, and the cancelled order was never listed.
        assertEquals(List.of("#" + today.get("winch_id").getAsInt()), rows(R.id.rv_revenue, R.id.tv_number, 1));

        // a date range, and its second page as the list is scrolled
        ((Spinner) activity.findViewById(R.id.filterSpinner)).setSelection(4); // from .. to
        // Lets the new selection take effect before the date fields are used.
        Host.idle();
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        // A range from 25 days ago to 5 days ago holds the ten orders aged 10 to 19 days plus the
        // 20-day one, eleven in all; the two from today fall outside. That gives a page of ten,
        // then one more.
        from.add(Calendar.DATE, -25);
        to.add(Calendar.DATE, -5);
        MyOrdersTest.pick(activity, R.id.rlFromDate, from);
        MyOrdersTest.pick(activity, R.id.rlToDate, to);
        Host.until("first page of the range", () -> rv.getAdapter().getItemCount() == 10);
        rv.scrollBy(0, 5000);
        Host.until("second page of the range", () -> rv.getAdapter().getItemCount() == 11);
    }

    @Test
    public void backOnTheRevenueTheListShowsTheFilterChosenOnly() {
        JsonObject today = history(provider);
        NavController nav = Navigation.findNavController(activity, R.id.mainFragment);
        nav.navigate(R.id.action_global_totalRevenueFragment);
        // Two rows with no filter: the goods order and today's roadside one, with the cancelled
        // order left out.
        rows(R.id.rv_revenue, R.id.tv_number, 2);
        ((Spinner) activity.findViewById(R.id.filterSpinner)).setSelection(1, false); // today
        List<String> todays = List.of("#" + today.get("winch_id").getAsInt());
        assertEquals(todays, rows(R.id.rv_revenue, R.id.tv_number, 1));

        // back from the ratings, the filter bar still shows today, and the list its order alone
        nav.navigate(R.id.action_global_userRatingFragment);
        Host.idle();
        nav.popBackStack();
        Host.until("revenue again", () -> nav.getCurrentDestination().getId() == R.id.totalRevenueFragment);
        // The spinner comes back on position 1, today, rather than on its default.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.filterSpinner)).getSelectedItemPosition());
        // Waits until the view with id bar is no longer visible, so the rows are read only after
        // the requests made on return have been answered.
        Host.until("requests answered", () -> activity.findViewById(R.id.bar).getVisibility() != View.VISIBLE);
        // The list still holds today's order alone, not the two rows of the unfiltered list.
        assertEquals(todays, rows(R.id.rv_revenue, R.id.tv_number, 1));
    }

    @Test
    public void ratingsShowWhatCustomersGaveAndLoadTheNextPageOnScroll() {
        long now = System.currentTimeMillis() / 1000;
        // Twelve orders, i hours old, so Customer 1 is the newest. Each gets a customer rating of
        // i % 5 + 1 (i = 1 gives 2, i = 4 gives 5, i = 5 gives 1) and the comment "Comment i".
        for (int i = 1; i <= 12; i++) {
            JsonObject order = ended(provider, roadside("Customer " + i, now - i * 3600));
            TripRoutes.rateProvider(Host.backend(), order.get("id").getAsInt(), i % 5 + 1, "Comment " + i);
        }
        // Ended most recently but never rated by its customer, so it must not be listed, and row 0
        // stays Customer 1.
        ended(provider, roadside("Not rating", now));
        Navigation.findNavController(activity, R.id.mainFragment).navigate(R.id.action_global_userRatingFragment);

        Host.until("first page", () -> {
            RecyclerView rv = activity.findViewById(R.id.rv_rating);
            return rv != null && rv.getAdapter().getItemCount() == 10;
        });
        RecyclerView rv = activity.findViewById(R.id.rv_rating);
        Host.until("first row", () -> rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Customer 1", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_username)).getText().toString());
        // Customer 1's rating: 1 % 5 + 1 = 2.
        assertEquals(2f, ((RatingBar) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ratingBar)).getRating(), 0.01);

        // Scrolling past the first ten rows loads the second page, which holds the two oldest
        // ratings.
        rv.scrollBy(0, 5000); // to the end of the first page
        Host.until("second page", () -> rv.getAdapter().getItemCount() == 12);
        rv.scrollToPosition(11);
        Host.until("last row", () -> rv.findViewHolderForAdapterPosition(11) != null);
        // Row 11 is Customer 12, the oldest rated order, with its comment.
        assertEquals("Comment 12", ((TextView) rv.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.tv_comment)).getText().toString());
    }
}
