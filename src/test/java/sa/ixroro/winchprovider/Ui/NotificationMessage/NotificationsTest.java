/*
 * Builds MainActivity under Robolectric after seeding notifications through NotificationRoutes and
 * chat summaries in the Firebase database, then checks what the notifications and messages screens
 * show and which activity a tap starts. setUp resets the database and signs in a provider before
 * every test, and each test seeds its data before building the activity, so the first load already
 * holds it. openNotifications is the shared path into the list: it opens it from the toolbar and
 * waits until it is fully laid out. All seeded times are offsets from one `now`, so the day
 * grouping depends only on those offsets.
 */
package sa.ixroro.winchprovider.Ui.NotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import backend.NotificationRoutes;
import sa.ixroro.winchprovider.Host;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.PushNotification.NotificationOfferActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Messages.MessageActivity;

/** Notification centre and offer page, conversation list. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Backend.Account me;
    private NotificationRoutes routes;
    /**
     * Unix time in seconds, fixed once per test; an offset of 86_400 puts a notification exactly
     * one day earlier.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() {
        FirebaseDatabase.reset();
        // The provider signed in here receives every notification and owns the recent-chat entries
        // the tests write.
        me = Host.signedIn("providers");
        routes = NotificationRoutes.of(Host.backend());
    }

    /**
     * MainActivity, then its toolbar bell (the menu item; the graph's present start screen hides
     * the toolbar menu), until the list shows.
     */
    static RecyclerView openNotifications(MainActivity activity, int rows) {
        // Idling first lets pending main-looper work from the activity's setup finish, so the menu
        // item exists when it is clicked.
        Host.idle();
        shadowOf(activity).clickMenuItem(R.id.action_notifications);
        Host.until("notifications shown", () -> {
            RecyclerView rv = activity.findViewById(R.id.rv_notifications);
            // Both counts must reach `rows`: the adapter can report its items before the
            // RecyclerView has laid out child views, and callers read rows through getChildAt.
            return rv != null && rv.getAdapter().getItemCount() == rows && rv.getChildCount() == rows;
        });
        // Looked up again because the view found inside the lambda cannot leave it.
        return activity.findViewById(R.id.rv_notifications);
    }

    @Test
    public void theBellListsTheNotificationsByDayAndAnOfferOpensItsPageAndIsMarkedRead() {
        // The returned id is kept so the later wait can ask the routes whether this notification
        // was marked read; this is the only one of the three with HTML content.
        int offer = routes.notify(me, "dashboard_ads_content", 0, 0, "Winter offer", "Half the fee",
                "<p>All week</p>", null, now - 60);
        routes.notify(me, "amount_added", 0, 0, "Balance added", "50 SAR were added", null, null, now - 120);
        // One day back, so it lands on the previous day: today holds 2 rows and yesterday 1, which
        // the header checks below rely on.
        routes.notify(me, "points_added", 0, 0, "Points", "10 points", null, null, now - 86_400);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // the dashboard keeps the profile, which counts the unread ones; back in the app, the bell shows its badge
        Host.until("the profile kept", () -> SharedPreferenceManager.getInstance().getUser(activity).getUnreadNotification() == 3);
        controller.pause().resume();
        Host.idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(View.VISIBLE, toolbar.getMenu().findItem(R.id.action_notifications).getActionView()
                .findViewById(R.id.notification_badge).getVisibility());

        RecyclerView rv = openNotifications(activity, 3);
        assertEquals(R.id.notificationsFragment, Host.destination(activity, R.id.mainFragment).getId());
        String screen = Host.screen(activity, R.id.mainFragment);
        assertTrue(screen, screen.contains("Winter offer") && screen.contains("50 SAR were added"));
        // a day header above the first row of each day only: today (2 rows), then yesterday
        int header = activity.getResources().getDimensionPixelSize(R.dimen.recycler_section_header_height);
        assertEquals(header, rv.getLayoutManager().getTopDecorationHeight(rv.getChildAt(0)));
        assertEquals(0, rv.getLayoutManager().getTopDecorationHeight(rv.getChildAt(1)));
        assertEquals(header, rv.getLayoutManager().getTopDecorationHeight(rv.getChildAt(2)));
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.ic_new).getVisibility());

        // Row 0 is the newest, the offer at now - 60, since the list runs newest first.
        rv.getChildAt(0).performClick();
        Host.until("marked read", () -> routes.isRead(offer));
        // The idle after the backend reports it read lets the list rebind, so the row's new marker
        // is hidden; INVISIBLE keeps its space in the layout.
        Host.idle();
        assertEquals(View.INVISIBLE, rv.getChildAt(0).findViewById(R.id.ic_new).getVisibility());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationOfferActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric records the started intent without launching it, so the offer page is built
        // from that intent here.
        NotificationOfferActivity page = Robolectric.buildActivity(NotificationOfferActivity.class, next).setup().get();
        String shown = Host.screen(page, 0);
        assertTrue(shown, shown.contains("Winter offer") && shown.contains("Half the fee"));
        // The image argument was null, so the page hides its image view altogether.
        assertEquals(View.GONE, page.findViewById(R.id.ivOffer).getVisibility());
    }

    @Test
    public void aTapOnAChatNotificationOpensTheOrderChatAndAnAdWithoutContentOpensNothing() {
        // The two numbers given to this chat notification come back as the orderId and winchId
        // extras checked below.
        routes.notify(me, "message_receive", 77, 5077, "New message", "Where are you?", null, null, now - 10);
        // An ad with no content; at now - 20 it is the second row, after the message at now - 10.
        routes.notify(me, "dashboard_ads", 0, 0, "News", "Nothing to open", null, null, now - 20);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = openNotifications(activity, 2);

        rv.getChildAt(1).performClick();
        Host.idle();
        // A null next activity means the tap on the ad started nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        rv.getChildAt(0).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("77", chat.getStringExtra("orderId"));
        assertEquals("5077", chat.getStringExtra("winchId")); // the chat's heading: the order number
    }

    @Test
    public void theConversationListShowsTheRecentChatsAndOpensOne() {
        Map<String, Object> recent = new HashMap<>();
        recent.put("last_msg", "On my way");
        recent.put("msg_type", "text");
        recent.put("winch_id", "5090");
        recent.put("order_id", "90");
        recent.put("number_of_unread_messages", 2);
        recent.put("create_at", now);
        // Each entry is keyed by its order id under the signed-in provider's id, which is the
        // place the conversation list reads.
        FirebaseDatabase.getInstance().getReference("recent/" + me.id + "/90").setValue(recent);
        // a picture shows as such, not as its file's address
        Map<String, Object> picture = new HashMap<>(recent);
        picture.put("last_msg", "https://files.example/chat/91.jpg");
        picture.put("msg_type", "image");
        picture.put("winch_id", "5091");
        picture.put("order_id", "91");
        FirebaseDatabase.getInstance().getReference("recent/" + me.id + "/91").setValue(picture);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        // a destination without a route in the app: reached through the graph only
        Navigation.findNavController(activity, R.id.mainFragment).navigate(R.id.messagesFragment);
        Host.until("conversation shown", () -> {
            RecyclerView rv = activity.findViewById(R.id.rv_messages);
            // Two rows, one for each recent entry written above.
            return rv != null && rv.getChildCount() == 2;
        });
        String screen = Host.screen(activity, R.id.mainFragment);
        assertTrue(screen, screen.contains("5090") && screen.contains("On my way"));
        RecyclerView rv = activity.findViewById(R.id.rv_messages);
        // Row 1 is the image entry, whose last message is replaced by the app's image label.
        assertEquals(activity.getString(R.string.image_message),
                ((TextView) rv.getChildAt(1).findViewById(R.id.tv_last_message)).getText().toString());

        rv.getChildAt(0).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("90", chat.getStringExtra("orderId"));
        // With entries present, the empty-list placeholder stays hidden.
        assertFalse(activity.findViewById(R.id.rl_no_item).isShown());
    }
}
