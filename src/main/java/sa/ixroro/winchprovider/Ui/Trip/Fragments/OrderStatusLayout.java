/*
 * Custom view for a provider's active order: it inflates one layout, switches its sections and
 * main button between four order stages, and fills them with addresses, a distance-based time
 * estimate, the payment type and a running trip timer. Taps become dialer, map or call-dialog
 * launches. The host calls setData with the order and a status string to fill the texts, and
 * changeStatus with a status to choose which sections show and what the main button says; neither
 * calls the other, so both are needed for a consistent panel. Taps are ignored until setData has
 * stored an order, and main-button and message taps go to the listener set through
 * setOnButtonsClickListener.
 */
package sa.ixroro.winchprovider.Ui.Trip.Fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.Locale;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.LocationModel;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Widget.Chronometer;

/**
 * Handles its own children's clicks, so every child registered with this listener ends up in
 * onClick.
 */
public class OrderStatusLayout extends RelativeLayout implements View.OnClickListener {

    Button btnChangeStatus;
    TextView tvLoadingAddress, tvMessageUnread, tvEstimatedTime,
            tvTripAddress, tvTripAddress2, tvPayment;
    Chronometer tvTripTime;
    ImageView icCall, icMessage;
    LinearLayout orderOptions, directions, payment;
    LinearLayout acceptedOrder, tripDetails, startedTransport;
    RelativeLayout rlTripAddress;
    private OnButtonsClickListener listener;
    /**
     * Directions target written by setData as text copies of the pickup or drop-off coordinates;
     * the pair "-1","-1" means no destination, and both stay null until a setData case assigns
     * them. userPhone is only assigned when the order has a user, otherwise it keeps its previous
     * value.
     */
    String latDirections, lngDirections, userPhone;

    /**
     * Stored by setData; onClick checks it for null, so clicks before the first setData do
     * nothing.
     */
    OrderDetails orderDetails;
    TextView tvTripDistance;
    View dividerPayment;

    public OrderStatusLayout(Context context) {
        super(context);
        initView(context);
    }


    public OrderStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this panel, which is
     * why the findViewById calls that follow can reach them.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_order_status, this, true);

        btnChangeStatus = findViewById(R.id.btn_change_status);
        btnChangeStatus.setOnClickListener(this);
        acceptedOrder = findViewById(R.id.accepted_order);
        tvLoadingAddress = findViewById(R.id.tv_loading_address);
        TextView labelEstimatedTime = findViewById(R.id.label_estimated_time);
        tvEstimatedTime = findViewById(R.id.tv_estimated_time);
        orderOptions = findViewById(R.id.options_order);
        tvMessageUnread = findViewById(R.id.tv_message_unread);
        icCall = findViewById(R.id.ic_call);
        icMessage = findViewById(R.id.ic_message);
        icCall.setOnClickListener(this);
        icMessage.setOnClickListener(this);
        tripDetails = findViewById(R.id.trip_details);
        startedTransport = findViewById(R.id.started_transport);
        directions = findViewById(R.id.directions);
        rlTripAddress = findViewById(R.id.rl_trip_address);
        tvTripAddress = findViewById(R.id.tv_trip_address);
        tvTripAddress2 = findViewById(R.id.tv_trip_address2);
        TextView labelTripTime = findViewById(R.id.label_trip_time);
        tvTripTime = findViewById(R.id.tv_trip_time);
        TextView labelTripDistance = findViewById(R.id.label_trip_distance);
        tvTripDistance = findViewById(R.id.tv_trip_distance);
        dividerPayment = findViewById(R.id.dividerPayment);
        payment = findViewById(R.id.payment);
        tvPayment = findViewById(R.id.tv_payment);
        TextView tvTripDistanceUnit = findViewById(R.id.tv_trip_distance_unit);

        // The directions, call, message and change-status views get this listener here; the trip
        // address row gets it only in setData, when an inside transport has no drop-off location.
        directions.setOnClickListener(this);



    }


    /**
     * Points the chronometer at a start time in milliseconds and starts it running.
     */
    private void setTripTime(long startTransportTime) {
        tvTripTime.setBase(startTransportTime);
        tvTripTime.start();

        tvTripTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // nothing to do
            }
        });
    }

    public void showOrderOptions(Boolean shouldShow) {
        if (shouldShow) {
            // Showing the options sets them VISIBLE; they appear once this panel itself is shown.
            orderOptions.setVisibility(VISIBLE);
        } else {
            orderOptions.setVisibility(GONE);
        }
    }

    /**
     * Distance in kilometres from the provider's stored current location to the given coordinates,
     * rounded to two decimals; returns 0.0 when no location is stored, and both strings must parse
     * as doubles. Example: 5678 m becomes 5.678 km, formatted "5.68", returned as 5.68.
     */
    public double calculateDistance(String lat2, String lng2) {

        LatLng currentLocation = SharedPreferenceManager.getInstance().getCurrentLocation(getContext());
        if (currentLocation == null) {
            return 0.0;
        }
        Location locationA = new Location("provider");
        locationA.setLatitude(currentLocation.latitude);
        locationA.setLongitude(currentLocation.longitude);

        Location locationB = new Location("order");
        locationB.setLatitude(Double.parseDouble(lat2));
        locationB.setLongitude(Double.parseDouble(lng2));

        double distance = locationA.distanceTo(locationB);

        // The English locale keeps the decimal separator a dot, so Double.parseDouble can read the
        // formatted text back.
        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(new Locale("en"));
        df.applyPattern("###.##");

        return Double.parseDouble(df.format(distance / 1000));
    }


    /**
     * status names the stage the order is in now; each case shows that stage's sections and labels
     * the button with the action that advances it, e.g. "in_way" shows trip details and labels the
     * button as arrived. Any other status changes nothing.
     */
    public void changeStatus(boolean is_roadside_assistance, String status) {

        switch (status) {
            case "provider_accept":
                makeAcceptedOrderAsInWay();
                break;
            case "in_way":
                makeArrivedOrder();
                break;
            case "arrive":
                makeStartTransportOrder(is_roadside_assistance);
                break;
            case "active_now":
                makeEndOrder();
                break;
        }
    }

    private void makeAcceptedOrderAsInWay() {
        acceptedOrder.setVisibility(VISIBLE);
        showOrderOptions(true);
        btnChangeStatus.setText(getContext().getString(R.string.in_the_way_to_customer));
    }


    private void makeArrivedOrder() {
        acceptedOrder.setVisibility(GONE);
        startedTransport.setVisibility(GONE);
        tripDetails.setVisibility(VISIBLE);
        showOrderOptions(true);
        btnChangeStatus.setText(getContext().getString(R.string.arrived_to_the_customer));
    }

    /**
     * For roadside assistance the button goes straight to a red end action instead of start
     * transport.
     */
    private void makeStartTransportOrder(boolean is_roadside_assistance) {
        acceptedOrder.setVisibility(GONE);
        startedTransport.setVisibility(GONE);
        tripDetails.setVisibility(VISIBLE);
        showOrderOptions(true);
        if (is_roadside_assistance) {
            btnChangeStatus.setText(getContext().getString(R.string.end));
            btnChangeStatus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red));
        } else {
            btnChangeStatus.setText(getContext().getString(R.string.start_transport));
        }

    }

    /**
     * Last stage: the started-transport section appears alongside trip details and the button
     * becomes a red end button.
     */
    private void makeEndOrder() {
        acceptedOrder.setVisibility(GONE);
        startedTransport.setVisibility(VISIBLE);
        tripDetails.setVisibility(VISIBLE);
        showOrderOptions(true);
        btnChangeStatus.setText(getContext().getString(R.string.end));
        btnChangeStatus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red));
    }

    /**
     * Every branch needs a stored order, and the message and change-status branches also need a
     * listener set beforehand. The call icon opens either the call dialog or the dialer,
     * directions uses the stored coordinates, and the trip address row forces the "-1" pair so
     * maps opens without a destination.
     */
    @Override
    public void onClick(View v) {

        if (orderDetails != null) {
            switch (v.getId()) {
                case R.id.ic_call:
                    checkWhatOpen();
                    break;
                case R.id.ic_message:
                    listener.openMessage();
                    break;
                case R.id.btn_change_status:
                    listener.onButtonClick();
                    break;
                case R.id.directions:
                    setDirectionsButtons(latDirections, lngDirections);
                    break;
                case R.id.rl_trip_address:
                    setDirectionsButtons("-1", "-1");
                    break;
            }
        }
    }

    /**
     * When the order owner is not the receiver, shows CallOwnerOrderFragment as a dialog with the
     * order id, customer and receiver in its arguments; otherwise dials the stored user phone. The
     * cast requires this view to sit inside an AppCompatActivity.
     */
    private void checkWhatOpen() {
        if (!orderDetails.is_order_owner_receiver()) {
            CallOwnerOrderFragment mCallOwnerOrderFragment = CallOwnerOrderFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("orderId", orderDetails.getId());
            bundle.putParcelable("customer", orderDetails.getUser());
            bundle.putParcelable("receiver", orderDetails.getReceiver());

            FragmentTransaction ft = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
            mCallOwnerOrderFragment.setArguments(bundle);
            mCallOwnerOrderFragment.show(ft, null);
        } else {
            openDialPad(userPhone);
        }
    }


    /**
     * Fills the texts for pendingStatus and records the directions target, but does not switch the
     * main sections, which changeStatus does. The first three cases read the pickup location, so
     * it must be present for them.
     */
    public void setData(String pendingStatus, OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
        if (orderDetails.getUser() != null) {
            userPhone = orderDetails.getUser().getFullMobileWithPlus();
        }
        LocationModel fromLocation = orderDetails.getFrom_location();
        switch (pendingStatus) {
            case "provider_accept":
                // Joins address and address2 with " - " when address2 has text, e.g. "Main St -
                // Gate 3"; otherwise shows the address alone.
                String loadingAddress = orderDetails.getFrom_location().getAddress2() != null &&
                        !orderDetails.getFrom_location().getAddress2().isEmpty()
                        ? orderDetails.getFrom_location().getAddress() + " - " + orderDetails.getFrom_location().getAddress2() : orderDetails.getFrom_location().getAddress();
                tvLoadingAddress.setText(loadingAddress);

                // estimated minutes assuming an average speed of 20 km/h
                int distanceTime = (int) Math.round(calculateDistance(orderDetails.getFrom_location().getLatitude() + "",
                        orderDetails.getFrom_location().getLongitude() + "") / 20 * 60);
                // Example: 5.68 km / 20 * 60 = 17.04, rounded to 17 minutes, which timeConversion
                // shows as minutes only.
                tvEstimatedTime.setText(timeConversion(distanceTime));
                break;
            case "in_way":
                tvTripAddress.setText(orderDetails.getFrom_location().getAddress());
                // Nothing in this case hides the second line, so without address2 it keeps
                // whatever visibility and text it had before.
                if (orderDetails.getFrom_location().getAddress2() != null &&
                        !orderDetails.getFrom_location().getAddress2().isEmpty()) {
                    tvTripAddress2.setVisibility(View.VISIBLE);
                    tvTripAddress2.setText(orderDetails.getFrom_location().getAddress2());
                }
                latDirections = fromLocation.getLatitude() + "";
                lngDirections = fromLocation.getLongitude() + "";
                break;
            case "arrive":
                tvTripAddress.setText(orderDetails.getFrom_location().getAddress());
                if (orderDetails.getFrom_location().getAddress2() != null &&
                        !orderDetails.getFrom_location().getAddress2().isEmpty()) {
                    tvTripAddress2.setVisibility(View.VISIBLE);
                    tvTripAddress2.setText(orderDetails.getFrom_location().getAddress2());
                }
                latDirections = fromLocation.getLatitude() + "";
                lngDirections = fromLocation.getLongitude() + "";
                // Same roadside override as makeStartTransportOrder, taken from the order's
                // category instead of a passed flag.
                if (orderDetails.getCategory().isRoadsideAssistance()) {
                    btnChangeStatus.setText(getContext().getString(R.string.end));
                    btnChangeStatus.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.red));
                }
                break;
            case "active_now":
                // Rent orders hide the payment row and its divider; otherwise isOnlinePayment
                // decides between the online and cash labels.
                if (orderDetails.getIsRentOrder()) {
                    payment.setVisibility(GONE);
                    dividerPayment.setVisibility(GONE);
                } else {
                    payment.setVisibility(VISIBLE);
                    dividerPayment.setVisibility(VISIBLE);
                    if (isOnlinePayment()) {
                        tvPayment.setText(getContext().getString(R.string.online_payment));
                    } else {
                        tvPayment.setText(getContext().getString(R.string.cash));
                    }
                }
                // started_at is multiplied by 1000, so it is read as seconds and passed on as
                // milliseconds; 0 means no start was recorded, and the timer starts from the
                // current time.
                if (orderDetails.getStarted_at() != 0) {
                    setTripTime(orderDetails.getStarted_at() * 1000);
                } else {
                    setTripTime(System.currentTimeMillis());
                }

                // Transport types other than the three listed leave the address and directions as
                // they were.
                switch (orderDetails.getTransport_type()) {
                    case "inside":
                        // A latitude of exactly 0 counts as no drop-off location. The else branch
                        // stores the "-1" pair, shows a red prompt instead of an address, hides
                        // directions, and makes the address row clickable so it opens maps with no
                        // destination.
                        if (orderDetails.getTo_location() != null && orderDetails.getTo_location().getLatitude() != 0) {

                            tvTripAddress.setText(orderDetails.getTo_location().getAddress());
                            if (orderDetails.getTo_location().getAddress2() != null &&
                                    !orderDetails.getTo_location().getAddress2().isEmpty()) {
                                tvTripAddress2.setVisibility(View.VISIBLE);
                                tvTripAddress2.setText(orderDetails.getTo_location().getAddress2());
                            }
                            LocationModel toLocation = orderDetails.getTo_location();
                            latDirections = toLocation.getLatitude() + "";
                            lngDirections = toLocation.getLongitude() + "";
                        } else {
                            latDirections = "-1";
                            lngDirections = "-1";
                            tvTripAddress.setText(getContext().getString(R.string.ask_for_unloading_location));
                            tvTripAddress2.setVisibility(GONE);
                            tvTripAddress.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                            directions.setVisibility(GONE);
                            rlTripAddress.setOnClickListener(this);
                        }
                        break;
                    case "between":
                    case "outside":
                        // Unlike "inside", these types read to_location without a null check, so
                        // it must be present; address2 is written even when empty, without
                        // changing its visibility.
                        LocationModel toLocation = orderDetails.getTo_location();
                        latDirections = toLocation.getLatitude() + "";
                        lngDirections = toLocation.getLongitude() + "";
                        tvTripAddress.setText(orderDetails.getTo_location().getAddress());
                        tvTripAddress2.setText(orderDetails.getTo_location().getAddress2());
                        break;
                }

                break;
        }
    }

    /**
     * Both values must be non-null. With a destination it builds a maps URL whose daddr is
     * "lat,lng", e.g. "24.7,46.6". Either way the intent is pinned to the maps package, so that
     * app must be installed for startActivity to find it.
     */
    private void setDirectionsButtons(String latitude, String longitude) {
        // "-1" means no destination is known, so just open the maps app
        if (latitude.equals("-1") && longitude.equals("-1")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.google.android.apps.maps");
            getContext().startActivity(intent);
        } else {
            Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%s,%s",
                    latitude, longitude));

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            getContext().startActivity(mapIntent);
        }

    }

    /**
     * Splits total minutes into hours and remainder: 75 becomes 1 hour 15 minutes, while 17 stays
     * 17 minutes with no hour part.
     */
    private String timeConversion(int totalMins) {
        int seconds = totalMins * 60 % 60;
        int minutes = totalMins % 60;
        int hours = totalMins / 60;

        if (hours == 0) {
            return String.format(getContext().getString(R.string.min_value), "" + minutes);
        } else {
            return String.format(getContext().getString(R.string.hr_min_value), "" + hours, "" + minutes);
        }
    }

    /**
     * The text "null" counts the same as "0". INVISIBLE hides the badge but keeps its space in the
     * layout.
     */
    public void setMessagesUnread(String messagesUnread) {
        if (!messagesUnread.equals("0") && !messagesUnread.equals("null")) {
            tvMessageUnread.setText(messagesUnread);
            tvMessageUnread.setVisibility(VISIBLE);
        } else {
            tvMessageUnread.setVisibility(INVISIBLE);
        }
    }

    /**
     * "#.##" shows up to two decimals and drops trailing zeros, e.g. 3.456 gives "3.46" and 4.0
     * gives "4". Unlike calculateDistance, it formats with the device locale.
     */
    public void setTripDistance(Double tripDistance) {
        String str = new DecimalFormat("#.##").format(tripDistance);
        tvTripDistance.setText(String.format(Locale.ENGLISH, getContext().getString(R.string.km_value), str));
    }

    public void setOnButtonsClickListener(OnButtonsClickListener listener) {
        this.listener = listener;
    }


    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     */
    public void openDialPad(String number2) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number2, null));
        getContext().startActivity(callIntent);
    }

    /**
     * Reads the receiver's method when the receiver pays, else the main method. A missing method
     * or method id gives false, and so does any type other than "online".
     */
    private boolean isOnlinePayment() {

        if (isPaymentOnReceiver()) {
            if (orderDetails.getPayment().getReceiver_method() != null && orderDetails.getPayment().getReceiver_method().getId() != null)
                return orderDetails.getPayment().getReceiver_method().getType().equals("online");
        } else if (orderDetails.getPayment().getMain_method() != null && orderDetails.getPayment().getMain_method().getId() != null)
            return orderDetails.getPayment().getMain_method().getType().equals("online");
        return false;

    }

    /**
     * Compares the main method id by its text form, whatever its type; a null id becomes "null"
     * and does not match.
     */
    private boolean isPaymentOnReceiver() {
        return orderDetails.getPayment().getMain_method() != null && String.valueOf(orderDetails.getPayment().getMain_method().getId()).equals("5");
    }


    /**
     * Implemented by the host: onButtonClick for the main status button, openMessage for the
     * message icon.
     */
    public interface OnButtonsClickListener {
        void onButtonClick();

        void openMessage();
    }
}
