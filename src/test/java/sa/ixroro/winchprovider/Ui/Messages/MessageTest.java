/*
 * Exercises MessageActivity, the chat about one accepted order, with Robolectric, the Firebase
 * Realtime Database API and the Backend from Host. setUp resets the database, signs a provider in,
 * creates an order for a customer and accepts it. It keeps the order id and the customer's id,
 * which every database path below is built from. Each test opens the chat with the extras a chat
 * notification carries and plays the customer's side by writing under message/<order> and
 * recent/<user>/<order>. It then checks what the provider's actions left in the database, in the
 * customer's notifications and in the uploaded chat files. The helpers filter those shared stores
 * down to this order and this provider.
 */
package sa.ixroro.winchprovider.Ui.Messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.NotificationRoutes;
import backend.TripRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.TempActivity;
import sa.ixroro.winchprovider.Ui.Furniture.FurnitureOrdersTest;
import sa.ixroro.winchprovider.Ui.Profile.StatsTest;
import sa.ixroro.winchprovider.Ui.Messages.Fragments.OptionOrderChatFragment;

/** Order chat: text, image, voice, read state, typing, options (cancel), about an order the provider took; the customer's ratings it opens. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * The customer's user id, taken from the created order. The customer's recent/ entries and its
     * messages' sender_id are keyed by it.
     */
    private int customer;
    private Backend.Account me;
    private NotificationRoutes routes;
    /**
     * Kept as a string because it forms database paths and the intent extra. order() parses it
     * back for TripRoutes.
     */
    private String orderId;

    @Before
    public void setUp() {
        // the host's media player knows every sound as a 3 s track
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Runs before any account, order or message is made, so each test writes into a reset
        // database.
        FirebaseDatabase.reset();
        me = Host.signedIn("providers");
        routes = NotificationRoutes.of(Host.backend());
        JsonObject request = new JsonObject();
        request.addProperty("customer_name", "Nora");
        JsonObject order = TripRoutes.newOrder(Host.backend(), request);
        orderId = order.get("id").getAsString();
        customer = order.getAsJsonObject("user").get("id").getAsInt();
        // Accepting makes this provider the order's provider. The cancel test relies on the
        // resulting provider_accept status as its starting state.
        Host.post(me, "providers/orders/" + orderId + "/accept", "");
    }

    private JsonObject order() {
        return TripRoutes.order(Host.backend(), Integer.parseInt(orderId));
    }

    /** The chat as a chat notification opens it. */
    private MessageActivity openChat() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MessageActivity.class)
                .putExtra("orderId", orderId).putExtra("winchId", "5" + orderId);
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // Host.screen containing the customer name means the order details have loaded.
        Host.until("order loaded", () -> Host.screen(activity, 0).contains("Nora"));
        return activity;
    }

    /** What the customer's app writes for a text message. */
    private void customerWrites(String text, long timestamp) {
        Map<String, Object> m = new HashMap<>();
        m.put("msg_text", text);
        m.put("msg_type", "text");
        m.put("sender_id", "" + customer);
        m.put("order_id", orderId);
        m.put("timestamp", timestamp);
        // The child key is the timestamp in milliseconds while the stored timestamp stays in
        // seconds. For example, timestamp 100 is written at key 100000.
        FirebaseDatabase.getInstance().getReference("message/" + orderId + "/" + timestamp * 1000).setValue(m);
    }

    /** The provider's messages under message/<order>, oldest first. */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> mine() {
        List<Map<String, Object>> out = new ArrayList<>();
        // Reads the whole thread once. A thread with no messages yet yields null, and an empty
        // list is returned.
        Object all = Host.read("message/" + orderId).getValue();
        if (all == null) return out;
        for (Object m : ((Map<String, Object>) all).values())
            if (("" + me.id).equals(((Map<String, Object>) m).get("sender_id"))) out.add((Map<String, Object>) m);
        return out;
    }

    /** The chat notifications the customer of this order got. */
    private List<JsonObject> told() {
        List<JsonObject> out = new ArrayList<>();
        // The customer notification store spans all orders, so only this order's notifications are
        // kept.
        for (JsonObject n : routes.customerNotifications())
            if (n.get("order_id").getAsString().equals(orderId)) out.add(n);
        return out;
    }

    private List<NotificationRoutes.ChatFile> files() {
        List<NotificationRoutes.ChatFile> out = new ArrayList<>();
        // The chat files span all orders, so only this order's uploads are kept, in the order
        // chatFiles returns them.
        for (NotificationRoutes.ChatFile f : routes.chatFiles())
            if (f.orderId.equals(orderId)) out.add(f);
        return out;
    }

    private static DialogFragment options(MessageActivity activity) {
        // Throws rather than returning null, so a missing options sheet fails the test at that
        // point.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof OptionOrderChatFragment) return (DialogFragment) f;
        throw new AssertionError("the options are not shown");
    }

    private static View voiceRow(RecyclerView rv) {
        // Only laid-out children are searched, so this returns null until the voice row is on
        // screen. Callers poll for it.
        for (int i = 0; i < rv.getChildCount(); i++)
            if (rv.getChildAt(i).findViewById(R.id.play_button) != null) return rv.getChildAt(i);
        return null;
    }

    private static int tick(RecyclerView rv) {
        // The last laid-out child is the newest message. Its status icon's source drawable tells
        // the sent tick from the read tick.
        ImageView status = rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.status);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theCustomersMessageShowsAndIsReadAndTheReplyGoesWhereTheCustomerReadsIt() {
        long now = System.currentTimeMillis() / 1000;
        // Written 30 seconds before the chat opens, so the message already exists when the screen
        // first loads.
        customerWrites("I am at the gate", now - 30);
        MessageActivity activity = openChat();
        Host.until("message shown", () -> Host.screen(activity, 0).contains("I am at the gate"));
        // Opening the chat sets the provider's own unread counter for this order to 0.
        assertEquals(0L, Host.read("recent/" + me.id + "/" + orderId + "/number_of_unread_messages").getValue());

        EditText box = activity.findViewById(R.id.et_message);
        box.setText("Coming in 5 minutes");
        activity.findViewById(R.id.iv_send).performClick();
        // The count waits for exactly one provider message. The customer's earlier message is
        // filtered out by mine().
        Host.until("reply written", () -> mine().size() == 1);
        Map<String, Object> reply = mine().get(0);
        assertEquals("Coming in 5 minutes", reply.get("msg_text"));
        assertEquals("text", reply.get("msg_type"));
        Host.until("customer told", () -> told().size() == 1);
        assertEquals("Coming in 5 minutes", told().get(0).get("message").getAsString());
        // The reply raises the customer's unread counter to 1 and becomes the customer's last_msg.
        assertEquals(1L, Host.read("recent/" + customer + "/" + orderId + "/number_of_unread_messages").getValue());
        assertEquals("Coming in 5 minutes", Host.read("recent/" + customer + "/" + orderId + "/last_msg").getValue());

        RecyclerView rv = activity.findViewById(R.id.reyclerview_message_list);
        // The uncoloured double tick stays while the customer's unread counter is above zero.
        Host.until("sent tick", () -> tick(rv) == R.drawable.ic_double_tick_chat);
        // the customer's app opens the chat: its unread count goes to 0, the reply shows read
        FirebaseDatabase.getInstance().getReference("recent/" + customer + "/" + orderId + "/number_of_unread_messages").setValue(0);
        // The reply's tick turns to the coloured one only after the customer's counter is set to 0
        // above.
        Host.until("read tick", () -> tick(rv) == R.drawable.ic_double_tick_chat_color);

        // The customer's typing flag in its recent entry is what makes the provider's typing
        // indicator visible.
        FirebaseDatabase.getInstance().getReference("recent/" + customer + "/" + orderId + "/typing").setValue(true);
        Host.until("typing shown", () -> activity.findViewById(R.id.typing).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPictureFromTheGalleryAndAVoiceNoteAreUploadedAndSent() throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        // Both permissions are granted up front, so the gallery pick and the recorder start
        // without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        File picture = new File(app.getCacheDir(), "gate.png");
        // A 40 × 30 red bitmap saved as PNG in the cache dir. Its file URI is what the gallery
        // result returns.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MessageActivity activity = openChat();

        activity.findViewById(R.id.iv_attachment).performClick();
        Host.idle();
        DialogFragment options = options(activity);
        options.getDialog().findViewById(R.id.gallery).performClick();
        // The gallery option starts an ACTION_PICK for a result. The test answers it with
        // RESULT_OK and the picture's URI.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Host.until("image written", () -> mine().size() == 1);
        Map<String, Object> image = mine().get(0);
        assertEquals("image", image.get("msg_type"));
        NotificationRoutes.ChatFile uploaded = files().get(0);
        // The upload keeps the .png extension and is not empty.
        assertTrue(uploaded.name.endsWith(".png") && uploaded.data.length > 0);
        // The image message's media_url ends with the uploaded file's name under /chat_files/.
        assertTrue(((String) image.get("media_url")).endsWith("/chat_files/" + uploaded.name));

        View mic = activity.findViewById(R.id.iv_record);
        long down = SystemClock.uptimeMillis();
        // Pressing the mic shows the recording bar at once.
        mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_recording).getVisibility());
        // Three seconds pass on the main looper's clock before the release. With the 3 s media
        // info from setUp, the note's duration is stored as " 0:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        mic.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Host.until("voice written", () -> mine().stream().anyMatch(m -> "voice".equals(m.get("msg_type"))));
        Map<String, Object> voice = mine().stream().filter(m -> "voice".equals(m.get("msg_type"))).findFirst().get();
        // There are two messages and two uploads, the image and the voice note. The second upload
        // is the audio/ogg file.
        assertEquals(mine().toString(), 2, mine().size());
        assertEquals(2, files().size());
        assertEquals("voice", voice.get("msg_type"));
        assertEquals(" 0:03", voice.get("duration"));
        assertEquals("audio/ogg", files().get(1).contentType);
        assertTrue(((String) voice.get("media_url")).endsWith("/chat_files/" + files().get(1).name));

        // played back in its row from the stand-in's URL
        RecyclerView rv = activity.findViewById(R.id.reyclerview_message_list);
        // Polls because the voice row appears only once the list has bound the new message.
        Host.until("voice row", () -> voiceRow(rv) != null);
        voiceRow(rv).findViewById(R.id.play_button).performClick();
        Host.until("playing", () -> voiceRow(rv).findViewById(R.id.pause_button).getVisibility() == View.VISIBLE);
        // The seekbar's maximum is the track length in milliseconds, the 3000 set by the media
        // info provider in setUp.
        assertEquals(3000, ((SeekBar) voiceRow(rv).findViewById(R.id.seekBar)).getMax());
    }

    @Test
    public void theRatingOpensTheRatingsTheCustomerWasGiven() {
        // the customer's earlier order, run by another provider, who rated the customer 5
        Backend.Account other = Host.backend().createAccount("providers",
                FurnitureOrdersTest.fields("{\"name\":\"Omar Driver\",\"mobile\":\"566000001\"}"));
        // A finished order from a day earlier for the same customer, ended by the other provider,
        // gives the customer the rating the chat then shows.
        JsonObject before = StatsTest.roadside("Nora", System.currentTimeMillis() / 1000 - 86_400);
        before.addProperty("customer_id", customer);
        StatsTest.ended(other, before);
        MessageActivity activity = openChat();
        // A delta of 0 requires the exact rating.
        assertEquals(5, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0);

        activity.findViewById(R.id.rating).performClick();
        // The rating click starts TempActivity with where=rating. The test then builds that
        // activity itself from the same intent.
        Intent rating = shadowOf(activity).getNextStartedActivity();
        assertEquals(TempActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals("rating", rating.getStringExtra("where"));
        TempActivity ratings = Robolectric.buildActivity(TempActivity.class, rating).setup().get();
        // The ratings list names the provider who gave the rating.
        Host.until("the customer's rating", () -> Host.screen(ratings, 0).contains("Omar Driver"));
        RatingBar stars = ratings.findViewById(R.id.rv_rating).findViewById(R.id.ratingBar);
        assertEquals(5, stars.getRating(), 0);
    }

    @Test
    public void theOptionsCancelTheOrderWithAReason() {
        MessageActivity activity = openChat();

        activity.findViewById(R.id.iv_attachment).performClick();
        Host.idle();
        DialogFragment options = options(activity);
        // Cancel Service opens a confirmation AlertDialog, read back as the latest dialog.
        options.getDialog().findViewById(R.id.cancelService).performClick();
        Host.idle();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        // Sending with the reason still empty only sets an error on the field.
        confirm.findViewById(R.id.btn_send).performClick();
        EditText reason = confirm.findViewById(R.id.et_reason);
        assertEquals(activity.getString(R.string.enter_reason_cancel), reason.getError().toString());
        // The order is still provider_accept, so no cancel request was made.
        assertEquals("provider_accept", order().getAsJsonObject("status").get("key").getAsString());

        reason.setText("The car broke down");
        confirm.findViewById(R.id.btn_send).performClick();
        // With a reason, the Backend marks the order canceled and stores that reason.
        Host.until("order cancelled", () -> order().getAsJsonObject("status").get("key").getAsString().equals("canceled"));
        assertEquals("The car broke down", order().get("cancel_reason").getAsString());
        Host.until("done shown", () -> !confirm.isShowing());
    }
}
