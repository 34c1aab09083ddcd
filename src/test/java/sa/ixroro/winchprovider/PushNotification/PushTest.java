/*
 * Feeds RemoteMessages straight into MyFirebaseMessagingService and reads back what it did through
 * Robolectric shadows: the notifications in the NotificationManager, the Intent behind each one's
 * content PendingIntent, and the broadcasts the application sent. Each test starts with a provider
 * account signed in. The table test clears the tray, the PendingIntent registry and the broadcast
 * list before every row, so each row sees only its own delivery. Token upload is checked by
 * counting profile-update requests in the backend's request log before and after.
 */
package sa.ixroro.winchprovider.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.NotificationRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.Utils.Constant;

/** Push messages: each click_action ends in its notification, broadcast or screen; token upload. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Signed-in provider, used to address the offer notification created on the backend.
     */
    private Backend.Account me;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        me = Host.signedIn("providers");
        app = ApplicationProvider.getApplicationContext();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message to the real service, as FCM would. */
    private void deliver(String action, String clickId) {
        // Every field derives from action and clickId. For clickId "71", winch_id becomes "5071"
        // and "data" becomes {"order":{"id":71,"winch_id":5071}}. Title and body embed the action
        // and id, so tray entries can be told apart by body text.
        Map<String, String> data = new HashMap<>();
        data.put("click_action", action);
        data.put("click_id", clickId);
        data.put("winch_id", "50" + clickId);
        data.put("title", "Title " + action);
        data.put("body", "Body " + action + " " + clickId);
        data.put("data", "{\"order\":{\"id\":" + clickId + ",\"winch_id\":50" + clickId + "}}");
        // A new service per delivery; setupService also runs its onCreate.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("provider@fcm").setData(data).build());
        // Lets work queued on the main looper run before anything is asserted.
        Host.idle();
    }

    /** The screen the only posted notification opens, or null when none was posted. */
    private Intent posted() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // A second notification here would mean one delivery posted more than one thing.
        assertTrue("at most one notification: " + all.size(), all.size() <= 1);
        // The saved Intent is the screen a tap on the notification would start.
        return all.isEmpty() ? null : shadowOf(all.get(0).contentIntent).getSavedIntent();
    }

    /**
     * Each notification in the tray (two, unless the second drew the first's random id and
     * replaced it) opens what its text names: the value of that extra.
     */
    private void trayOpens(String extra, Map<String, String> byText) {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertTrue(all.size() >= 1);
        // Expected values are looked up by body text, "Body <action> <id>"; a body missing from
        // the map expects null.
        for (Notification n : all)
            assertEquals(byText.get(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()),
                    shadowOf(n.contentIntent).getSavedIntent().getStringExtra(extra));
    }

    /**
     * Clears the tray and the PendingIntents of earlier rows. Robolectric keeps the Intent a
     * PendingIntent was made from, not a copy, so a row's default PendingIntent takes the extras
     * the service adds to that Intent afterwards, and a later row that draws the same random id
     * would be handed it back; on a device it keeps the extras it was made with.
     */
    private void forgetEarlierNotifications() {
        notifications.cancelAll();
        ShadowPendingIntent.reset();
    }

    private String broadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is returned, and null when none was sent.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void eachKindOfClickActionEndsInItsNotificationBroadcastOrScreen() {
        String main = "MainActivity";
        // one click_action per outcome: screen the notification opens (null: none posted), its "open", broadcast
        String[][] table = {
                {"order_request", "TripActivity", null, Constant.BROADCAST_NEW_ORDER_REQUEST},
                {"new_furniture_order", main, "furnitureOrders", Constant.BROADCAST_NEW_FURNITURE_ORDER},
                {"order_assigned", main, null, Constant.BROADCAST_FURNITURE_OFFER_ACCEPTED},
                {"provider_arrive", null, null, Constant.BROADCAST_PROVIDER_ARRIVE},
                {"trip_started", null, null, Constant.BROADCAST_TRIP_STARTED},
                {"order_complete", main, null, Constant.BROADCAST_FINISHED_ORDER},
                {"order_canceled", main, null, Constant.BROADCAST_CANCELED_ORDER},
                {"offer_rejected", main, "furnitureOrderDetails", null},
                {"amount_sent", main, "wallet", null},
                {"points_added", main, "points", null},
                {"account_disabled", main, null, Constant.BROADCAST_ACCOUNT_DISABLED},
                {"report_closed", main, "complaintsList", null},
                {"hide_order_request", null, null, Constant.BROADCAST_HIDE_ORDER_REQUEST},
                {"payment_method_is_online", main, null, Constant.BROADCAST_PAYMENT_METHOD_CHANGED},
                {"payment_was_made", main, null, Constant.BROADCAST_PAYMENT_WAS_MADE},
                {"money_collected", null, null, Constant.BROADCAST_MONEY_COLLECTED},
                {"order_rated", null, null, Constant.BROADCAST_ORDER_RATED},
                {"something_new", main, null, null},
        };
        // The reset before each row keeps a row from being judged by an earlier row's notification
        // or broadcast.
        for (String[] row : table) {
            forgetEarlierNotifications();
            shadowOf(app).clearBroadcastIntents();
            deliver(row[0], "71");
            Intent opens = posted();
            if (row[1] == null) {
                assertNull(row[0] + " posts nothing", opens);
            } else {
                // Strips everything up to the last dot, so ".Ui.Trip.TripActivity" compares as
                // "TripActivity".
                assertEquals(row[0], row[1], opens.getComponent().getShortClassName().replaceAll(".*\\.", ""));
                assertEquals(row[0], row[2], opens.getStringExtra("open"));
            }
            // A null expected broadcast asserts that nothing was broadcast, since the list was
            // cleared for this row.
            assertEquals(row[0], row[3], broadcast());
        }

        // two in the tray: each opens its own screen
        forgetEarlierNotifications();
        deliver("amount_added", "71");
        deliver("report_closed", "71");
        trayOpens("open", Map.of("Body amount_added 71", "wallet", "Body report_closed 71", "complaintsList"));
    }

    @Test
    public void aChatMessageOpensItsOrdersChatAndIsQuietWhileTheChatIsShown() {
        deliver("message_receive", "71");
        Intent chat = posted();
        assertEquals("71", chat.getStringExtra("orderId"));
        // The winch id comes from the payload's winch_id, "50" plus "71".
        assertEquals("5071", chat.getStringExtra("winchId"));

        notifications.cancelAll();
        // The flag is static application state; finally clears it so a failure here cannot silence
        // later tests.
        sa.ixroro.winchprovider.Utils.MyApplication.activityVisible();
        try {
            deliver("message_receive", "71");
            assertNull(posted());
        } finally {
            sa.ixroro.winchprovider.Utils.MyApplication.activityInVisible();
        }

        // two chats in the tray: each opens its own order's
        notifications.cancelAll();
        deliver("message_receive", "1106");
        deliver("message_receive", "1108");
        trayOpens("orderId", Map.of("Body message_receive 1106", "1106", "Body message_receive 1108", "1108"));
    }

    @Test
    public void anOfferPushOpensThePageWithTheContentFromTheServer() {
        // The notification is stored on the backend first; its returned id becomes click_id, from
        // which the offer page loads its title and content.
        int id = NotificationRoutes.of(Host.backend()).notify(me, "dashboard_ads_content", 0, 0, "Free tow",
                "This weekend only", "<b>Details</b>", null, System.currentTimeMillis() / 1000);
        deliver("dashboard_ads_content", "" + id);
        // Built with the posted notification's Intent, as a tap would start it.
        NotificationOfferActivity page = Robolectric.buildActivity(NotificationOfferActivity.class, posted()).setup().get();
        Host.until("offer shown", () -> Host.screen(page, 0).contains("This weekend only"));
        assertTrue(Host.screen(page, 0).contains("Free tow"));
    }

    @Test
    public void aNotificationMessageIsShownOnce() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The gcm.n. keys form the message's notification part; exactly one notification must
        // result, not one from the notification part plus one from the service.
        service.onMessageReceived(new RemoteMessage.Builder("provider@fcm").addData("gcm.n.e", "1")
                .addData("gcm.n.title", "Winch").addData("gcm.n.body", "Hello").build());
        Host.idle();
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("Hello", all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aNewTokenIsUploadedForASignedInUser() {
        // The backend outlives single tests, so the count is taken relative to its value before.
        long before = uploads();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        Host.until("token sent", () -> uploads() == before + 1);
    }

    private static long uploads() {
        // Log entries are "METHOD path" strings, compared whole.
        return Host.backend().requests().stream().filter("POST providers/profile/update"::equals).count();
    }
}
