/*
 * A custom view that shows an incoming order so the provider can accept or decline it, playing a
 * looping alert sound from the moment it is built. setData fills the inflated layout from an
 * OrderDetails: the transport type decides which address, distance and city rows appear, and the
 * order's category decides whether the roadside, refrigerator or worker panel is shown. The sound
 * pauses when the window loses focus, resumes when focus returns, and is released by stop().
 * Tapping either button disables that button and reports "accept" or "reject" to the listener
 * given through setOnButtonsClickListener.
 */
package sa.ixroro.winchprovider.Ui.Trip.Fragments;

import android.content.Context;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.RefrigeratorType;
import sa.ixroro.winchprovider.R;

public class NewOrderLayout extends RelativeLayout implements View.OnClickListener {

    RelativeLayout roadside;
    RelativeLayout orderOption;
    RelativeLayout orderOptionExtra;
    private OnButtonsClickListener listener;
    Button btnAccept, btnNotNow;
    TextView tvType, tvLoading, tvUnloading, tvTime, tvLoadingDistance, tvUnloadingDistance;
    TextView tvLoadingAddress, tvUnloadingAddress, roadsideServiceName, roadsideServiceDesc;
    TextView tvFromCity, tvToCity, labelOption, optionValue, labelOptionExtra, optionExtraValue;
    LinearLayout cities, fromCity, toCity;
    RelativeLayout rlTransport;
    RelativeLayout llUnloading;
    /**
     * Created and started in initView. stop() sets it to null, and both the focus handler and
     * stop() check for that.
     */
    MediaPlayer mMediaPlayer;
    ImageView secondCircle, dashLine;

    public NewOrderLayout(Context context) {
        super(context);
        initView(context);
    }


    public NewOrderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with attachToRoot set to true makes this view the parent, which is why the
        // findViewById calls below can reach the children.
        mInflater.inflate(R.layout.layout_new_order, this, true);

        TextView labelType = findViewById(R.id.label_type);
        tvType = findViewById(R.id.tv_type);
        tvLoading = findViewById(R.id.tv_loading);
        tvLoadingAddress = findViewById(R.id.tv_loading_address);
        tvLoadingDistance = findViewById(R.id.tv_loading_distance);
        tvUnloading = findViewById(R.id.tv_unloading);
        tvUnloadingAddress = findViewById(R.id.tv_unloading_address);
        tvUnloadingDistance = findViewById(R.id.tv_unloading_distance);
        tvTime = findViewById(R.id.tv_time);
        btnAccept = findViewById(R.id.btn_accept);
        btnNotNow = findViewById(R.id.btn_not_now);
        rlTransport = findViewById(R.id.rl_transport);
        orderOption = findViewById(R.id.orderOption);
        orderOptionExtra = findViewById(R.id.orderOptionExtra);
        roadside = findViewById(R.id.roadside);
        llUnloading = findViewById(R.id.rl_unloading);
        secondCircle = findViewById(R.id.second_circle);
        dashLine = findViewById(R.id.dash_line);

        labelOption = findViewById(R.id.labelOption);
        optionValue = findViewById(R.id.optionValue);
        labelOptionExtra = findViewById(R.id.labelOptionExtra);
        optionExtraValue = findViewById(R.id.optionExtraValue);

        roadsideServiceName = findViewById(R.id.roadsideServiceName);
        roadsideServiceDesc = findViewById(R.id.roadsideServiceDesc);

        cities = findViewById(R.id.cities);
        fromCity = findViewById(R.id.fromCity);
        toCity = findViewById(R.id.toCity);
        tvFromCity = findViewById(R.id.tvFromCity);
        tvToCity = findViewById(R.id.tvToCity);

        btnAccept.setOnClickListener(this);
        btnNotNow.setOnClickListener(this);
        // Playback begins as soon as the view is built and loops until focus is lost or stop()
        // releases the player.
        mMediaPlayer = MediaPlayer.create(context, R.raw.order_received);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_accept:
                // The tapped button is disabled first, so a second tap cannot report the same
                // choice twice. The listener must already be set before any click.
                btnAccept.setEnabled(false);
                listener.onButtonClick("accept");
                break;
            case R.id.btn_not_now:
                btnNotNow.setEnabled(false);
                listener.onButtonClick("reject");
                break;
        }
    }


    /**
     * Requires from_location and category to be present. The between and outside types also
     * require to_location, from_city and to_city. Distances are shown exactly as the order carries
     * them and are not computed here.
     */
    public void setData(OrderDetails order) {
        // The raw transport type is shown first, then replaced by a localized label for the known
        // types. Any other value keeps the raw text, and none of the address rows are filled.
        tvType.setText(order.getTransport_type());
        String distance1 = String.valueOf(order.getFrom_provider_to_loading());
        String distance2 = "";
        switch (order.getTransport_type()) {
            case "inside":
                tvType.setText(getContext().getString(R.string.inside_cities));
                // address and address2 are joined with " - " only when address2 is non-empty. For
                // example, "King Rd" and "Gate 2" give "King Rd - Gate 2", while an empty address2
                // gives just "King Rd".
                String from1 = order.getFrom_location().getAddress2() != null && !order.getFrom_location().getAddress2().isEmpty() ? order.getFrom_location().getAddress() + " - " + order.getFrom_location().getAddress2() : order.getFrom_location().getAddress();
                // The unloading rows below are filled only when to_location exists and has a
                // nonzero latitude. A latitude of 0 counts as no destination and hides those rows.
                tvLoadingAddress.setText(from1);
                // check if has unloading address
                if (order.getTo_location() != null && order.getTo_location().getLatitude() != 0) {
                    // has unloading address
                    String to1 = order.getTo_location().getAddress2() != null && !order.getTo_location().getAddress2().isEmpty() ? order.getTo_location().getAddress() + " - " + order.getTo_location().getAddress2() : order.getTo_location().getAddress();
                    tvUnloadingAddress.setText(to1);
                    distance2 = String.valueOf(order.getFrom_provider_to_unloading());
                    tvUnloadingDistance.setText(String.format(getContext().getString(R.string.km_value), distance2));
                } else {
                    // no unloading address
                    hideUnloadingAddress();
                }
                // The loading distance is set whether or not an unloading address exists.
                tvLoadingDistance.setText(String.format(getContext().getString(R.string.km_value), distance1));

                break;
            case "between":
            case "outside":
                // The between and outside types share one display: the city names plus both
                // addresses and both distances. to_location is always read here.
                cities.setVisibility(VISIBLE);
                tvFromCity.setText(order.getFrom_city().getName());
                tvToCity.setText(order.getTo_city().getName());
                tvType.setText(getContext().getString(R.string.between_cities));
                String from2 = order.getFrom_location().getAddress2() != null && !order.getFrom_location().getAddress2().isEmpty() ? order.getFrom_location().getAddress() + " - " + order.getFrom_location().getAddress2() : order.getFrom_location().getAddress();
                tvLoadingAddress.setText(from2);
                String to2 = order.getTo_location().getAddress2() != null && !order.getTo_location().getAddress2().isEmpty() ? order.getTo_location().getAddress() + " - " + order.getTo_location().getAddress2() : order.getTo_location().getAddress();
                tvUnloadingAddress.setText(to2);
                distance2 = String.valueOf(order.getFrom_provider_to_unloading());
                tvLoadingDistance.setText(String.format(getContext().getString(R.string.km_value), distance1));
                tvUnloadingDistance.setText(String.format(getContext().getString(R.string.km_value), distance2));
                break;
        }
        // Roadside assistance takes precedence. It shows the roadside panel, hides the transport
        // section and relabels the loading row as the location. The description is set only when
        // it is non-empty.
        if (order.getCategory().isRoadsideAssistance()) {
            roadside.setVisibility(VISIBLE);
            rlTransport.setVisibility(GONE);
            tvLoading.setText(getContext().getString(R.string.the_location));
            roadsideServiceName.setText(order.getCategory().getName());
            if (order.getCategory().getDescription() != null && !order.getCategory().getDescription().isEmpty()) {
                roadsideServiceDesc.setText(order.getCategory().getDescription());
            }
        } else {
            // Otherwise the first parent category's id chooses the panel. Id 4 fills the option
            // row with refrigerator data, 2 fills it with worker data, and 1 shows the roadside
            // panel with the category name without hiding the transport section. Any other id adds
            // no panel.
            switch (order.getCategory().getFirst_parent().getId()) {
                case 4:
                    orderOption.setVisibility(VISIBLE);
                    setRefrigeratorData(order);
                    break;
                case 2:
                    orderOption.setVisibility(VISIBLE);
                    setGoodData(order);
                    break;
                case 1:
                    roadside.setVisibility(VISIBLE);
                    roadsideServiceName.setText(order.getCategory().getName());
                    break;
            }
        }


    }

    /**
     * Does nothing unless the order has a refrigerator category with an id. The label is set only
     * for the two known type keys, so any other key leaves the label untouched.
     */
    private void setRefrigeratorData(OrderDetails order) {
        if (order.getRefrigerator_category() != null && order.getRefrigerator_category().getId() != null) {
            RefrigeratorType refrigeratorType = order.getRefrigerator_category();
            if (refrigeratorType.getType().getKey().equals(RefrigeratorType.REFRIGERATED)) {
                labelOption.setText(R.string.refrigerated);
            } else if (refrigeratorType.getType().getKey().equals(RefrigeratorType.FROZEN)) {
                labelOption.setText(R.string.frozen);
            }


            String refType = refrigeratorType.getTitle();
            if (refrigeratorType.getTemperature_from() != null) {
                // The range is appended only when temperature_from is set. Both ends are turned
                // into strings and passed into degree_format after the title, separated by a
                // space.
                refType += " " + String.format(getContext().getString(R.string.degree_format), refrigeratorType.getTemperature_from() + "", refrigeratorType.getTemperature_to() + "");
            }

            optionValue.setText(refType);
            // show the custom temperature if the order has one
            if (refrigeratorType.getOrder_temperature() != null) {
                orderOptionExtra.setVisibility(VISIBLE);
                labelOptionExtra.setText(getContext().getString(R.string.custom_degree));
                optionExtraValue.setText(String.format(getContext().getString(R.string.temperature_format), refrigeratorType.getOrder_temperature() + ""));
            }
        }
    }

    /**
     * The option row is labelled as workers. A has_worker of 0 shows the localized "without" text,
     * and any other value shows the number itself, so 2 shows "2".
     */
    private void setGoodData(OrderDetails order) {
        labelOption.setText(getContext().getString(R.string.worker));
        if (order.getHas_worker() == 0) {
            optionValue.setText(getContext().getString(R.string.without));
        } else {
            optionValue.setText(order.getHas_worker() + "");

        }
    }

    /**
     * @param desFirst  is latitude of destination
     * @param desSecond is longitude of destination
     * @return distance in kilometers from the current location, or 0 if the current location is unknown
     */
    public double calculateDistance(String desFirst, String desSecond) {
        // Without a saved current location the method returns 0 before parsing the destination
        // strings. Otherwise both strings must parse as doubles, or parseDouble throws.
        LatLng sourceLatLng = SharedPreferenceManager.getInstance().getCurrentLocation(getContext());
        if (sourceLatLng == null) return 0;

        Location locationA = new Location("provider");
        locationA.setLatitude(sourceLatLng.latitude);
        locationA.setLongitude(sourceLatLng.longitude);
        Location locationB = new Location("order");
        locationB.setLatitude(Double.parseDouble(desFirst));
        locationB.setLongitude(Double.parseDouble(desSecond));
        // distanceTo returns meters, so dividing by 1000 gives kilometers. For example, 12345.6 m
        // becomes 12.3456 km.
        double distanceInKilometers = locationA.distanceTo(locationB) / 1000.0;
        // An English-locale format keeps a '.' separator and ASCII digits, so the formatted text
        // parses back with Double.parseDouble. The pattern keeps at most two decimals, so 12.3456
        // becomes "12.35" and then 12.35.
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en"));
        df.applyPattern("###.##");
        return Double.parseDouble(df.format(distanceInKilometers));

    }

    /**
     * Hides the unloading row and its label, along with the dash line and second circle images.
     */
    private void hideUnloadingAddress() {
        llUnloading.setVisibility(GONE);
        tvUnloading.setVisibility(View.GONE);
        dashLine.setVisibility(View.GONE);
        secondCircle.setVisibility(View.GONE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // This check covers focus changes that arrive after stop() has released the player.
        if (mMediaPlayer == null)
            return;
        // The sound follows window focus: it pauses when another window takes focus and restarts
        // when focus returns.
        if (hasWindowFocus)
            mMediaPlayer.start();
        else
            mMediaPlayer.pause();
    }

    public void setTimeForTimer(int second) {
        // second is inserted into the second_value string as it is given. The countdown itself is
        // run by the caller.
        tvTime.setText(String.format(getContext().getString(R.string.second_value), second));
    }

    public void stop() {
        if (mMediaPlayer == null)
            return;
        // Stops and releases the player, then drops the reference, so later calls and focus
        // changes do nothing.
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mMediaPlayer = null;
    }

    public void setOnButtonsClickListener(OnButtonsClickListener listener) {
        this.listener = listener;
    }

    /**
     * onClick passes either "accept" or "reject" as the type.
     */
    public interface OnButtonsClickListener {
        void onButtonClick(String type);
    }

}
