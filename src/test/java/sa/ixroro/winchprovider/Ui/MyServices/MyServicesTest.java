/*
 * Tests the provider's services screens: the roadside or additional services list, the
 * refrigerated types and the goods workers question. It also supplies public helpers to other
 * tests. signedIn merges JSON fields into the Backend account and the stored user so both describe
 * the same kind of provider. openDashboard starts MainActivity and waits until the profile fetched
 * from the Backend is shown. waitFor, row and rows poll navigation and lists until they are ready,
 * and goOnline and goOnlineRefused drive the dashboard switch and its dialogs. Each test saves a
 * choice, checks the account data or ServiceRoutes on the Backend, and reopens the screen to see
 * the choice again.
 */
package sa.ixroro.winchprovider.Ui.MyServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend;
import backend.ServiceRoutes;
import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Profile.ProfileTest;

/** Roadside and additional services, refrigerated types, the goods answer. */
@RunWith(RobolectricTestRunner.class)
public class MyServicesTest {

    /** Host.signedIn with these fields in the account and in the stored user. */
    public static Backend.Account signedIn(String type, String fields) {
        // Fields are added to the account after Host.signedIn, so a field with an existing key
        // replaces that key.
        Backend.Account account = Host.signedIn(type);
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(fields).getAsJsonObject().entrySet())
            account.data.add(e.getKey(), e.getValue());
        Context context = ApplicationProvider.getApplicationContext();
        // The stored user is rebuilt from the whole account data, keeping the token Host.signedIn
        // stored, so the app starts with the same fields the Backend holds.
        JsonObject user = account.data.deepCopy();
        user.addProperty("token", SharedPreferenceManager.getInstance().getUser(context).getToken());
        SharedPreferenceManager.getInstance().storeUser(context, GsonWrapper.fromJson(user.toString(), User.class));
        return account;
    }

    /** MainActivity on the dashboard once the dashboard has shown the stand-in's profile. */
    public static MainActivity openDashboard(Backend.Account account) {
        // Sets a marker first name on the Backend account. The wait below passes only once the
        // dashboard shows a fetched profile rather than the stored user.
        account.data.addProperty("first_name", "Loaded");
        MainActivity main = ProfileTest.openMain();
        Host.until("the profile", () -> ProfileTest.text(main, R.id.tv_name).startsWith("Loaded"));
        return main;
    }

    public static View screen(MainActivity main) {
        return Host.current(main, sa.ixroro.winchprovider.R.id.mainFragment).getView();
    }

    public static void waitFor(MainActivity main, int destination) {
        // Waits for both the destination and a created fragment view, because screen() reads that
        // view straight afterwards.
        Host.until(main.getResources().getResourceEntryName(destination), () -> Host.destination(main, R.id.mainFragment).getId() == destination
                && Host.current(main, R.id.mainFragment) != null && Host.current(main, R.id.mainFragment).getView() != null);
    }

    /** The rows of a list on the screen once it holds n of them (all shown at once). */
    public static List<View> rows(MainActivity main, int list, int n) {
        List<View> out = new ArrayList<>();
        // Each row is fetched by scrolling to it, so lists taller than the screen still yield
        // every row.
        for (int i = 0; i < n; i++) out.add(row(main, list, n, i));
        return out;
    }

    /** Row i of a list on the screen once it holds n rows, scrolled into view. */
    public static View row(MainActivity main, int list, int n, int i) {
        Host.until(n + " rows", () -> {
            RecyclerView rv = screen(main).findViewById(list);
            // The adapter count must equal n exactly, and at least one child must be laid out.
            return rv.getAdapter().getItemCount() == n && rv.getChildCount() > 0;
        });
        RecyclerView rv = screen(main).findViewById(list);
        // scrollToPosition only takes effect on the next layout, so the holder is polled rather
        // than read at once.
        rv.scrollToPosition(i);
        Host.until("row " + i, () -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    public static boolean checked(View row, int box) {
        return ((CheckBox) row.findViewById(box)).isChecked();
    }

    /** The dashboard's switch, confirmed in its dialog. */
    public static void goOnline(MainActivity main) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is dispatched. That press is what opens the confirmation whose OK is
        // clicked.
        main.findViewById(R.id.switch_status).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    /** Going online refused: the dialog that sends the provider to add what is missing. */
    public static Dialog goOnlineRefused(MainActivity main) {
        goOnline(main);
        // The confirmation stays the latest dialog until the Backend's answer opens another, and
        // that newer dialog is returned.
        Dialog confirm = ShadowDialog.getLatestDialog();
        Host.until("the stand-in's refusal", () -> ShadowDialog.getLatestDialog() != confirm);
        return ShadowDialog.getLatestDialog();
    }

    private static List<Integer> categories(Backend.Account account) {
        List<Integer> ids = new ArrayList<>();
        // Reads the ids in the account's categories array, the Backend's copy after a save.
        for (JsonElement e : account.data.getAsJsonArray("categories")) ids.add(e.getAsJsonObject().get("id").getAsInt());
        return ids;
    }

    @Test
    public void roadsideProviderChoosesItsServicesFromTheDrawerAndSeesThemAgain() {
        Backend.Account account = signedIn("providers", "{\"is_roadside_assistance_provider\":1}");
        MainActivity main = openDashboard(account);
        main.findViewById(R.id.ll_my_services).performClick();
        waitFor(main, R.id.myServicesRoadsideFragment);
        List<View> rows = rows(main, R.id.rvServices, 3);
        // Counts requests from here, so the check below sees only what the saves sent.
        int before = Host.backend().requests().size();
        screen(main).findViewById(R.id.btnSave).performClick();
        // Saving with nothing ticked is refused with a toast.
        assertEquals(main.getString(R.string.at_least_one_service), ShadowToast.getTextOfLatestToast());

        // Ticking the second row and saving stores exactly one category and sends one profile
        // update.
        rows.get(1).performClick();
        screen(main).findViewById(R.id.btnSave).performClick();
        waitFor(main, R.id.profileFragment);
        assertEquals(List.of(92), categories(account));
        assertEquals(1, Host.backend().requests().subList(before, Host.backend().requests().size())
                .stream().filter(r -> r.equals("POST providers/profile/update")).count());

        main.findViewById(R.id.ll_my_services).performClick();
        waitFor(main, R.id.myServicesRoadsideFragment);
        // The reopened screen reads the saved choice back: only the second row is ticked.
        rows = rows(main, R.id.rvServices, 3);
        assertFalse(checked(rows.get(0), R.id.checkBox));
        assertTrue(checked(rows.get(1), R.id.checkBox));
    }

    @Test
    public void carTransportProviderKeepsAdditionalServicesAndMayClearThem() {
        // Without the roadside flag, the same screen saves additional categories.
        // has_additional_categories is 1 after one is saved and 0 after all are cleared.
        Backend.Account account = signedIn("providers", "{}");
        MainActivity main = openDashboard(account);
        main.findViewById(R.id.ll_my_services).performClick();
        waitFor(main, R.id.myServicesRoadsideFragment);
        rows(main, R.id.rvServices, 3).get(0).performClick();
        screen(main).findViewById(R.id.btnSave).performClick();
        waitFor(main, R.id.profileFragment);
        assertEquals(Set.of(91), ServiceRoutes.additionalCategories(Host.backend(), account));
        assertEquals(1, account.data.get("has_additional_categories").getAsInt());

        main.findViewById(R.id.ll_my_services).performClick();
        waitFor(main, R.id.myServicesRoadsideFragment);
        View first = rows(main, R.id.rvServices, 3).get(0);
        assertTrue(checked(first, R.id.checkBox));
        // Clicking the ticked row unticks it, so this save clears the additional services.
        first.performClick();
        screen(main).findViewById(R.id.btnSave).performClick();
        waitFor(main, R.id.profileFragment);
        assertEquals(Set.of(), ServiceRoutes.additionalCategories(Host.backend(), account));
        assertEquals(0, account.data.get("has_additional_categories").getAsInt());
    }

    @Test
    public void refrigeratedProviderWithoutTypesIsSentToChooseThemBeforeGoingOnline() {
        Backend.Account account = signedIn("providers", "{\"first_parent\":4}");
        MainActivity main = openDashboard(account);
        // The refusal's OK leads to the refrigerator screen, and is_online stays 0.
        goOnlineRefused(main).findViewById(R.id.btn_ok).performClick();
        waitFor(main, R.id.myServicesRefrigeratorFragment);
        assertEquals(0, account.data.get("is_online").getAsInt());
        // The data block becomes visible once the screen has loaded the provider's types.
        Host.until("loaded", () -> screen(main).findViewById(R.id.data).getVisibility() == View.VISIBLE);
        assertFalse(((CheckBox) screen(main).findViewById(R.id.checkBoxRefrigerated)).isChecked());

        screen(main).findViewById(R.id.refrigerated).performClick();
        waitFor(main, R.id.refrigeratedListFragment);
        // Ticking the second of three types and pressing Done saves exactly one refrigerator type.
        rows(main, R.id.rvTypeList, 3).get(1).performClick();
        screen(main).findViewById(R.id.btn_done).performClick();
        waitFor(main, R.id.myServicesRefrigeratorFragment);
        assertEquals(Set.of(2), ServiceRoutes.refrigeratorTypes(Host.backend(), account));
        // Back on the services screen, the refrigerated box is ticked and the frozen box is not.
        Host.until("refrigerated ticked", () -> ((CheckBox) screen(main).findViewById(R.id.checkBoxRefrigerated)).isChecked());
        assertFalse(((CheckBox) screen(main).findViewById(R.id.checkBoxFrozen)).isChecked());

        screen(main).findViewById(R.id.refrigerated).performClick();
        waitFor(main, R.id.refrigeratedListFragment);
        assertTrue(checked(rows(main, R.id.rvTypeList, 3).get(1), R.id.checkBoxSelect));
        screen(main).findViewById(R.id.ic_term).performClick();
        waitFor(main, R.id.refrigeratorTermFragment);
        // The terms screen counts as loaded once its text view is no longer empty.
        Host.until("the instructions", () -> !((TextView) screen(main).findViewById(R.id.tv_date)).getText().toString().isEmpty());
    }

    @Test
    public void goodsProviderAnswersTheWorkersQuestionAndSeesItsAnswerAgain() {
        Backend.Account account = signedIn("providers", "{\"first_parent\":2}");
        MainActivity main = openDashboard(account);
        // the drawer hides this row for goods providers; its click is what opens the screen
        assertEquals(View.GONE, main.findViewById(R.id.ll_my_services).getVisibility());
        main.findViewById(R.id.ll_my_services).performClick();
        waitFor(main, R.id.myServicesGoodFragment);
        screen(main).findViewById(R.id.yes).performClick();
        // without a network the save fails: the bar goes and the user is told
        ConnectivityManager cm = ApplicationProvider.getApplicationContext().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network info, the app finds no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen(main).findViewById(R.id.btnSave).performClick();
        Host.idle();
        // The failed save hides the progress bar and shows the no-internet toast.
        assertEquals(View.GONE, screen(main).findViewById(R.id.bar).getVisibility());
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        screen(main).findViewById(R.id.btnSave).performClick();
        waitFor(main, R.id.profileFragment);
        // The save on the restored network stores the yes answer as can_provide_workers 1.
        assertEquals(1, account.data.get("can_provide_workers").getAsInt());
        // the dashboard first stores the profile it held, then the one it reloads
        Host.until("the stored answer", () -> SharedPreferenceManager.getInstance().getUser(main).getCan_provide_workers() == 1);

        main.findViewById(R.id.ll_my_services).performClick();
        waitFor(main, R.id.myServicesGoodFragment);
        // The reopened screen marks yes and hides the no mark.
        assertEquals(View.VISIBLE, screen(main).findViewById(R.id.checkedYes).getVisibility());
        assertEquals(View.GONE, screen(main).findViewById(R.id.checkedNo).getVisibility());
    }
}
