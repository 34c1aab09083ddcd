/*
 * Exercises the provider's help screens in MainActivity against the backend: FAQ, complaints,
 * contact us and terms. Static helpers open a screen through a global navigation action, wait for
 * a list to be fully bound, and feed pictures into the image gallery through the chooser dialog
 * and a faked picker result. Tests that send something then read the backend's stored reports or
 * messages and check what arrived.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.Backend;
import backend.HelpRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;

/** FAQ, complaints with feedback and images (slider), contact us, terms in the app. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private Backend.Account account;

    @Before
    public void setUp() {
        // Signing in first matters because MainActivity and the contact form read the signed-in
        // account, and the tests match sent items by its id.
        account = Host.signedIn("providers");
    }

    /** MainActivity for the signed-in provider, moved to a screen with the global action a settings row uses. */
    static MainActivity openWith(int action) {
        // The activity is fully set up before navigating, since the nav controller is only found
        // once the mainFragment host exists.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Navigation.findNavController(activity, R.id.mainFragment).navigate(action);
        Host.idle();
        return activity;
    }

    static RecyclerView list(MainActivity activity, int id, int items) {
        // Waits for the exact item count and for the last row to be laid out. After that, row can
        // be called for any position without getting a null holder.
        Host.until(items + " rows", () -> {
            RecyclerView rv = activity.findViewById(id);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == items
                    && rv.findViewHolderForAdapterPosition(items - 1) != null;
        });
        return activity.findViewById(id);
    }

    static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so callers
        // wait with list or Host.until first.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void faqShowsTheCatalogueQuestionsAndOpensAnAnswerOnTap() {
        MainActivity activity = openWith(R.id.action_global_faqsFragment);
        RecyclerView rv = list(activity, R.id.rv_faqs, 3);
        // The first row is the first FAQ question, and its answer starts collapsed.
        TextView title = row(rv, 0).findViewById(R.id.tv_title);
        TextView body = row(rv, 0).findViewById(R.id.tv_body);
        assertEquals("How do I receive orders?", title.getText().toString());
        assertEquals(View.GONE, body.getVisibility());

        // A tap opens the answer and a second tap closes it again. The row is looked up again
        // after each tap because the holder may be rebound.
        row(rv, 0).performClick();
        Host.idle();
        assertEquals(View.VISIBLE, ((TextView) row(rv, 0).findViewById(R.id.tv_body)).getVisibility());
        assertTrue(((TextView) row(rv, 0).findViewById(R.id.tv_body)).getText().toString().startsWith("Go online"));
        row(rv, 0).performClick();
        Host.idle();
        assertEquals(View.GONE, ((TextView) row(rv, 0).findViewById(R.id.tv_body)).getVisibility());
    }

    /** A small PNG in the app's files, as a picker would hand it back. */
    static Uri picture(Context context) throws IOException {
        // Every call writes the same file name, so a second call overwrites the first file before
        // its URI is returned again.
        File file = new File(context.getFilesDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps the gallery's "add" cell, chooses the gallery and returns a picture from the picker. */
    static void addPicture(MainActivity activity, RecyclerView rvImages) throws IOException {
        // The "add" cell is always the last adapter position, after any pictures already added.
        Host.until("add cell", () -> rvImages.findViewHolderForAdapterPosition(rvImages.getAdapter().getItemCount() - 1) != null);
        row(rvImages, rvImages.getAdapter().getItemCount() - 1).performClick();
        Host.idle();
        android.app.Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.gallery).performClick();
        Host.idle();
        // Choosing the gallery starts an ACTION_GET_CONTENT request for a result. The test answers
        // it directly with the PNG's URI, as a picker would.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(activity)));
        Host.idle();
    }

    /** Adds two pictures and removes the first: the one left is all that is sent. */
    static void twoPicturesOneRemoved(MainActivity activity) throws IOException {
        RecyclerView gallery = activity.findViewById(R.id.rvImages);
        addPicture(activity, gallery);
        addPicture(activity, gallery);
        // Two pictures plus the add cell make 3 items, and removing one leaves 2.
        Host.until("two pictures shown", () -> gallery.getAdapter().getItemCount() == 3
                && gallery.findViewHolderForAdapterPosition(0) != null);
        row(gallery, 0).findViewById(R.id.ic_remove).performClick();
        Host.until("one picture left", () -> gallery.getAdapter().getItemCount() == 2);
    }

    @Test
    public void complaintIsSentWithAnImageAndAnsweredOnceClosed() throws IOException {
        // The "open" extra takes MainActivity straight to the complaints list, where the empty
        // state shows because this account has no complaints.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), MainActivity.class)
                        .putExtra("open", "complaintsList")).setup().get();
        Host.until("no complaints yet", () -> activity.findViewById(R.id.rl_no_item) != null
                && activity.findViewById(R.id.rl_no_item).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.addComplaint).performClick();
        Host.idle();
        // Sending with an empty note must stop at the field error on etMessage rather than reach
        // the server.
        activity.findViewById(R.id.btnSend).performClick();
        EditText note = activity.findViewById(R.id.etMessage);
        assertEquals(activity.getString(R.string.enter_note_of_report), note.getError().toString());

        twoPicturesOneRemoved(activity);
        note.setText("The customer left without paying");
        activity.findViewById(R.id.btnSend).performClick();
        Host.until("sent", () -> activity.getString(R.string.complaint_send).equals(ShadowToast.getTextOfLatestToast()));

        HelpRoutes help = HelpRoutes.of(Host.backend());
        JsonObject sent = null;
        // If the account has several reports, the last one listed wins. Only one is made here.
        for (JsonObject r : help.reports()) if (r.get("account_id").getAsInt() == account.id) sent = r;
        assertNotNull(sent);
        assertEquals("The customer left without paying", sent.get("body").getAsString());
        // Only the picture that was not removed is sent, so one image is expected.
        assertEquals(1, sent.getAsJsonArray("images").size());

        // support closes it; the list then offers the satisfied / unsatisfied answer
        help.closeReport(sent.get("id").getAsInt(), "The amount was added to your wallet");
        // Navigating again reloads the list, so it picks up the closed status and support's
        // comment.
        Navigation.findNavController(activity, R.id.mainFragment).navigate(R.id.action_global_listComplaintsFragment);
        RecyclerView rv = list(activity, R.id.rv_complaints, 1);
        assertEquals(activity.getString(R.string.done), ((TextView) row(rv, 0).findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("The amount was added to your wallet", ((TextView) row(rv, 0).findViewById(R.id.tvCommentAdmin)).getText().toString());
        // The satisfied button sends is_happy as 1. The test polls the stored reports until that
        // field appears.
        row(rv, 0).findViewById(R.id.btnHappy).performClick();
        int id = sent.get("id").getAsInt();
        Host.until("feedback stored", () -> {
            for (JsonObject r : help.reports()) if (r.get("id").getAsInt() == id) return r.has("is_happy");
            return false;
        });
        for (JsonObject r : help.reports()) if (r.get("id").getAsInt() == id) assertEquals(1, r.get("is_happy").getAsInt());
        Host.idle();
        // Once feedback is given, the satisfied and unsatisfied buttons are hidden for that row.
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.llButtons).getVisibility());

        // The complaint's image opens full screen
        RecyclerView images = row(rv, 0).findViewById(R.id.rvImages);
        Host.until("thumbnail", () -> images.findViewHolderForAdapterPosition(0) != null);
        row(images, 0).performClick();
        Host.idle();
        // Tapping a thumbnail shows the slider as a DialogFragment under the tag "dialog". It has
        // a single page because one image was sent.
        DialogFragment slider = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(slider);
        assertEquals("1 / 1", ((TextView) slider.requireView().findViewById(R.id.pageCount)).getText().toString());
        // the picture sent, as the stand-in serves it back
        android.view.ViewGroup pager = slider.requireView().findViewById(R.id.pager);
        Host.until("the picture", () -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void anOpenComplaintOffersNoFeedback() {
        MainActivity activity = openWith(R.id.action_global_listComplaintsFragment);
        Host.until("empty list", () -> activity.findViewById(R.id.rl_no_item).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.addComplaint).performClick();
        Host.idle();
        ((EditText) activity.findViewById(R.id.etMessage)).setText("Late payment");
        activity.findViewById(R.id.btnSend).performClick();
        Host.until("sent", () -> activity.getString(R.string.complaint_send).equals(ShadowToast.getTextOfLatestToast()));
        Navigation.findNavController(activity, R.id.mainFragment).navigate(R.id.action_global_listComplaintsFragment);
        RecyclerView rv = list(activity, R.id.rv_complaints, 1);
        // A complaint that has not been closed shows the processing status, and its rating area
        // stays hidden.
        assertEquals(activity.getString(R.string.processing), ((TextView) row(rv, 0).findViewById(R.id.tvStatus)).getText().toString());
        assertEquals(View.GONE, row(rv, 0).findViewById(R.id.rateComplaintContainer).getVisibility());
    }

    @Test
    public void contactUsSendsTheFormWithAnImageAndOffersTheSupportChannels() throws IOException {
        // the support numbers come from the configs the splash caches
        Context context = ApplicationProvider.getApplicationContext();
        // Caches the configs from the backend catalogue, which is where the dial and support links
        // below take their numbers.
        SharedPreferenceManager.getInstance().storeConfigs(context, Host.backend().catalogue("configs").toString());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_contact_us).performClick();
        Host.until("contact us", () -> activity.findViewById(R.id.et_name) != null);

        EditText name = activity.findViewById(R.id.et_name);
        EditText email = activity.findViewById(R.id.et_email);
        // The name and phone fields are prefilled from the signed-in account.
        assertEquals("Saad Alharbi", name.getText().toString());
        assertEquals("500000001", ((EditText) activity.findViewById(R.id.et_phone)).getText().toString());
        email.setText("saad@");
        // The email is checked before the message. With both invalid, only the email error
        // appears, and the message error shows once the email passes.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals(activity.getString(R.string.valid_email), email.getError().toString());
        email.setText("saad@example.com");
        activity.findViewById(R.id.btn_send).performClick();
        EditText message = activity.findViewById(R.id.et_message);
        assertEquals(activity.getString(R.string.message_cant_empty), message.getError().toString());

        message.setText("Please call me about my last order");
        twoPicturesOneRemoved(activity);
        activity.findViewById(R.id.btn_send).performClick();
        Host.until("sent", () -> activity.getString(R.string.messge_send).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = null;
        for (JsonObject m : HelpRoutes.of(Host.backend()).messages())
            if (m.has("account_id") && m.get("account_id").getAsInt() == account.id) sent = m;
        assertNotNull(sent);
        assertEquals("Please call me about my last order", sent.get("body").getAsString());
        assertEquals("500000001", sent.get("mobile").getAsString());
        assertEquals(1, sent.getAsJsonArray("attachments").size());

        // Opening contact us again gives a fresh form, where the phone and support rows start
        // their outside intents.
        activity.findViewById(R.id.ll_contact_us).performClick();
        Host.until("contact us again", () -> activity.findViewById(R.id.tv_phone) != null);
        activity.findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:920000001", dial.getData().toString());
        activity.findViewById(R.id.support).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=966500000001", shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void termsPageShowsTheServedPageAndItsDate() {
        MainActivity activity = openWith(R.id.action_global_termsWithoutToolbarFragment);
        Host.until("page", () -> activity.findViewById(R.id.tv_date) != null
                && ((TextView) activity.findViewById(R.id.tv_date)).getText().length() > 0);
        assertEquals("Terms and privacy policy", activity.getSupportActionBar().getTitle().toString());
        // The date text must equal the served page's timestamp formatted by Utils.timestampToDate,
        // so it follows that helper's format.
        assertEquals(sa.ixroro.winchprovider.Utils.Utils.timestampToDate(1735689600L),
                ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
        // This checks that the screen fetched the privacy and policy page from the backend, not a
        // bundled copy.
        assertTrue(Host.backend().requests().contains("GET pages/privacy_and_policy"));
    }
}
