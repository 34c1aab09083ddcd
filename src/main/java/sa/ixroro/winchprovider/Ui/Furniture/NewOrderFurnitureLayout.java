/*
 * A compound view that inflates the new-order layout, shows the loading and unloading addresses
 * with their distances, and collects the provider's delivery-cost offer. The host fills it with
 * setData, and may lock the cost field with hasOffer when an offer already exists. A text watcher
 * on the cost field shows a VAT-inclusive price, using the tax value from the stored configs. Send
 * and back presses reach the host through OnButtonsClickListener as the strings "send" and "back",
 * and the host reads the amount back with getDeliveryCost.
 */
package sa.ixroro.winchprovider.Ui.Furniture;

import android.content.Context;
import android.location.Location;
import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.ConfigsModel;
import sa.ixroro.winchprovider.Model.FurnitureOrderData;
import sa.ixroro.winchprovider.Model.MyOfferFurniture;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Utils;

public class NewOrderFurnitureLayout extends RelativeLayout implements View.OnClickListener {

    TextView tvLoadingAddress, tvHint, tvLoadingDistance, tvUnloadingAddress, tvUnloading, labelOptionExtra, labelOption, tvUnloadingDistance;
    RelativeLayout rlTransport, orderOptionExtra, roadside, orderOption, llUnloading;
    TextView optionValue, optionExtraValue, roadsideServiceName, tvTime, roadsideServiceDesc;
    EditText etDeliveryCost;
    Button btnSend;
    ImageView back, dashLine, secondCircle;
    MediaPlayer mMediaPlayer;
    public LinearLayout llBottom, llCostVat;
    /**
     * Set through setOnButtonsClickListener; it must be set before the first click on send or
     * back, since onClick calls it directly.
     */
    private OnButtonsClickListener listener;


    public NewOrderFurnitureLayout(Context context) {
        super(context);
        initView(context);
    }

    public NewOrderFurnitureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with attachToRoot true makes this RelativeLayout the parent of the layout, so
        // the findViewById calls below search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.layout_new_order_furniture, this, true);

        tvLoadingAddress = findViewById(R.id.tv_loading_address);
        tvLoadingDistance = findViewById(R.id.tv_loading_distance);
        tvUnloading = findViewById(R.id.tv_unloading);
        tvUnloadingAddress = findViewById(R.id.tv_unloading_address);
        tvUnloadingDistance = findViewById(R.id.tv_unloading_distance);
        etDeliveryCost = findViewById(R.id.etDeliveryCost);
        btnSend = findViewById(R.id.btnSend);
        back = findViewById(R.id.ic_arrow_back);
        llBottom = findViewById(R.id.ll_bottom);
        llCostVat = findViewById(R.id.llCostVat);
        tvHint = findViewById(R.id.tvHint);
        llUnloading = findViewById(R.id.rl_unloading);
        secondCircle = findViewById(R.id.second_circle);
        dashLine = findViewById(R.id.dash_line);

        btnSend.setOnClickListener(this);
        back.setOnClickListener(this);
        // Registered after etDeliveryCost is bound, because the watcher is attached to that field.
        listenerForCost();
    }

    private void listenerForCost() {
        etDeliveryCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only a typed amount has a price with VAT; the locked texts (an assignable offer
                // with its currency, a rent) hide the row.
                String cost = editable.toString();
                // For example, "150", "150." and "12.5" match and reach changeCostVat, while an
                // empty field, ".5" or "150 " followed by the currency text hide the row.
                if (cost.matches("\\d+(\\.\\d*)?")) {
                    changeCostVat(Double.parseDouble(cost));
                } else {
                    hideCostVat(true);
                }

            }

        });
    }


    @Override
    public void onClick(View view) {
        // The id decides the action: send is checked before it is forwarded, and back is forwarded
        // at once.
        switch (view.getId()) {
            case R.id.btnSend:
                sendOffer();
                break;
            case R.id.ic_arrow_back:
                listener.onButtonClick("back");
        }
    }

    private void sendOffer() {
        // An empty amount only shows a toast, and the listener is not called, so the host never
        // receives "send" without some text in the field.
        if (InputValidatorHelper.isNullOrEmpty(etDeliveryCost.getText().toString())) {
            Toast.makeText(getContext(), getContext().getString(R.string.please_add_amount_for_offer), Toast.LENGTH_SHORT).show();
        } else {
            listener.onButtonClick("send");
        }
    }

    public void enableSendOffer(boolean enable) {
        btnSend.setEnabled(enable);
    }

    /**
     * Returns the raw field text, which after hasOffer can include the currency suffix.
     */
    public String getDeliveryCost() {
        return etDeliveryCost.getText().toString();
    }

    public void setData(int serviceId, OrderDetails orderDetails) {

        // Falls back to the furniture data for unknown service ids
        FurnitureOrderData furnitureOrder = orderDetails.getFurniture();

        // Service ids 1 to 4 pick car services, goods, furniture and refrigerators. Each is read
        // as FurnitureOrderData, so the hint always uses the min and max cost fields of the chosen
        // one.
        if (serviceId == 3) {
            furnitureOrder = orderDetails.getFurniture();
        } else if (serviceId == 2) {
            furnitureOrder = orderDetails.getGoods();
        } else if (serviceId == 4) {
            furnitureOrder = orderDetails.getRefrigerators();
        } else if (serviceId == 1) {
            furnitureOrder = orderDetails.getCar_services();
        }

        String loadingDistance = String.valueOf(orderDetails.getFrom_provider_to_loading());
        // The hint shows the price range through the delivery_cost_format string, for example a
        // min of 50 and a max of 200 filled into that format.
        etDeliveryCost.setHint(String.format(getContext().getString(R.string.delivery_cost_format), furnitureOrder.getFurniture_min_cost(), furnitureOrder.getFurniture_max_cost()));

        // Only "inside", "between" and "outside" fill the address rows; any other transport type
        // leaves the views as they were.
        switch (orderDetails.getTransport_type()) {
            case "inside":
                // An address is shown as "address - address2" when address2 is non-empty, and as
                // the address alone otherwise.
                String loadingAddressText = orderDetails.getFrom_location().getAddress2() != null && !orderDetails.getFrom_location().getAddress2().isEmpty() ? orderDetails.getFrom_location().getAddress() + " - " + orderDetails.getFrom_location().getAddress2() : orderDetails.getFrom_location().getAddress();
                tvLoadingAddress.setText(loadingAddressText);
                // An inside order may have no destination: a null to_location or a latitude of 0
                // hides the whole unloading row instead of filling it.
                if (orderDetails.getTo_location() != null && orderDetails.getTo_location().getLatitude() != 0) {
                    loadingAddressText = orderDetails.getTo_location().getAddress2() != null && !orderDetails.getTo_location().getAddress2().isEmpty() ? orderDetails.getTo_location().getAddress() + " - " + orderDetails.getTo_location().getAddress2() : orderDetails.getTo_location().getAddress();
                    tvUnloadingAddress.setText(loadingAddressText);
                    String unloadingDistance = String.valueOf(orderDetails.getFrom_provider_to_unloading());
                    tvUnloadingDistance.setText(String.format(getContext().getString(R.string.km_value), unloadingDistance));
                } else {
                    hideUnloadingAddress();
                }
                tvLoadingDistance.setText(String.format(getContext().getString(R.string.km_value), loadingDistance));
                break;
            case "between":
            case "outside":
                // Between and outside orders read to_location with no null check, so both rows and
                // both distances are always filled.
                loadingAddressText = orderDetails.getFrom_location().getAddress2() != null && !orderDetails.getFrom_location().getAddress2().isEmpty() ? orderDetails.getFrom_location().getAddress() + " - " + orderDetails.getFrom_location().getAddress2() : orderDetails.getFrom_location().getAddress();
                tvLoadingAddress.setText(loadingAddressText);
                loadingAddressText = orderDetails.getTo_location().getAddress2() != null && !orderDetails.getTo_location().getAddress2().isEmpty() ? orderDetails.getTo_location().getAddress() + " - " + orderDetails.getTo_location().getAddress2() : orderDetails.getTo_location().getAddress();
                tvUnloadingAddress.setText(loadingAddressText);
                String unloadingDistance = String.valueOf(orderDetails.getFrom_provider_to_unloading());
                tvLoadingDistance.setText(String.format(getContext().getString(R.string.km_value), loadingDistance));
                tvUnloadingDistance.setText(String.format(getContext().getString(R.string.km_value), unloadingDistance));
        }

    }

    /**
     * Measures from the current location kept in shared preferences to the given coordinates, and
     * returns 0 when no location is stored. Non-numeric strings make Double.parseDouble throw
     * NumberFormatException.
     */
    public double calculateDistance(String latitude, String longitude) {
        LatLng currentLocation = SharedPreferenceManager.getInstance().getCurrentLocation(getContext());
        if (currentLocation == null)
            return 0;
        Location startPoint = new Location("provider");
        startPoint.setLatitude(currentLocation.latitude);
        startPoint.setLongitude(currentLocation.longitude);

        Location endPoint = new Location("order");
        endPoint.setLatitude(Double.parseDouble(latitude));
        endPoint.setLongitude(Double.parseDouble(longitude));

        double distance = startPoint.distanceTo(endPoint);//in m
        // The English locale keeps '.' as the decimal sign, so the formatted text can be parsed
        // back by Double.parseDouble.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new Locale("en"));
        decimalFormat.applyPattern("###.##");
        // Rounds to at most two decimals in km, for example 12345.6 m gives 12.3456, formatted as
        // "12.35" and returned as 12.35.
        double distanceKm = Double.parseDouble(decimalFormat.format((distance / 1000)));
        return distanceKm;
    }


    private void hideUnloadingAddress() {
        // The marker circle and dashed connector are hidden together with the row, so the route
        // shows the loading point alone.
        llUnloading.setVisibility(GONE);
        tvUnloading.setVisibility(GONE);
        dashLine.setVisibility(GONE);
        secondCircle.setVisibility(GONE);
    }

    /**
     * Setting the text fires the cost watcher. An assignable offer gets the currency suffix, so
     * its text no longer matches the number pattern and the VAT row hides. A plain numeric cost
     * keeps the row visible.
     */
    public void hasOffer(MyOfferFurniture offer) {
        if (offer.ownerCanAssign()) {
            btnSend.setText(getContext().getString(R.string.assign_order));
            etDeliveryCost.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            etDeliveryCost.setText(offer.getDelivery_cost() + " " + getContext().getString(R.string.sar));
        } else {
            etDeliveryCost.setText(offer.getDelivery_cost());
        }

        etDeliveryCost.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.grey_with_border_yellow_for_edit_text));
        // Disabling the field and removing its focus lock the offer, so the provider cannot edit
        // the amount afterwards.
        etDeliveryCost.setEnabled(false);
        etDeliveryCost.setFocusable(false);
    }


    public void changeCostVat(double cost) {
        // tax_value is a percentage string. For example, a cost of 100 with a tax of "15" gives a
        // rate of 0.15 and a sum of 115 before Utils.twoDigitDouble, shown as the sum followed by
        // the currency string.
        ConfigsModel configs = SharedPreferenceManager.getInstance().getConfigs(getContext());
        if (!InputValidatorHelper.isNullOrEmpty(configs.getTax_value())) {
            double rate = Double.parseDouble(configs.getTax_value()) / 100;
            double result = cost + (rate * cost);
            result = Utils.twoDigitDouble(result);
            tvHint.setText(result + " " + getContext().getString(R.string.sar));
            hideCostVat(false);
        } else {
            // With no tax value configured there is no price to show, so the VAT row is hidden
            // rather than left with an old amount.
            hideCostVat(true);
        }

    }


    private void hideCostVat(boolean isHidden) {
        if (isHidden) {
            llCostVat.setVisibility(GONE);
        } else {
            llCostVat.setVisibility(VISIBLE);
        }
    }

    public void setOnButtonsClickListener(OnButtonsClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives "send" after a non-empty amount is entered, and "back" from the arrow.
     */
    public interface OnButtonsClickListener {
        void onButtonClick(String button);
    }
}
