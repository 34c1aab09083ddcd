package sa.ixroro.winchprovider.Ui.Profile;

import static org.junit.Assert.assertEquals;

import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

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
import backend.HelpRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Menu.Fragments.MyOrders.MyOrdersTest;

/** J21 total revenue with its period filter, J22 ratings received, page by page. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    static final long DAY = 24 * 3600;

    private Backend.Account provider;
    private HelpRoutes help;
    private MainActivity activity;

    @Before
    public void setUp() {
        provider = Host.signedIn("providers");
        help = HelpRoutes.of(Host.backend());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The texts of one view in each row of the list, once it shows that many rows. */
    private List<String> rows(int listId, int textId, int count) {
        Host.until(count + " rows", () -> texts(listId, textId) != null && texts(listId, textId).size() == count);
        return texts(listId, textId);
    }

    private List<String> texts(int listId, int textId) {
        RecyclerView rv = activity.findViewById(listId);
        if (rv == null || rv.getAdapter() == null) return null;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h == null) return out.isEmpty() && rv.getAdapter().getItemCount() > 0 ? null : out;
            out.add(((TextView) h.itemView.findViewById(textId)).getText().toString());
        }
        return out;
    }

    @Test
    public void revenueListsFinishedOrdersWithTheProvidersShareAndFiltersByPeriod() {
        long now = System.currentTimeMillis() / 1000;
        help.addOrder(provider, "completed", now - 20 * DAY, 11, "Omar", 1, 2, 900, 765);
        help.addOrder(provider, "canceled", now - 60, 11, "Layla", 1, 1, 150, 0);
        JsonObject today = help.addOrder(provider, "trip_end", now - 60, 12, "Nora", 1, 1, 200, 170);
        Navigation.findNavController(activity, R.id.mainFragment).navigate(R.id.action_global_totalRevenueFragment);

        assertEquals(List.of("170.0", "765.0"), rows(R.id.rv_revenue, R.id.tv_balance_amount, 2));
        assertEquals(List.of("Inside Riyadh", "Riyadh to Jeddah"), texts(R.id.rv_revenue, R.id.tv_transport_type));

        ((Spinner) activity.findViewById(R.id.filterSpinner)).setSelection(1); // today
        assertEquals(List.of("#" + today.get("winch_id").getAsInt()), rows(R.id.rv_revenue, R.id.tv_number, 1));

        // a date range, and its second page as the list is scrolled
        for (int i = 1; i <= 10; i++) help.addOrder(provider, "completed", now - (10 + i) * DAY, 11, "Customer " + i, 1, 1, 150, 127);
        ((Spinner) activity.findViewById(R.id.filterSpinner)).setSelection(4); // from .. to
        Host.idle();
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.DATE, -25);
        to.add(Calendar.DATE, -5);
        MyOrdersTest.pick(activity, R.id.rlFromDate, from);
        MyOrdersTest.pick(activity, R.id.rlToDate, to);
        RecyclerView rv = activity.findViewById(R.id.rv_revenue);
        Host.until("first page of the range", () -> rv.getAdapter().getItemCount() == 10);
        rv.scrollBy(0, 5000);
        Host.until("second page of the range", () -> rv.getAdapter().getItemCount() == 11);
    }

    @Test
    public void ratingsShowWhatCustomersGaveAndLoadTheNextPageOnScroll() {
        long now = System.currentTimeMillis() / 1000;
        for (int i = 1; i <= 12; i++) {
            JsonObject order = help.addOrder(provider, "completed", now - i * 3600, 11, "Customer " + i, 1, 1, 150, 127);
            help.rateOrder(order.get("id").getAsInt(), i % 5 + 1, "Comment " + i);
        }
        help.addOrder(provider, "completed", now, 11, "Not rating", 1, 1, 150, 127);
        Navigation.findNavController(activity, R.id.mainFragment).navigate(R.id.action_global_userRatingFragment);

        Host.until("first page", () -> {
            RecyclerView rv = activity.findViewById(R.id.rv_rating);
            return rv != null && rv.getAdapter().getItemCount() == 10;
        });
        RecyclerView rv = activity.findViewById(R.id.rv_rating);
        Host.until("first row", () -> rv.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Customer 1", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(2f, ((RatingBar) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ratingBar)).getRating(), 0.01);

        rv.scrollBy(0, 5000); // to the end of the first page
        Host.until("second page", () -> rv.getAdapter().getItemCount() == 12);
        rv.scrollToPosition(11);
        Host.until("last row", () -> rv.findViewHolderForAdapterPosition(11) != null);
        assertEquals("Comment 12", ((TextView) rv.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.tv_comment)).getText().toString());
    }
}
