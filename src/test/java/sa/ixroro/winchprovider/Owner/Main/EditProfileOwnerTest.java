/*
 * Signs an owner in and walks from the owner home through the profile editor, the service-city
 * picker and the photo chooser. It checks both the screen and the account the backend holds;
 * reading the account's data directly proves what each save sent. Each screen change is awaited by
 * polling the nav host's current destination.
 */
package sa.ixroro.winchprovider.Owner.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;
import org.robolectric.shadows.ShadowDialog;

/** The owner edits its profile: e-mail, service cities and photo. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileOwnerTest {

    /**
     * RecyclerViews create view holders only during layout, so without this fixed 1080 by 1920
     * measure and layout, findViewHolderForAdapterPosition would give null.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    public void theOwnerChangesItsEmailAndPhoto() throws Exception {
        Backend.Account owner = Host.signedIn("owners");
        MainActivity activity = OwnerHomeTest.launch();
        activity.findViewById(R.id.ll_profile_owner).performClick();
        Host.until("profile", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.edit_profile_owner_fragment);
        View screen = Host.current(activity, R.id.mainFragment).getView();
        Host.until("facility", () -> OwnerHomeTest.text(screen, R.id.tv_facility_name).equals("Fahad Transport Co."));
        // the server's copy, which fills in the form, has come before anything is typed
        EditProfileOwnerViewModel model = new ViewModelProvider(activity).get(EditProfileOwnerViewModel.class);
        Host.until("server copy", () -> model.userData().getValue() != null);
        // Lets the observers fill the form from that copy before the email is read.
        Host.idle();
        EditText email = screen.findViewById(R.id.et_email);
        assertEquals("fahad@example.com", email.getText().toString());

        email.setText("fahad-at-example");
        screen.findViewById(R.id.btn_save).performClick();
        // The refusal shows as a toast, and the next check proves the stored e-mail kept its old
        // value.
        Host.until("refused", () -> "The email must be a valid email address.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("fahad@example.com", owner.data.get("email").getAsString());

        email.setText("office@fahad.example");
        screen.findViewById(R.id.rl_city).performClick();
        Host.until("cities", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.serviceCitiesOwnerFragment);
        View citiesScreen = Host.current(activity, R.id.mainFragment).getView();
        RecyclerView countries = citiesScreen.findViewById(R.id.rv_country_cities);
        // One country row is expected, holding its own nested list of cities.
        Host.until("Saudi cities", () -> countries.getAdapter().getItemCount() == 1);
        layout(countries);
        // The nested list needs its own layout before its rows exist; position 1 is the second
        // city.
        RecyclerView cities = countries.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_cities);
        layout(cities);
        View jeddah = cities.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Jeddah", OwnerHomeTest.text(jeddah, R.id.tv_city_name));
        jeddah.findViewById(R.id.checkBoxCity).performClick();
        citiesScreen.findViewById(R.id.btn_done).performClick();
        Host.until("back on the profile", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.edit_profile_owner_fragment);
        Host.idle();
        View again = Host.current(activity, R.id.mainFragment).getView();
        EditText email2 = again.findViewById(R.id.et_email);
        // the email typed before choosing the cities, and the chosen count, stay
        assertEquals("office@fahad.example", email2.getText().toString());
        // The label counts the checked cities.
        assertEquals("1 cities chosen", OwnerHomeTest.text(again, R.id.tv_city));

        File picture = new File(activity.getCacheDir(), "me.png");
        // A 40 by 40 PNG written to the cache gives the gallery result a readable file.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        again.findViewById(R.id.fl_img).performClick();
        Host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        // The gallery button starts a picker for a result, which the test answers with the file's
        // URI, as if the user had chosen it.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Host.idle();

        again.findViewById(R.id.btn_save).performClick();
        Host.until("saved", () -> activity.getString(R.string.update_profile_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("office@fahad.example", owner.data.get("email").getAsString());
        assertTrue(owner.data.get("avatar").getAsString().endsWith(".png"));
        // The single checked city is sent as "2", a value different from the count of 1 shown on
        // screen.
        assertEquals("2", owner.data.get("cities").getAsString());
        // A successful save returns to the owner home.
        Host.until("back home", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.homeOwnerFragment);
    }
}
