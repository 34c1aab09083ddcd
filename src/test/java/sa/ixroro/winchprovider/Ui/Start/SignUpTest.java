/*
 * Robolectric tests of registration through StartActivity: signing in with a number the backend
 * has no account for leads into the provider or owner registration screens. The helpers feed the
 * screens what outside activities would hand back. A JPEG written to the cache is returned as the
 * gallery's pick result. CropImageActivity is built from the app's own crop intent, and its result
 * is passed back. Lists and search sheets are read by forcing a measure and layout until a row
 * binds. After the last step, the tests read the account the backend stored, its fields and its
 * uploads, and check that nothing is stored on the device before approval. The sign-in and wait
 * helpers come from SignInTest.
 */
package sa.ixroro.winchprovider.Ui.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import backend.AuthRoutes;
import backend.Backend;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.weigan.loopview.LoopView;

import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.MyServices.MyServicesTest;
import sa.ixroro.winchprovider.Ui.Start.Activity.StartActivity;

/** Provider registration (its services found once approved) and owner registration, reached by signing in with a new number. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private Context context;
    private StartActivity activity;

    @Before
    public void setUp() {
        context = Host.freshDevice();
        SharedPreferenceManager.getInstance().setFirstTime(context, false);
        // Granted on the application before the activity is built, so the storage and camera
        // checks made by the picture steps already pass.
        shadowOf((Application) context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // setUp's activity; a test may replace it with one built after changing the language.
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        SignInTest.waitFor(activity, R.id.skipFragment);
    }

    /**
     * For a number with no account, the typed code leads into registration instead of to
     * MainActivity.
     */
    private void signInAsNew(int skipButton, String type, String mobile) {
        SignInTest.requestCode(activity, skipButton, mobile);
        SignInTest.typeCode(activity, AuthRoutes.lastCode(Host.backend(), type, "966", mobile));
    }

    private void waitFor(int destination) {
        SignInTest.waitFor(activity, destination);
    }

    /** A small picture in the app's cache, as a gallery would hand it over. */
    private Uri picture(String name) throws Exception {
        // A 64 × 48 all-blue bitmap, saved as a JPEG at quality 90 and returned as a file Uri.
        File file = new File(context.getCacheDir(), name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** Opens the picture dialog through the view, picks from the gallery and hands it the picture. */
    private void pickFromGallery(int opener, String name) throws Exception {
        activity.findViewById(opener).performClick();
        Host.idle();
        // Once the click has been handled, the picture chooser is the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.gallery).performClick();
        Host.idle();
        // Reading the intent consumes it, so pickAndCrop then finds the crop intent the app starts
        // after this result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back RESULT_OK with the picture's Uri as the data, the way a gallery would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(name)));
        Host.idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private View row(int list, int position) {
        return row((RecyclerView) activity.findViewById(list), position);
    }

    /** The row at that position, once the list has it (lists fill from the server). */
    private static View row(RecyclerView rv, int position) {
        Host.until("row " + position, () -> {
            // On each poll the list is measured and laid out at 1000 px wide and at most 4000 px
            // high, which binds the rows that fit. A row below that height would never bind, and
            // the wait would not end.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            rv.layout(0, 0, 1000, 4000);
            return rv.findViewHolderForAdapterPosition(position) != null;
        });
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks from the gallery like pickFromGallery, then lets the cropper run on the picture. */
    private void pickAndCrop(int opener, String name) throws Exception {
        pickFromGallery(opener, name);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Built with the app's own crop intent. The assert shows that it finishes during setup,
        // having already set its result.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        assertTrue(cropper.isFinishing());
        // Its result code and intent go back to the registering screen as the crop's answer.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Host.idle();
    }

    /** Opens a search sheet with the view and picks its first row. */
    private void pickFirstInSheet(int opener) {
        activity.findViewById(opener).performClick();
        Host.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's rows come from the server, so its first row is awaited before the click.
        row((RecyclerView) sheet.findViewById(R.id.rv_list), 0).performClick();
        Host.idle();
    }

    /**
     * A new provider's three steps with the stand-in's first choices and a plate of the letters B A
     * J and its first digits; its service the first car service, or the last two roadside ones.
     */
    private Backend.Account registerProvider(String mobile, boolean roadside) throws Exception {
        signInAsNew(R.id.btn_sign_in, "providers", mobile);
        waitFor(R.id.chooseServiceFragment);

        if (roadside) {
            // the last main service leads to its own list, where two are chosen
            row(R.id.rvServices, 4).findViewById(R.id.title).performClick();
            waitFor(R.id.roadsideChooseServiceFragment);
            row(R.id.rvServices, 1).performClick();
            row(R.id.rvServices, 2).performClick();
        } else {
            // a car service: open the first main service and choose its first sub-service
            View service = row(R.id.rvServices, 0);
            // Opening the service shows its sub-services in a nested list.
            service.findViewById(R.id.title).performClick();
            Host.idle();
            // The row is looked up again after the click and idle, since expanding it may have
            // rebound the list. The first row of its nested list is the sub-service chosen.
            row((RecyclerView) row(R.id.rvServices, 0).findViewById(R.id.rv_sub_services), 0).performClick();
        }
        activity.findViewById(R.id.btn_continue).performClick();
        waitFor(R.id.signUpPersonalFragment);

        // The avatar goes through the cropper; the document pictures below come from the gallery
        // alone.
        pickAndCrop(R.id.fl_img, "me");
        type(R.id.et_first_name, "Khalid");
        type(R.id.et_last_name, "Alotaibi");
        pickFirstInSheet(R.id.rl_nationality);
        pickFirstInSheet(R.id.rl_city);
        type(R.id.et_id_number, "1098765432");
        // Continuing before an identity picture is picked is refused with a toast, checked next;
        // the two document pictures are added after that.
        activity.findViewById(R.id.btn_continue).performClick();
        Host.idle();
        assertEquals(activity.getString(R.string.please_select_identity), ShadowToast.getTextOfLatestToast());
        pickFromGallery(R.id.rl_identity, "id");
        pickFromGallery(R.id.rl_driving_license, "licence");
        activity.findViewById(R.id.btn_continue).performClick();
        waitFor(R.id.signUpCarFragment);

        pickFirstInSheet(R.id.rl_car_company);
        pickFirstInSheet(R.id.rl_year);
        // Opens the plate dialog, whose first and third wheels are set directly before Add; the
        // tests expect BAJ0000 to be sent as the plate.
        activity.findViewById(R.id.tv_plate_number).performClick();
        Host.idle();
        Dialog plate = ShadowDialog.getLatestDialog();
        ((LoopView) plate.findViewById(R.id.first)).setInitPosition(1);
        ((LoopView) plate.findViewById(R.id.third)).setInitPosition(2);
        plate.findViewById(R.id.btn_add).performClick();
        Host.idle();
        pickFromGallery(R.id.rl_front, "front");
        pickFromGallery(R.id.rl_back, "back");
        pickFromGallery(R.id.rl_insurance, "insurance");
        pickFromGallery(R.id.rl_car_license, "car_licence");
        activity.findViewById(R.id.btn_sign_up).performClick();
        waitFor(R.id.signUpDoneFragment);
        // The new account, looked up by its number as the backend stored it.
        return Host.backend().accountByPhone("providers", "966", mobile);
    }

    @Test
    public void aNewProviderRegistersServicesPersonalDetailsAndVehicleAndFindsItsServicesOnceApproved() throws Exception {
        // true selects the roadside path.
        Backend.Account provider = registerProvider("544000001", true);
        assertEquals("Khalid Alotaibi", provider.data.get("name").getAsString());
        assertEquals("SA", provider.data.getAsJsonObject("driver").getAsJsonObject("nationality").get("code").getAsString());
        // City and nationality come from the first row of their sheets.
        assertEquals("1", provider.data.getAsJsonObject("driver").getAsJsonObject("city").get("id").getAsString());
        assertEquals("BAJ0000", provider.data.getAsJsonObject("vehicle").get("plate_number").getAsString());
        assertEquals("Toyota", provider.data.getAsJsonObject("vehicle").getAsJsonObject("company").get("name").getAsString());
        // Seven uploads: the avatar, the driver's two documents and the vehicle's four pictures.
        assertEquals(java.util.Set.of("avatar", "driver[proof_img]", "driver[license_img]", "vehicle[front_img]",
                "vehicle[back_img]", "vehicle[insurance_img]", "vehicle[license_img]"),
                AuthRoutes.uploads(Host.backend(), provider).keySet());
        // A registered but unapproved provider leaves no user stored.
        assertNull(SharedPreferenceManager.getInstance().getUser(context));

        // approved by the staff, it signs in and finds the services it chose
        provider.data.addProperty("is_verified", 1);
        activity.findViewById(R.id.btn_done).performClick();
        waitFor(R.id.skipFragment);
        // The same helper signs in again; the number is now registered and approved, so this time
        // StartActivity finishes.
        signInAsNew(R.id.btn_sign_in, "providers", "544000001");
        Host.until("signed in", activity::isFinishing);
        // MainActivity is built from the intent StartActivity started, so it receives the extras
        // the app put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Checks for null first, since the nav host may have no destination yet while the activity
        // settles.
        Host.until("dashboard", () -> Host.destination(main, R.id.mainFragment) != null
                && Host.destination(main, R.id.mainFragment).getId() == R.id.profileFragment);
        main.findViewById(R.id.ll_my_services).performClick();
        // A roadside provider's services open on the roadside services screen.
        MyServicesTest.waitFor(main, R.id.myServicesRoadsideFragment);
        List<View> services = MyServicesTest.rows(main, R.id.rvServices, 3);
        // Service rows 1 and 2, the ones chosen during registration, are ticked; row 0 is not.
        assertEquals(List.of(false, true, true), List.of(MyServicesTest.checked(services.get(0), R.id.checkBox),
                MyServicesTest.checked(services.get(1), R.id.checkBox), MyServicesTest.checked(services.get(2), R.id.checkBox)));
    }

    @Test
    public void underHindiTheVehicleStepSendsItsPlate() throws Exception {
        // The language is stored and marked as selected, then the activity is rebuilt so it starts
        // under Hindi, replacing setUp's activity.
        SharedPreferenceManager.getInstance().storeLanguageBE(context, "hi");
        SharedPreferenceManager.getInstance().setSelectedLang(context, true);
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        SignInTest.waitFor(activity, R.id.skipFragment);
        // false selects the car service path, which ends in the same vehicle step.
        Backend.Account provider = registerProvider("544000002", false);
        assertEquals("BAJ0000", provider.data.getAsJsonObject("vehicle").get("plate_number").getAsString());
    }

    @Test
    public void aNewOwnerRegistersTheCompanyWithItsDocumentAndCities() throws Exception {
        // The winch-owner button signs in as an owner.
        signInAsNew(R.id.btn_winch_owner, "owners", "533000001");
        waitFor(R.id.signUpOwnerFragment);

        ((Spinner) activity.findViewById(R.id.accountTypeSpinner)).setSelection(0);  // large transport
        // Lets the spinner's selection update which fields the form shows.
        Host.idle();
        type(R.id.etCommercialNo, "1010101010");
        type(R.id.etCompanyName, "Najd Transport");
        type(R.id.etEmail, "office@najd.example");
        ((CheckBox) activity.findViewById(R.id.checkBox_vat_reg)).setChecked(true);
        type(R.id.et_tax_no, "300000000000003");

        // without the service cities the app says so and sends nothing
        activity.findViewById(R.id.btn_sign_up).performClick();
        Host.idle();
        assertEquals(context.getString(R.string.upload_image_commerical), ShadowToast.getTextOfLatestToast());
        pickFromGallery(R.id.selectDoc, "register");
        activity.findViewById(R.id.btn_sign_up).performClick();
        Host.idle();
        assertEquals(context.getString(R.string.please_select_service_cities), ShadowToast.getTextOfLatestToast());
        // nor with the cities screen left by Done with no city ticked
        activity.findViewById(R.id.serviceCities).performClick();
        waitFor(R.id.serviceCitiesOwnerFragment);
        // Waits for the first country row, so Done is pressed after the list has loaded.
        row(R.id.rv_country_cities, 0);
        activity.findViewById(R.id.btn_done).performClick();
        waitFor(R.id.signUpOwnerFragment);
        // The next expected toast has the same text as the last one, so the toast log is cleared
        // to prove that a new toast is shown.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_sign_up).performClick();
        Host.idle();
        assertEquals(context.getString(R.string.please_select_service_cities), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.serviceCities).performClick();
        waitFor(R.id.serviceCitiesOwnerFragment);
        ((CheckBox) row(R.id.rv_country_cities, 0).findViewById(R.id.checkBoxAll)).performClick();
        activity.findViewById(R.id.btn_done).performClick();
        waitFor(R.id.signUpOwnerFragment);

        activity.findViewById(R.id.btn_sign_up).performClick();
        waitFor(R.id.signUpDoneFragment);

        Backend.Account owner = Host.backend().accountByPhone("owners", "966", "533000001");
        assertEquals("Najd Transport", owner.data.get("name").getAsString());
        // Spinner position 0 is stored as transport_owner.
        assertEquals("transport_owner", owner.data.get("account_type").getAsString());
        assertEquals("1010101010", owner.data.get("commercial_registration_id").getAsString());
        // The cities are sent as one comma-separated string.
        assertEquals(7, owner.data.get("cities").getAsString().split(",").length);
        assertEquals("300000000000003", owner.data.get("tax_no").getAsString());
        Map<String, Backend.Upload> files = AuthRoutes.uploads(Host.backend(), owner);
        // The document arrives as a non-empty upload.
        assertTrue(files.get("commercial_registration_document").data.length > 0);
        // it awaits approval: no token, nothing stored on the device
        assertNull(SharedPreferenceManager.getInstance().getUser(context));
    }

    @Test
    public void aNewBrokerIsRegisteredOnceWithItsName() {
        signInAsNew(R.id.btn_winch_owner, "owners", "533000002");
        waitFor(R.id.signUpOwnerFragment);
        ((Spinner) activity.findViewById(R.id.accountTypeSpinner)).setSelection(3);  // furniture broker
        // Lets the form switch to the broker's fields.
        Host.idle();
        type(R.id.etFullName, "Saad Alharbi");
        type(R.id.etEmail, "saad@broker.example");
        activity.findViewById(R.id.serviceCities).performClick();
        waitFor(R.id.serviceCitiesOwnerFragment);
        ((CheckBox) row(R.id.rv_country_cities, 0).findViewById(R.id.checkBoxAll)).performClick();
        activity.findViewById(R.id.btn_done).performClick();
        waitFor(R.id.signUpOwnerFragment);
        // Counted before the click, so the check afterwards can prove exactly one request was
        // sent.
        long sent = Host.backend().requests().stream().filter("POST owners/auth/register/update"::equals).count();
        activity.findViewById(R.id.btn_sign_up).performClick();
        waitFor(R.id.signUpDoneFragment);
        // Idled after the done screen is reached, so any further request from a second submit
        // would be counted too.
        Host.idle();

        assertEquals(sent + 1, Host.backend().requests().stream().filter("POST owners/auth/register/update"::equals).count());
        Backend.Account broker = Host.backend().accountByPhone("owners", "966", "533000002");
        assertEquals("Saad Alharbi", broker.data.get("name").getAsString());
        // Spinner position 3 is stored as furniture_broker.
        assertEquals("furniture_broker", broker.data.get("account_type").getAsString());
    }
}
