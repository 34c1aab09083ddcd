/*
 * Walks an owner through adding a provider by phone. An empty phone is refused, and a valid one is
 * confirmed and leads to a four-box code screen. A wrong code shows the server's error and leaves
 * the provider unlinked, and the code the backend sent links it. The provider is created with no
 * owner, so owner_id appears only after the right code. Last, the test listens on the provider's
 * Realtime Database node until its status reads offline, showing the joined provider was written
 * for the map.
 */
package sa.ixroro.winchprovider.Owner.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import backend.OwnerRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;

/** Adding a provider by phone and the code the provider received. */
@RunWith(RobolectricTestRunner.class)
public class OwnerAddProviderTest {

    /**
     * Puts one character of the code into each of the four boxes in order, then presses continue;
     * a code shorter than four characters makes substring throw.
     */
    private static void typeCode(View screen, String code) {
        int[] boxes = {R.id.editTextone, R.id.editTexttwo, R.id.editTextthree, R.id.editTextfour};
        for (int i = 0; i < 4; i++) ((EditText) screen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        screen.findViewById(R.id.btn_continue).performClick();
    }

    @Test
    public void aProviderJoinsOnlyWithTheCodeItReceived() {
        Backend.Account owner = Host.signedIn("owners");
        Backend.Account provider = OwnerHomeTest.provider(null, "522000001", 0);
        MainActivity activity = OwnerHomeTest.launch();
        activity.findViewById(R.id.ll_add_provider_owner).performClick();
        Host.until("add provider", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.ownerAddProviderFragment);
        View add = Host.current(activity, R.id.mainFragment).getView();
        EditText phone = add.findViewById(R.id.et_phone);

        // With the phone field empty, pressing add only sets the field's error, so no dialog is
        // read here.
        add.findViewById(R.id.btn_add).performClick();
        assertEquals(activity.getString(R.string.valid_phone), phone.getError().toString());

        // The number is typed with a leading zero, yet the sent code is looked up under country
        // code 966 and the number without the zero, so the app is expected to drop it.
        phone.setText("0522000001");
        add.findViewById(R.id.btn_add).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_yes).performClick();
        Host.until("code screen", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.receiveCodeFragment);
        String code = OwnerRoutes.sentCode(Host.backend(), owner, "966", "522000001");
        assertNotNull(code);

        View codeScreen = Host.current(activity, R.id.mainFragment).getView();
        codeScreen.findViewById(R.id.btn_continue).performClick();
        assertEquals(activity.getString(R.string.please_enter_code), ShadowToast.getTextOfLatestToast());
        // Picks a code that cannot match: 1111 when the sent code is 0000, otherwise 0000.
        typeCode(codeScreen, code.equals("0000") ? "1111" : "0000");
        // the confirm dialog, dismissed, stays the latest one until the server's answer is shown
        Host.until("wrong code message", () -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("The code is not correct.", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        // A refused code must leave the provider with no owner.
        assertFalse(provider.data.has("owner_id"));
        error.dismiss();

        typeCode(codeScreen, code);
        Host.until("back on add provider", () -> Host.destination(activity, R.id.mainFragment).getId() == R.id.ownerAddProviderFragment);
        // The right code links the provider to this owner and returns to the add-provider screen.
        assertEquals(owner.id, provider.data.get("owner_id").getAsInt());

        // The AtomicReference hands each value the listener receives to the waiting lambda below,
        // which passes once the status child reads offline.
        AtomicReference<Object> status = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference("providers").child("provider-" + provider.id).child("status")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        status.set(snapshot.getValue());
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        Host.until("provider on the map data", () -> "offline".equals(status.get()));
    }
}
