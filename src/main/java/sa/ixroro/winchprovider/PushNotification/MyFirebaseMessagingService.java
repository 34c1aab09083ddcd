/*
 * Receives Firebase Cloud Messaging pushes and turns each one into broadcasts, a direct screen
 * launch, a system notification, or a mix of these. onMessageReceived takes the type, ids, title,
 * body and order JSON from the data payload and passes them to sendNotification. sendNotification
 * maps the type string to a numeric case, then either returns early (broadcast only, or the screen
 * is already open) or sets the tap target before posting. The fields pendingIntent,
 * notificationNumber, CHANNEL_ID and clickId carry state between sendNotification and its helpers
 * within one call, so the helpers must run after notificationNumber is drawn. onNewToken uploads a
 * refreshed device token only while the provider is logged in.
 */
package sa.ixroro.winchprovider.PushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Messages.MessageActivity;
import sa.ixroro.winchprovider.Ui.Trip.TripActivity;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.IResult;
import sa.ixroro.winchprovider.Volley.VolleyService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMessagingServce";
    /**
     * Tap target of the notification being built. sendNotification sets it to the MainActivity
     * default, and the per-type branches or openFragmentUsingMainActivity may replace it before
     * posting.
     */
    PendingIntent pendingIntent;
    /**
     * Random id drawn on each sendNotification call and used as the PendingIntent request code.
     */
    int notificationNumber;
    /**
     * Reset to "1" by each sendNotification call; createNotificationChannelFurnitureOrders
     * overwrites it for that call only. Before API 26 it is also parsed as the notification number, so it
     * must stay a numeric string.
     */
    String CHANNEL_ID = "1";
    /**
     * Comes from the payload's click_id, or from the data JSON when the payload has none. The
     * offer branch and the hide-order-request branch read it.
     */
    String clickId;
    String winchId;



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // Both stay null when the message has only a notification payload, so that path reaches no
        // specific case.
        String orderId = null;
        String type = null;
        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {

            type = remoteMessage.getData().get("click_action");
            clickId = remoteMessage.getData().get("click_id");
            winchId = remoteMessage.getData().get("winch_id");
            // JSON string whose "order" member holds the order that the per-type branches parse or
            // forward.
            String data = remoteMessage.getData().get("data");
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("body");


            if (data != null && !data.isEmpty())
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    // A top-level click_id wins; the one inside the JSON is only a fallback.
                    if(clickId==null && jsonObject.has("click_id"))
                        clickId= jsonObject.getString("click_id");

                    // Throws when "order" is absent; the message is then sent below with an
                    // empty order.
                    orderId = jsonObject.getString("order");
                } catch (Exception e) {
                }

            // The order text goes in as sendNotification's data argument, and a missing order
            // becomes "", so this path never passes null.
            sendNotification(title, message, type, orderId != null ? orderId : "", data);


        }

        // The notification payload is handled only for a message that carries no data payload.
        if (remoteMessage.getNotification() != null && (remoteMessage.getData() == null || remoteMessage.getData().isEmpty())) {

            // type and orderId are still null here, so sendNotification matches no case and shows
            // a plain notification that opens MainActivity.
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), type, orderId, "");
        }

    }


    @Override
    public void onNewToken(String s) {


        // When logged out, the new token is dropped here and not uploaded.
        if (Utils.isLogin(this))
            sendTokenToServer(s);
    }

    private void sendTokenToServer(String deviceToken) {


        HashMap<String, Object> params = new HashMap<>();
        params.put("device_token", deviceToken);
        VolleyService uploadProfileService;
        // Both callbacks are empty, so the upload's success or failure has no effect here.
        IResult mResultCallback = new IResult() {
            @Override
            public void notifySuccessPost(final String response) {

            }

            @Override
            public void notifyError(EErrorType errorType, String message, String data) {
            }

        };
        uploadProfileService = new VolleyService(mResultCallback, getApplicationContext());

        // Posts a single device_token parameter to the update-profile endpoint.
        uploadProfileService.postDataVolley(Constant.BASE_URL + Constant.getUpdateProfile(), params);

    }

    /**
     * Routes one push by its type. The first switch maps the type string to a number and the
     * second acts on that number. Branches that return post no system notification; branches that
     * break go on to the posting code at the end. data is the order text, which the branches parse
     * into OrderDetails where they need it.
     */
    private void sendNotification(String title, String message, String type, String data, String objData) {

        Bundle bundle = new Bundle();
        CHANNEL_ID = "1";
        Intent intent = new Intent(this, MainActivity.class);
        // Default tap target is MainActivity, reusing an existing instance through CLEAR_TOP.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A random id from 0 to 99 lets notifications stack, e.g. 0.4237 gives 42. Two
        // notifications that draw the same id replace each other.
        // From API 26 on the notification is shown under it; its PendingIntents take it as request code.
        notificationNumber = (int) (Math.random() * 100);
        pendingIntent = PendingIntent.getActivity(this, notificationNumber,
                intent, PendingIntent.FLAG_ONE_SHOT);

        // -1 stands for an unknown or null type. Like dashboard_ads (1), it matches no case in the
        // second switch, so the default MainActivity notification is shown.
        int notificationId=-1;

        // A null type is switched on as "", because switching on a null String throws
        // NullPointerException.
        switch (type == null ? "" : type){

            case "new_goods_order":
                notificationId=4;
                break;

            case "new_furniture_order":
                notificationId=3;
                break;

            case "order_request":
                notificationId=2;
                break;

            case "order_assigned":
                notificationId=6;
                break;

            case "offer_accepted":
                notificationId=7;
                break;

            case "provider_on_way":
                notificationId=8;
                break;

            case "trip_started":
                notificationId=10;
                break;

            case "offer_rejected":
                notificationId=17;
                break;


            case "provider_arrive":
                notificationId=9;
                break;

            case "owner_order_assigned":
                notificationId=5;
                break;


            case "order_complete":
                notificationId=11;
                break;

            case "order_canceled":
                notificationId=12;
                break;

            case "message_receive":
                notificationId=19;

                break;
            case "owner_offer_accepted":
                notificationId=18;
                break;

            case "user_cancel_order":

                notificationId=14;
                break;

            case "receiver_cancel_order":
                notificationId=13;
                break;

            case "hide_order_request":
                notificationId=32;
                break;

            case "dashboard_ads_content":
                notificationId=0;
                break;

            case "dashboard_ads":
                notificationId=1;
                break;

            case "provider_cancel_order_accepted":
                notificationId=15;
                break;


            case "admin_cancel_order":
                notificationId=16;
                break;

            case "points_added":
                notificationId=28;
                break;

            case "amount_subtracted":
                notificationId=23;
                break;

            case "amount_receive":
                notificationId=21;
                break;

            case "amount_sent":
                notificationId=20;
                break;


            case "amount_added":
                notificationId=22;
                break;

            case "withdraw_accepted":
                notificationId=24;
                break;

            case "withdraw_rejected":
                notificationId=25;
                break;

            case "bank_transfer_accepted":
                notificationId=26;
                break;


            case "bank_transfer_rejected":
                notificationId=27;
                break;

            case "account_disabled":
                notificationId=29;
                break;

            case "CREDIT_LIMIT_REACHED":
                notificationId=30;
                break;


            case "report_closed":
                notificationId=31;
                break;

            case "order_rated":
                notificationId=37;
                break;

            case "payment_was_made":
                notificationId=35;
                break;


            case "payment_method_is_cash":
                notificationId=34;
                break;

            case "payment_method_is_online":
                notificationId=33;
                break;

            case "money_collected":
                notificationId=36;
                break;


        }


        // Cases are grouped by effect. A case must return to stay silent, or break to also post
        // the notification.
        switch (notificationId){

            //offer notification
            case 0:

                // click_id is passed as notificationId, which NotificationOfferActivity uses to
                // fetch the offer content.
                Intent intent1 = new Intent(this, NotificationOfferActivity.class);
                intent1.putExtra("notificationId", clickId);
                pendingIntent = PendingIntent.getActivity(this, notificationNumber,
                        intent1, PendingIntent.FLAG_ONE_SHOT);

                break;

            //order request
            case 2:

                // If the new-order screen is already showing, the push is dropped with no
                // notification and no broadcast.
                if (MyApplication.isNewOrderVisible())
                    return;


                // From API 28, a full-screen notification is posted instead of starting
                // TripActivity, and a broadcast carries the order text to live receivers.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    startActivityNotification(getApplicationContext(), data, title, message);
                    bundle.putString("order", data);
                    Utils.sendBlankBroadcastWithData(this, Constant.BROADCAST_NEW_ORDER_REQUEST, bundle);
                    return;
                }else {
                    // Below API 28, TripActivity starts at once. NEW_TASK is required because the
                    // start comes from a Service context, not an Activity.
                    Intent myIntent = new Intent(this, TripActivity.class);

                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bundle.putString("order", data);
                    myIntent.putExtras(bundle);

                    startActivity(myIntent);
                    return;
                }


            case 3:
            case 4:
            case 5:
                // The tap opens MainActivity's furnitureOrders screen. CHANNEL_ID then switches to
                // the furniture-orders channel, which has its own sound, for the notification
                // posted below.
                openFragmentUsingMainActivity("furnitureOrders",intent,null,null,bundle,pendingIntent);
                createNotificationChannelFurnitureOrders();
                Utils.sendBlankBroadcast(this, Constant.BROADCAST_NEW_FURNITURE_ORDER);
                break;

            case 6:
            case 7:
                // The order goes in as raw text here, unlike the later cases that parse it into
                // OrderDetails.
                bundle.putString("order", data);
                bundle.putString("where", "multiOrder");
                Utils.sendBlankBroadcastWithData(this, Constant.BROADCAST_FURNITURE_OFFER_ACCEPTED, bundle);
                break;

            case 8:
            case 9:
                // Provider-on-way and provider-arrived share one broadcast and post no
                // notification.
                bundle.putParcelable("order", GsonWrapper.fromJson(data, OrderDetails.class));
                Utils.sendBlankBroadcastWithData(this, "sa.ixroro.winchprovider.broadcast_provider_arrived", bundle);

                return;

            case 10:
                bundle.putParcelable("order", GsonWrapper.fromJson(data, OrderDetails.class));
                Utils.sendBlankBroadcastWithData(this, "sa.ixroro.winchprovider.broadcast_trip_started", bundle);
                return;

            case 11:
                bundle.putParcelable("order", GsonWrapper.fromJson(data, OrderDetails.class));
                Utils.sendBlankBroadcastWithData(this, Constant.BROADCAST_FINISHED_ORDER, bundle);
                break;
            // All cancellation types share one broadcast, then post a notification that opens
            // MainActivity.
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:

                bundle.putParcelable("order", GsonWrapper.fromJson(data, OrderDetails.class));
                Utils.sendBlankBroadcastWithData(this, Constant.BROADCAST_CANCELED_ORDER, bundle);
                break;

            case 19:

                // While MyApplication reports an activity visible, chat pushes are dropped.
                // Otherwise the tap opens MessageActivity.
                if (MyApplication.isActivityVisible())
                    return;

                Intent myIntent = new Intent(this, MessageActivity.class);

                // data must hold order JSON here, since its id and winch id fill the extras. The
                // order id becomes the request code, so order 512 uses 512 rather than the random
                // notificationNumber.
                OrderDetails orderDetails = GsonWrapper.fromJson(data, OrderDetails.class);
                bundle.putParcelable("order", orderDetails);
                bundle.putString("orderId", orderDetails.getId()+"");
                bundle.putString("winchId", orderDetails.getWinchId()+"");

                myIntent.putExtras(bundle);
                pendingIntent = PendingIntent.getActivity(this, orderDetails.getId(),
                        myIntent, PendingIntent.FLAG_ONE_SHOT);
                break;


            case 17:
            case 18:
                // The tap opens the furnitureOrderDetails screen with the parsed order in the
                // extras.
                openFragmentUsingMainActivity("furnitureOrderDetails",intent,data,null,bundle,pendingIntent);
                break;

            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
                // Every wallet and transfer outcome opens the same wallet screen.
                openFragmentUsingMainActivity("wallet",intent,null,null,bundle,pendingIntent);
                break;

                case 28:
                    openFragmentUsingMainActivity("points",intent,null,null,bundle,pendingIntent);
                    break;

            case 29:
            case 30:
                // Disabled accounts and a reached credit limit share one broadcast and still post
                // a notification.
                Utils.sendBlankBroadcast(this,Constant.BROADCAST_ACCOUNT_DISABLED);
                break;

            case 31:
                openFragmentUsingMainActivity("complaintsList",intent,null,null,bundle,pendingIntent);

                break;


            case 32:
                // clickId carries the hidden order's id. The broadcast goes out first, then the
                // full-screen new-order alert is cancelled, and nothing new is posted.
                bundle.putString("orderId", clickId);
                Utils.sendBlankBroadcastWithData(this, Constant.BROADCAST_HIDE_ORDER_REQUEST, bundle);
                hideOrderRequest();
                return;


            case 33:
            case 34:
                bundle.putParcelable("order", GsonWrapper.fromJson(data, OrderDetails.class));
                Utils.sendBlankBroadcastWithData(this, Constant.BROADCAST_PAYMENT_METHOD_CHANGED, bundle);
                break;


            case 35:
                bundle.putParcelable("order", GsonWrapper.fromJson(data, OrderDetails.class));
                Utils.sendBlankBroadcastWithData(this, Constant.BROADCAST_PAYMENT_WAS_MADE, bundle);
                break;

            // Broadcast only; unlike the payment cases above, no notification is posted.
            case 36:
                bundle.putParcelable("order", GsonWrapper.fromJson(data, OrderDetails.class));
                Utils.sendBlankBroadcastWithData(this, Constant.BROADCAST_MONEY_COLLECTED, bundle);
                return;

            case 37:
                bundle.putParcelable("order", GsonWrapper.fromJson(data, OrderDetails.class));
                Utils.sendBlankBroadcastWithData(this, Constant.BROADCAST_ORDER_RATED, bundle);
                return;
        }


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the pre-API-26 path reads this; on 26 and later the channel decides the sound.
        boolean isSoundEnabled = SharedPreferenceManager.getInstance().getSettings(getApplicationContext()).isEnableSoundNotification();



        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            // Below API 26 the channel id "1" given here has no effect.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "1")
                            .setAutoCancel(true)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setLights(Color.BLUE, 1000, 300)
                            .setDefaults(Notification.DEFAULT_VIBRATE)
                            .setContentTitle(title)
                            .setContentText(message);

            // With sound off, minimum priority is used. DEFAULT_VIBRATE is set either way.
            if (isSoundEnabled) {
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            } else {
                notificationBuilder.setPriority(Notification.PRIORITY_MIN);
            }
            // This local shadows the field. The id is CHANNEL_ID as a number, 1 by default, so
            // each notification on the same channel replaces the previous one instead of stacking.
            int notificationNumber = Integer.valueOf(CHANNEL_ID);
            notificationManager.notify(notificationNumber, notificationBuilder.build());
        } else {
            // Creating a channel whose id already exists keeps its importance and sound, so the
            // furniture channel made earlier keeps its custom sound.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "WiNCH", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            // setChannelId below overrides the "1" given to the constructor.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, "1")
                            .setAutoCancel(true)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setContentTitle(title)
                            .setContentText(message)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setChannelId(CHANNEL_ID);


            // Posted under the random notificationNumber, so notifications stack unless two draws
            // collide.
            notificationManager.notify(notificationNumber, notificationBuilder.build());
        }
    }

    /**
     * Only API 26 and later are handled, since startActivityNotification posts the full-screen
     * alert only there.
     */
    private void hideOrderRequest() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);

            notificationManager.cancel(Constant.ID_NOTIFICATION_NEW_ORDER);

        }
    }

    /**
     * Puts the parsed order, the optional id and the "open" fragment name into the shared bundle.
     * With FLAG_UPDATE_CURRENT, the new extras replace those of a live MainActivity
     * PendingIntent with the same request code: the one of a notification under the same id.
     */
    private void openFragmentUsingMainActivity(String fragName, Intent intentData, String data, String id, Bundle bundle, PendingIntent pendingIntent) {

        if (data != null && !data.isEmpty())
            bundle.putParcelable("order", GsonWrapper.fromJson(data, OrderDetails.class));

        if (id != null && !id.isEmpty())
            bundle.putString("id", id);

        bundle.putString("open", fragName);
        intentData.putExtras(bundle);
        // Uses the field notificationNumber, so it must run after sendNotification has drawn it.
        this.pendingIntent = PendingIntent.getActivity(this, notificationNumber,
                intentData, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Routes the current notification to the furniture-orders channel. On API 26 and later it also
     * registers that channel with a custom sound from res/raw.
     */
    private void createNotificationChannelFurnitureOrders() {

        boolean isSoundEnabled = SharedPreferenceManager.getInstance().getSettings(getApplicationContext()).isEnableSoundNotification();


        // android.resource URI built from the package name and the raw resource id.
        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.furniture_order);


        // Set before the version check, so it applies on every API level. sendNotification
        // resets it for the next notification.
        CHANNEL_ID = Constant.CHANNEL_ID_FURNITURE_ORDERS;


        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.furniture_orders);
            String description = getString(R.string.furniture_orders_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            channel.setSound(soundUri, audioAttributes);
            channel.setLightColor(Color.BLUE);


            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Posts the full-screen new-order alert on API 26 and later; sendNotification calls it only
     * from API 28. Tapping the alert, pressing its action button and the full-screen launch all
     * open TripActivity with the order text. Below API 26 it posts nothing.
     */
    public void startActivityNotification(Context context, String order, String title, String message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, TripActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("order", order);
        intent.putExtras(bundle);
        // NEW_TASK together with CLEAR_TASK starts TripActivity in a fresh task and clears any
        // activities already in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 with UPDATE_CURRENT means each new order rewrites the extras of the one
        // shared PendingIntent, so an older alert also opens the latest order.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getApplicationContext().getPackageName() + "/" + R.raw.new_order_fullscreen);

            // The action label is the see-order-details string wrapped in a font tag that carries
            // the green color value.
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_furniture_order,
                    HtmlCompat.fromHtml("<font color=\"" + ContextCompat.getColor(context, R.color.green) + "\">" + context.getString(R.string.see_order_details) + "</font>", HtmlCompat.FROM_HTML_MODE_LEGACY), pendingIntent)
                    .build();

            // Default timeout of 40 seconds, in milliseconds.
            Long timeoutAfter=40*1000L;


            if(SharedPreferenceManager.getInstance().getConfigs(context)!=null){
                // The configured wait is in seconds, so "30" gives 30000 ms. Long.parseLong throws
                // on a non-numeric value.
                timeoutAfter= Long.parseLong(SharedPreferenceManager.getInstance().getConfigs(context).getWaitOrderSecond())*1000;
            }


            // Ongoing, so it can't be swiped away; setTimeoutAfter removes it once the wait has
            // passed.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, "3")
                            .setAutoCancel(true)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setLights(Color.BLUE, 1000, 300)
                            .setDefaults(Notification.DEFAULT_VIBRATE)
                            .setContentTitle(title)
                            .setTimeoutAfter(timeoutAfter)
                            .setOngoing(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .addAction(action)
                            .setFullScreenIntent(pendingIntent, true)
                            .setContentText(message);


            // Media usage and STREAM_MUSIC route the new-order sound through the media stream
            // rather than the notification stream.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();


            // Channel "3" matches the builder's channel id. Its sound is fixed the first time the
            // channel is created.
            NotificationChannel notificationChannelNew = new NotificationChannel("3", "New Order", NotificationManager.IMPORTANCE_HIGH);
            notificationChannelNew.setSound(soundUri, audioAttributes);
            notificationChannelNew.enableLights(true);
            notificationChannelNew.enableVibration(true);

            notificationChannelNew.setDescription("New Order");
            Objects.requireNonNull(notificationManager).createNotificationChannel(notificationChannelNew);

            NotificationManager notificationManagerRequest =
                    getSystemService(NotificationManager.class);


            Notification notification = notificationBuilder.build();
            // keep the sound repeating until the user responds
            notification.flags |= Notification.FLAG_INSISTENT;


            // The id is fixed, so a newer order replaces the current alert and hideOrderRequest
            // can cancel it.
            notificationManagerRequest.notify(Constant.ID_NOTIFICATION_NEW_ORDER, notification);


        }

    }
}
