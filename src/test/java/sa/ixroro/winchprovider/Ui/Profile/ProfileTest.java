/*
 * Drives the provider app from StartActivity to the dashboard (profileFragment inside
 * MainActivity) and checks what it shows and sends: the profile and order counters, the online
 * switch, saving the account page, a photo change request, location reporting and the password
 * change. Each test signs a provider in through Host before calling openMain, and most first
 * change that account's data so the first profile load returns it; afterwards they read the same
 * account data back to see what the app sent. The dashboard's tab 1 holds the statistics and tab 2
 * the account page. sentSince compares the backend's request log against a count taken earlier,
 * and text reads views of whichever fragment mainFragment currently hosts.
 */
package sa.ixroro.winchprovider.Ui.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import androidx.fragment.app.DialogFragment;
import androidx.test.core.app.ApplicationProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AuthRoutes;
import backend.Backend;
import backend.TripRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.LatLngProvider;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest;
import sa.ixroro.winchprovider.Ui.Start.Activity.StartActivity;

/** The provider's dashboard: the stand-in's profile and the counters of its orders, the online / offline switch, the photo change request, the near-by orders; the password change. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** From the app's start with a stored provider to MainActivity on the dashboard. */
    public static MainActivity openMain() {
        // StartActivity, given a stored provider, starts MainActivity and finishes; waiting for
        // isFinishing makes sure the next started intent is there to read.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.until("MainActivity started", start::isFinishing);
        Intent next = shadowOf(start).getNextStartedActivity();
        // MainActivity is built from that captured intent, so whatever StartActivity put in it
        // reaches the dashboard.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The destination is null until the navigation graph is set, so it is checked before its
        // id is read.
        Host.until("dashboard", () -> Host.destination(main, R.id.mainFragment) != null
                && Host.destination(main, R.id.mainFragment).getId() == R.id.profileFragment);
        return main;
    }

    /** Whether the stand-in got this request after the first `seen` ones. */
    static boolean sentSince(int seen, String request) {
        // `seen` is a request count taken earlier and must not exceed the current size, as subList
        // requires.
        List<String> requests = Host.backend().requests();
        // Only requests after the first `seen` are searched: with 10 logged before and 12 now,
        // only the last 2 are checked.
        return requests.subList(seen, requests.size()).contains(request);
    }

    public static String text(MainActivity main, int id) {
        // Looks in the current fragment's view, not the activity, and casts to TextView, so the id
        // must name a TextView in that fragment.
        return ((TextView) Host.current(main, R.id.mainFragment).getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theDashboardShowsTheStandInsProfileAndTheSwitchChangesTheStatusItHolds() throws Exception {
        Backend.Account account = Host.signedIn("providers");
        // Set before openMain so the first profile fetch returns them.
        account.data.addProperty("first_name", "Nasser");
        // The invitation code is built from the account id; the registration below quotes the same
        // string as invited_by, which the invitations counter then counts.
        account.data.addProperty("invitation_code", "NASSER" + account.id);
        MainActivity main = openMain();
        // The expected name joins the first name set above to the last name the account already
        // had.
        Host.until("the stand-in's name", () -> text(main, R.id.tv_name).equals("Nasser Alharbi"));
        // A fresh provider starts offline.
        assertEquals(main.getString(R.string.not_available), text(main, R.id.tv_status));

        long now = SystemClock.uptimeMillis();
        // The switch is driven by a raw ACTION_DOWN touch at (5, 5) rather than a click; going
        // online opens a confirmation dialog, and only its OK button sends the change.
        main.findViewById(R.id.switch_status).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        Host.until("online", () -> text(main, R.id.tv_status).equals(main.getString(R.string.available_now)));
        // The account's data on the backend now records the provider as online.
        assertEquals(1, account.data.get("is_online").getAsInt());
        // online, it is pushed three orders: it accepts one, rejects one and lets one run out;
        // someone registers with its invitation code
        int[] pushed = new int[3];
        // Three orders are created and their ids kept, one for each outcome.
        for (int i = 0; i < 3; i++) pushed[i] = TripRoutes.newOrder(Host.backend(), null).get("id").getAsInt();
        Host.post(account, "providers/orders/" + pushed[0] + "/accept", "");
        Host.post(account, "providers/orders/" + pushed[1] + "/reject", "");
        Host.backend().createAccount("providers", FurnitureOrdersTest.fields("{\"invited_by\":\"NASSER" + account.id + "\"}"));
        // Waits in real time while still online, so the availability hours checked at the end
        // differ from their zero value.
        Thread.sleep(1500);

        // going offline asks nothing
        main.findViewById(R.id.switch_status).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Host.until("offline", () -> text(main, R.id.tv_status).equals(main.getString(R.string.not_available)));
        // The second touch needs no confirmation and brings is_online back to 0.
        assertEquals(0, account.data.get("is_online").getAsInt());
        assertEquals("1", text(main, R.id.tv_invitations_value));
        ((TabLayout) Host.current(main, R.id.mainFragment).getView().findViewById(R.id.tab_layout)).getTabAt(1).select();
        Host.idle();
        // One accepted out of three pushed: 1 / 3 = 33.33%.
        assertEquals("33.33%", text(main, R.id.tvAcceptanceRatio));
        assertNotEquals(main.getString(R.string.hr_min_value, "0", "0.0"), text(main, R.id.tvAvailabilityHr));
    }

    @Test
    public void theDashboardCountsTheEndedOrdersTheProvidersShareAndTheCustomersRatings() {
        Backend.Account account = Host.signedIn("providers");
        // StatsTest builds an ended roadside order for this account, and the customer then rates
        // it 4.
        JsonObject rated = StatsTest.ended(account, StatsTest.roadside("Nora", System.currentTimeMillis() / 1000));
        TripRoutes.rateProvider(Host.backend(), rated.get("id").getAsInt(), 4, "Quick");
        MainActivity main = openMain();
        // One ended order, the one just built.
        Host.until("the orders counted", () -> text(main, R.id.tv_order_number_value).equals("1"));
        // 72 of the service's 80
        assertEquals("72.0", text(main, R.id.tv_revenue_amount));
        // Counts ratings, not their value: one rating gives "1".
        assertEquals("1", text(main, R.id.tv_rating_count));
    }

    @Test
    public void aDisabledAccountShowsItsReasonInsteadOfTheSwitch() {
        Backend.Account account = Host.signedIn("providers");
        // With the account disabled, the dashboard shows the backend's reason.
        account.data.addProperty("is_disabled", 1);
        account.data.addProperty("disable_reason", "Your driving licence has expired.");
        MainActivity main = openMain();
        Host.until("the reason", () -> text(main, R.id.tv_reason_disable).equals("Your driving licence has expired."));
        View page = Host.current(main, R.id.mainFragment).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_disable_account).getVisibility());
        // The status switch row is hidden and the disable notice shown in its place.
        assertEquals(View.GONE, page.findViewById(R.id.status).getVisibility());
    }

    @Test
    public void savingTheAccountPageSendsTheProfileAndReopensTheDashboard() {
        Backend.Account account = Host.signedIn("providers");
        MainActivity main = openMain();
        // saved twice: the IBAN typed each time is kept
        for (String iban : new String[]{"SA0380000000608010167519", "SA4420000001234567891234"}) {
            // Saving replaces the dashboard fragment, so the old one is kept each round and the
            // wait compares by identity to see that a new one arrived.
            Fragment before = Host.current(main, R.id.mainFragment);
            ((TabLayout) before.getView().findViewById(R.id.tab_layout)).getTabAt(2).select();
            Host.idle();
            ((EditText) before.getView().findViewById(R.id.et_iban)).setText(iban);
            before.getView().findViewById(R.id.btn_save).performClick();
            Host.until("a new dashboard", () -> Host.current(main, R.id.mainFragment) != before
                    && Host.destination(main, R.id.mainFragment).getId() == R.id.profileFragment);
            // The IBAN is stored inside the account's driver object, and after the second round it
            // holds the second value.
            assertEquals(iban, account.data.getAsJsonObject("driver").get("iban").getAsString());
        }
    }

    @Test
    public void aNewPhotoIsSentForReviewAndTheOldOneStays() throws Exception {
        Backend.Account account = Host.signedIn("providers");
        MainActivity main = openMain();
        Fragment profile = Host.current(main, R.id.mainFragment);
        // the photo can be changed from the account page only
        ((TabLayout) profile.getView().findViewById(R.id.tab_layout)).getTabAt(2).select();
        Host.idle();
        // The photo frame opens a chooser DialogFragment, found through the profile's parent
        // fragment manager.
        profile.getView().findViewById(R.id.fl_img).performClick();
        Host.idle();
        DialogFragment chooser = (DialogFragment) profile.getParentFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        // Choosing the gallery starts an activity for result, which is answered below.
        chooser.getDialog().findViewById(R.id.gallery).performClick();

        // A real 40 x 40 PNG is written to the cache so the app has actual bytes to read from the
        // Uri it is handed.
        File photo = new File(main.getCacheDir(), "new_photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // Robolectric runs no picker, so the result is delivered by hand to the request the app
        // started, with the file's Uri as data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The confirmation shows asynchronously; requiring btn_ok tells it apart from any other
        // dialog that may be the latest.
        Host.until("asked to send it", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        Host.until("the request held", () -> account.data.has("avatar_change_request"));
        // The backend holds a change request with a non-empty upload.
        assertEquals(true, account.data.getAsJsonObject("avatar_change_request").get("size").getAsInt() > 0);
        // The upload goes into the request; the account's avatar field itself is not replaced by
        // it.
        assertEquals("", account.data.get("avatar").getAsString());
    }

    @Test
    public void theDevicesLocationIsStoredAndAsksForTheNearByOrders() {
        Backend.Account me = Host.signedIn("providers");
        // This id names the Firebase node the provider's position is written under.
        me.data.addProperty("firebase_uuid", "provider-" + me.id);
        Application app = ApplicationProvider.getApplicationContext();
        // Location permissions, background included, are granted up front so no runtime prompt
        // stops the flow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        MainActivity main = openMain();
        // Waits until the stored profile carries the id, since the position is written under it.
        Host.until("the profile", () -> ("provider-" + me.id).equals(SharedPreferenceManager.getInstance().getUser(app).getFirebase_uuid()));
        // Taken after the profile load, so sentSince looks only at requests that follow the
        // location fix.
        int seen = Host.backend().requests().size();
        // location switched on in the system's dialog (Play services' settings check can't be had here)
        main.onActivityResult(MainActivity.REQUEST_LOCATION, Activity.RESULT_OK, null);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.7136);
        here.setLongitude(46.6753);
        here.setTime(System.currentTimeMillis());
        // The shadow LocationManager hands this fix to the listeners the app has registered with
        // it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

        // A location fix leads to a request for the count of near-by orders.
        Host.until("the near-by count asked", () -> sentSince(seen, "GET providers/orders/near_by_count"));
        LatLng stored = SharedPreferenceManager.getInstance().getCurrentLocation(app);
        assertEquals(24.7136, stored.latitude, 1e-6);
        assertEquals(46.6753, stored.longitude, 1e-6);
        // and where the owner's map reads the provider's position
        assertEquals(24.7136, Host.read("providers/provider-" + me.id).getValue(LatLngProvider.class).getLat(), 1e-6);
    }

    @Test
    public void thePasswordChangesFromTheCurrentOneAndAWrongCurrentOneIsRefused() {
        Backend.Account account = Host.signedIn("providers");
        // The mobile number is set so the reset requests below, made with this country code and
        // number, reach this account.
        account.data.addProperty("mobile", "577000001");
        // the password set through the reset, as its screens send it
        Host.post(account, "providers/auth/forget_password", "cc=966&mobile=577000001");
        // Reads the reset code the backend issued for this number.
        String code = AuthRoutes.lastCode(Host.backend(), "reset", "966", "577000001");
        // After the reset, the current password is secret77.
        Host.post(account, "providers/auth/reset_password", "cc=966&mobile=577000001&code=" + code + "&password=secret77");
        MainActivity main = openMain();
        // the account page's Password row
        View profile = Host.current(main, R.id.mainFragment).getView();
        ((TabLayout) profile.findViewById(R.id.tab_layout)).getTabAt(2).select();
        Host.idle();
        profile.findViewById(R.id.rl_password).performClick();
        Host.until("the form", () -> Host.destination(main, R.id.mainFragment).getId() == R.id.changePasswordFragment
                && main.findViewById(R.id.et_current_password) != null);
        ((EditText) main.findViewById(R.id.et_current_password)).setText("secret00");
        ((EditText) main.findViewById(R.id.et_password)).setText("newpass1");
        ((EditText) main.findViewById(R.id.et_confirm_password)).setText("newpass1");
        main.findViewById(R.id.btn_save).performClick();
        Host.until("refused", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The current password is not correct.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Dismissed so the form can be used again.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) main.findViewById(R.id.et_current_password)).setText("secret77");
        main.findViewById(R.id.btn_save).performClick();
        // On success the app navigates back to the dashboard and shows a toast.
        Host.until("changed", () -> Host.destination(main, R.id.mainFragment).getId() == R.id.profileFragment);
        assertEquals(main.getString(R.string.change_password_done), ShadowToast.getTextOfLatestToast());
        // the new one is now the current one
        Host.post(account, "providers/profile/password", "password=newpass1&new_password=newpass2");
    }
}
