package sa.ixroro.winchprovider.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sa.ixroro.winchprovider.Ui.Trip.TripActivity;

/**
 * A pushed order request (Constant.BROADCAST_NEW_ORDER_REQUEST, with the order's JSON as "order")
 * opens the trip screen on it, as the push service does itself before Android 9.
 */
public class NewOrderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        openTrip(context, intent);
    }

    static void openTrip(Context context, Intent intent) {
        Intent trip = new Intent(context, TripActivity.class);
        trip.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.getExtras() != null) trip.putExtras(intent.getExtras());
        context.startActivity(trip);
    }
}
