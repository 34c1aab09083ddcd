package sa.ixroro.winchprovider.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A customer accepted this provider's offer (Constant.BROADCAST_FURNITURE_OFFER_ACCEPTED, with the
 * order's JSON as "order" and where = "multiOrder"): the trip screen opens on the provider's
 * orders.
 */
public class OfferFurnitureAcceptedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NewOrderReceiver.openTrip(context, intent);
    }
}
