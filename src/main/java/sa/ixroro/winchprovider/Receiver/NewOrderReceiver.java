package sa.ixroro.winchprovider.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A pushed order request (Constant.BROADCAST_NEW_ORDER_REQUEST, with the order's JSON as "order")
 * opens the trip screen on it, as the push service does itself before Android 9.
 */
public class NewOrderReceiver extends BroadcastReceiver {
    static final String TRIP_ACTIVITY = "sa.ixroro.winchprovider.Ui.Trip.TripActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        openTrip(context, intent);
    }

    static void openTrip(Context context, Intent intent) {
        Intent trip = new Intent().setClassName(context, TRIP_ACTIVITY);
        trip.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.getExtras() != null) trip.putExtras(intent.getExtras());
        context.startActivity(trip);
    }
}
