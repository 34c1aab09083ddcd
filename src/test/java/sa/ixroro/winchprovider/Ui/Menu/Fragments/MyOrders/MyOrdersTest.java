/*
 * Drives the provider's order history screen with Robolectric against the Backend that Host
 * serves. setUp signs a provider in, seeds its history through StatsTest.history and caches the
 * configs before MainActivity is built, so the screen's first requests find data. The test adds
 * more finished and cancelled orders and opens the history from the drawer. It then checks paging
 * in both tabs, narrows them with the period spinner and the date-range sheet, and follows a
 * finished row to its bill. The helpers find a tab's RecyclerView by fragment class and read the
 * customer names in its bound rows, and Host.until polls them.
 */
package sa.ixroro.winchprovider.Ui.Menu.Fragments.MyOrders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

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
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Profile.StatsTest;
import sa.ixroro.winchprovider.Utils.DateRangePickerBottomSheet;

/** Order history: previous and cancelled tabs, period and date-range filters, of the orders the provider ran or cancelled. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
    private MainActivity activity;
    private Backend.Account provider;

    @Before
    public void setUp() {
        provider = Host.signedIn("providers");
        StatsTest.history(provider);
        // the configs the splash caches (the bill shows the VAT number)
        SharedPreferenceManager.getInstance().storeConfigs(ApplicationProvider.getApplicationContext(), Host.backend().catalogue("configs").toString());
        // The activity is built last, after the account, its history and the cached configs exist,
        // so the screens it opens can load them on their first requests.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits until a tab lists these customer names (the answer to the last filter has come). */
    private void tab(Class<? extends Fragment> page, List<String> names) {
        // Polls until the names match exactly and in order. While any row is unbound, shown
        // returns null, which never equals a list, so the wait continues.
        Host.until(names + " in " + page.getSimpleName(), () -> names.equals(shown(page)));
    }

    private RecyclerView list(Class<? extends Fragment> page) {
        // Both tabs can be attached at once. The first fragment of the requested class that has a
        // view wins, and null means that tab has no view yet.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (page.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.rv_my_orders);
        return null;
    }

    private List<String> shown(Class<? extends Fragment> page) {
        RecyclerView rv = list(page);
        if (rv == null) return null;
        List<String> names = new ArrayList<>();
        // Walks every adapter position, not only the visible ones.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            // Gives up with null rather than a partial list when a position has no bound holder,
            // so callers compare only complete lists.
            if (h == null) return null;
            names.add(((TextView) h.itemView.findViewById(R.id.tv_user_name)).getText().toString());
        }
        return names;
    }

    /** Picks one end of the from .. to range of the screen's date filter. */
    public static void pick(FragmentActivity activity, int viewId, Calendar day) {
        // The click opens the DateRangePickerBottomSheet. After the main looper idles, the sheet
        // is looked up by its tag.
        activity.findViewById(viewId).performClick();
        Host.idle();
        DateRangePickerBottomSheet sheet = (DateRangePickerBottomSheet) activity.getSupportFragmentManager()
                .findFragmentByTag("DateRangePickerBottomSheet");
        DatePicker picker = sheet.requireView().findViewById(R.id.date_picker);
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the three fields pass
        // through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ((Button) sheet.requireView().findViewById(R.id.btn_done)).performClick();
        Host.idle();
    }

    @Test
    public void historyListsPreviousAndCancelledOrdersAndFiltersByPeriod() {
        // two days ago: nine more finished and ten more cancelled, so each tab has a second page
        long twoDaysAgo = System.currentTimeMillis() / 1000 - 2 * 24 * 3600;
        // For i = 1..10 this adds nine finished orders (i < 10) and ten cancelled ones, each i
        // seconds before twoDaysAgo. Together with the seeded history, each tab then fills a first
        // page of 10 rows and needs an 11th on the next page.
        for (int i = 1; i <= 10; i++) {
            if (i < 10) StatsTest.ended(provider, StatsTest.roadside("Finished " + i, twoDaysAgo - i));
            int id = TripRoutes.newOrder(Host.backend(), StatsTest.roadside("Cancelled " + i, twoDaysAgo - i)).get("id").getAsInt();
            // The order is accepted by this provider before it is cancelled, so the cancellation
            // is this provider's. The reason is sent form-encoded.
            Host.post(provider, "providers/orders/" + id + "/accept", "");
            Host.post(provider, "providers/orders/" + id + "/cancel", "cancel_reason=Flat+tyre");
        }
        activity.findViewById(R.id.ll_my_orders).performClick();
        // no filter chosen: each tab's next page as it is scrolled to its end
        for (Class<? extends Fragment> page : List.of(OrderListPrevFragment.class, OrderListCancelledFragment.class)) {
            Host.until("first page of " + page.getSimpleName(), () -> list(page) != null && list(page).getAdapter().getItemCount() == 10);
            // A 5000-pixel scroll reaches the end of the list, which makes the tab request its
            // next page. The count then grows from 10 to 11.
            list(page).scrollBy(0, 5000);
            Host.until("second page of " + page.getSimpleName(), () -> list(page).getAdapter().getItemCount() == 11);
        }

        Spinner period = activity.findViewById(R.id.filterSpinner);
        period.setSelection(1); // today
        // With the filter set to today, each tab keeps only one row from the seeded history,
        // because every order added above is two days old.
        tab(OrderListPrevFragment.class, List.of("Nora"));
        tab(OrderListCancelledFragment.class, List.of("Layla"));

        period.setSelection(4); // from .. to
        Host.idle();
        // Choosing the custom range shows the from/to row whose two fields pick clicks.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fromToContainer).getVisibility());
        // The range runs from 25 days back to 10 days back. It excludes today's orders and the
        // ones added two days ago.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -25);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DATE, -10);
        pick(activity, R.id.rlFromDate, from);
        pick(activity, R.id.rlToDate, to);
        tab(OrderListPrevFragment.class, List.of("Omar"));
        tab(OrderListCancelledFragment.class, List.of());
        // The recorded requests include the provider orders call, so the filter went to the
        // Backend.
        assertTrue(Host.backend().requests().contains("GET providers/orders"));

        // the finished order's row opens its bill
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof OrderListPrevFragment)
                ((RecyclerView) f.requireView().findViewById(R.id.rv_my_orders)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits for the navigation to reach the bill. The amount it then shows is (120 + 2535.3) ×
        // 1.15 = 2655.30 × 1.15 = 3053.595, which displays with two decimals as 3053.60.
        Host.until("the bill", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.travelReportFragment);
        // Omar's: 120 + 3 x 845.1 km, with 15% VAT
        Host.until("Omar's bill", () -> ((TextView) activity.findViewById(R.id.tv_amount)).getText().toString().equals("3053.60"));
    }
}
