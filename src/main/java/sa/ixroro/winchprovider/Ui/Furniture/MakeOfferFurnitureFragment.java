/*
 * Shows one transport order to a provider on a map and lets them send a price offer, accept a
 * fixed-cost order, or move on to the trip screen. onCreateView reads orderId and winchId and
 * builds the order layout; onActivityCreated attaches the view-model observers and requests the
 * order. The order observer stores orderDetails, derives the loading and unloading points and
 * categoryParent, configures the cost field, and starts the map, whose onMapReady reads those
 * points. The send button, the offer dialogs and the withdraw, offer and take observers then
 * navigate away. mOfferDialog is shared between the two offer dialogs, so onDestroyView can cancel
 * whichever is open.
 */
package sa.ixroro.winchprovider.Ui.Furniture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.FurnitureOrderData;
import sa.ixroro.winchprovider.Model.MyOfferFurniture;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Trip.TripActivity;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

/**
 * Implements OnMapReadyCallback so initMap can pass this fragment to getMapAsync and receive the
 * map in onMapReady.
 */
public class MakeOfferFurnitureFragment extends Fragment implements OnMapReadyCallback {

    private MakeOfferFurnitureViewModel mViewModel;
    AlertDialog mDialog;
    AlertDialog mOfferDialog;
    View view;
    /**
     * Set to true by setFixedCost or setRentalOrder and never reset. When true and the owner
     * cannot assign, the send button opens the accept confirmation instead of posting a price.
     */
    private boolean isFixedCost;
    int winchId;
    int orderId;
    /**
     * First parent category id of the loaded order. Ids 1, 2, 3 and 4 select the car_services,
     * goods, furniture and refrigerators blocks. It stays 0 until the first order arrives, and
     * observeOffer reuses the value set here.
     */
    int categoryParent;
    User user;
    /**
     * Replaced by each order, offer and take response. The send handler and setMarkerIcon read it,
     * which relies on the bottom bar staying hidden until the first order has loaded.
     */
    OrderDetails orderDetails;
    private Marker carMarker;
    /**
     * loading and unloading are filled by the order observer before initMap runs. unloading stays
     * null when the order has no destination or its latitude is exactly 0.0.
     */
    LatLng currentLocation, loading, unloading;
    GoogleMap mMap;
    NewOrderFurnitureLayout newOrderFurnitureLayout;
    RelativeLayout parent;
    CustomProgressBar bar;
    NoInternet noInternet;
    /**
     * Rebuilt on every onMapReady and used only to compute the camera bounds.
     */
    ArrayList<Marker> markers = new ArrayList<>();

    public static MakeOfferFurnitureFragment newInstance() {
        return new MakeOfferFurnitureFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.make_offer_furniture_fragment, container, false);
        user = SharedPreferenceManager.getInstance().getUser(getContext());
        Bundle bundle = getArguments();
        // Falls back to the host activity's intent extras when the fragment has no arguments. A
        // missing key makes getInt return 0.
        if (bundle == null)
            bundle = requireActivity().getIntent().getExtras();
        orderId = bundle.getInt("orderId");
        winchId = bundle.getInt("winchId");
        initView(view);
        return view;
    }

    private void initView(View view) {
        parent = view.findViewById(R.id.parent);
        bar = view.findViewById(R.id.bar);
        noInternet = view.findViewById(R.id.no_internet);
        // The order layout is built in code and added to the parent. Its bottom bar stays hidden
        // until order data arrives, so the send button cannot be pressed before orderDetails
        // exists.
        newOrderFurnitureLayout = new NewOrderFurnitureLayout(getContext());
        newOrderFurnitureLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(newOrderFurnitureLayout);
        newOrderFurnitureLayout.llBottom.setVisibility(View.GONE);
        buttonsListener();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment. Observers use the view lifecycle owner and
        // are attached before the request is made.
        mViewModel = new ViewModelProvider(this).get(MakeOfferFurnitureViewModel.class);
        observeOrder();
        observeOffer();
        // Hidden again by the order observer or the error observer, whichever fires.
        bar.setVisibility(View.VISIBLE);
        mViewModel.getOrderDetails(orderId);
    }

    private void buttonsListener() {
        newOrderFurnitureLayout.setOnButtonsClickListener(new NewOrderFurnitureLayout.OnButtonsClickListener() {
            @Override
            public void onButtonClick(String type) {
                // Three routes. Fixed cost without an assignable owner offer opens the accept
                // confirmation. An owner offer that can assign opens the trip screen with
                // where=availableProvider. Otherwise the button is disabled and the typed cost is
                // posted; the error observer re-enables it.
                if (type.equals("send")) {
                    if (isFixedCost && !ownerCanAssign()) {
                        showDialogConfirmAccept(orderId);
                    } else if (orderDetails.getOwner_offer() != null && orderDetails.getOwner_offer().ownerCanAssign()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("where", "availableProvider");
                        bundle.putString("orderId", "" + orderId);
                        Navigation.findNavController(view).navigate(R.id.action_global_tripActivity_without_pop, bundle);
                    } else {
                        newOrderFurnitureLayout.enableSendOffer(false);
                        bar.setVisibility(View.VISIBLE);
                        mViewModel.sendOffer(newOrderFurnitureLayout.getDeliveryCost(), orderId);
                    }
                } else if (type.equals("back")) {
                    // Pops the navigation stack and finishes the activity when there is nothing to
                    // pop.
                    if (!Navigation.findNavController(view).popBackStack()) getActivity().finish();
                }
            }
        });
    }

    /**
     * True only when an owner offer exists and reports that it can assign.
     */
    private boolean ownerCanAssign() {
        return orderDetails.getOwner_offer() != null && orderDetails.getOwner_offer().ownerCanAssign();
    }

    private void observeOrder() {
        mViewModel.orderData().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails orderDetails) {
                MakeOfferFurnitureFragment.this.orderDetails = orderDetails;
                bar.setVisibility(View.GONE);
                double latLoading = orderDetails.getFrom_location().getLatitude();
                double logLoading = orderDetails.getFrom_location().getLongitude();
                loading = new LatLng(latLoading, logLoading);
                // Read from the category's first parent. It decides which data block is used below
                // and which car icon the map shows.
                categoryParent = orderDetails.getCategory().getFirst_parent().getId();
                // A destination latitude of 0.0 is treated the same as no destination, so no red
                // marker is added.
                if (orderDetails.getTo_location() != null && !(orderDetails.getTo_location().getLatitude() == 0.0)) {
                    double latUnLoading = orderDetails.getTo_location().getLatitude();
                    double logUnLoading = orderDetails.getTo_location().getLongitude();
                    unloading = new LatLng(latUnLoading, logUnLoading);
                }
                // The layout gets its data before initMap. The map callback runs later and reads
                // loading and unloading, which are already set by then.
                newOrderFurnitureLayout.setData(categoryParent, MakeOfferFurnitureFragment.this.orderDetails);
                initMap();
                // Starts from the furniture block, so ids outside 1 to 4 also use furniture data.
                FurnitureOrderData data = orderDetails.getFurniture();
                if (categoryParent == 3) data = orderDetails.getFurniture();
                else if (categoryParent == 2) data = orderDetails.getGoods();
                else if (categoryParent == 4)
                    data = orderDetails.getRefrigerators();
                else if (categoryParent == 1)
                    data = orderDetails.getCar_services();
                MyOfferFurniture ownerOffer = data.getMyOffer();
                // Falls back to the owner's offer when the provider's own offer is absent or has
                // no id.
                if (ownerOffer == null || ownerOffer.getId() == null) {
                    ownerOffer = orderDetails.getOwner_offer();
                }
                // A fixed-cost order only configures the cost field. Otherwise, an existing offer
                // with an id either shows the offer dialog (owner cannot assign) or registers
                // mReceiverOrderSend (owner can assign). Either way it marks the layout as having
                // an offer.
                if (data.getIs_fixed_cost() == 1) {
                    setFixedCost(ownerOffer != null && ownerOffer.ownerCanAssign(), data);
                } else if ((ownerOffer != null && ownerOffer.getId() != null) || (orderDetails.getOwner_offer() != null && orderDetails.getOwner_offer().getId() != null)) {
                    // Repeats the fallback because the branch condition also accepts an owner
                    // offer with an id when the own offer lacks one.
                    if (ownerOffer == null || ownerOffer.getId() == null) {
                        ownerOffer = orderDetails.getOwner_offer();
                    }
                    if (!ownerOffer.ownerCanAssign())
                        showDialogOffer(ownerOffer.getId(), ownerOffer.getDelivery_cost_with_tax());
                    else
                        Utils.registerBroadcast(getContext(), mReceiverOrderSend, Constant.BROADCAST_ORDER_SEND);
                    newOrderFurnitureLayout.hasOffer(ownerOffer);
                }
                // The bottom bar is shown only now, after the cost field and button text are set.
                newOrderFurnitureLayout.llBottom.setVisibility(View.VISIBLE);
                // Runs last, so a rental company's text and label replace any fixed-cost text set
                // above.
                setRentalOrder(orderDetails);
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                bar.setVisibility(View.GONE);
                // Re-enables the send button that the send path or the accept dialog disabled
                // before its request.
                newOrderFurnitureLayout.enableSendOffer(true);
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        // Retry requests the order details again. It does not resend a pending
                        // offer or take request.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                bar.setVisibility(View.VISIBLE);
                                mViewModel.getOrderDetails(orderId);
                            }
                        });
                        break;
                    case STATUS_FALSE:
                    case ERROR_RESPONSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Applies only when is_fixed_cost is 1. For a minimum cost of 150 the field shows 150 followed
     * by a space and the currency string. The field is made non-focusable so it cannot be edited,
     * and the VAT row is visible only when system commission applies.
     */
    private void setFixedCost(boolean isAssignOrder, FurnitureOrderData data) {
        if (data.getIs_fixed_cost() == 1) {
            isFixedCost = true;
            // The button reads assign when the owner offer can assign, and accept otherwise.
            if (isAssignOrder)
                newOrderFurnitureLayout.btnSend.setText(R.string.assign_order);
            else
                newOrderFurnitureLayout.btnSend.setText(R.string.accept_order);
            String minCost = data.getFurniture_min_cost() + " " + getString(R.string.sar);
            newOrderFurnitureLayout.etDeliveryCost.setText(minCost);
            newOrderFurnitureLayout.llCostVat.setVisibility(data.isWithSysCommission() ? View.VISIBLE : View.GONE);
            newOrderFurnitureLayout.etDeliveryCost.setFocusable(false);
            newOrderFurnitureLayout.etDeliveryCost.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        }
    }

    /**
     * Rental figures come from the stored user, not from the order. A rent_type of "daily" picks
     * the daily label and any other value the monthly one. A rent_value of 200 is inserted as
     * "200.0" because the double is concatenated with an empty string.
     */
    private void setRentalOrder(OrderDetails orderDetails) {
        if (orderDetails.isRentCompany()) {
            isFixedCost = true;
            double rentValue = user.getRent_value();
            newOrderFurnitureLayout.btnSend.setText(R.string.accept_order);
            String rentType = user.getRent_type().equals("daily") ? getString(R.string.daily) : getString(R.string.monthly);
            newOrderFurnitureLayout.etDeliveryCost.setText(String.format(getString(R.string.rent_text_format), rentType, rentValue + ""));
            newOrderFurnitureLayout.etDeliveryCost.setFocusable(false);
            newOrderFurnitureLayout.etDeliveryCost.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        }
    }

    /**
     * Adds a watcher whose callbacks are all empty, so edits to the cost field trigger nothing.
     */
    private void clearTextWatch() {
        newOrderFurnitureLayout.etDeliveryCost.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void observeOffer() {
        // Fires with the updated order after an offer is sent. It selects the data block with
        // categoryParent from the earlier load and shows the offer dialog with the taxed price
        // converted to text.
        mViewModel.isOfferSend().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails orderDetails) {
                bar.setVisibility(View.GONE);
                MakeOfferFurnitureFragment.this.orderDetails = orderDetails;
                FurnitureOrderData data = orderDetails.getFurniture();
                if (categoryParent == 3) data = orderDetails.getFurniture();
                else if (categoryParent == 2) data = orderDetails.getGoods();
                else if (categoryParent == 4)
                    data = orderDetails.getRefrigerators();
                else if (categoryParent == 1)
                    data = orderDetails.getCar_services();
                MyOfferFurniture ownerOffer = data.getMyOffer();
                if (ownerOffer == null || ownerOffer.getId() == null) {
                    ownerOffer = orderDetails.getOwner_offer();
                }
                showDialogOffer(ownerOffer.getId(), ownerOffer.getDelivery_cost_with_tax() + "");
            }
        });


        // The user object was read once in onCreateView, so the trip count here is that snapshot.
        // With trips, it pops back past the order details fragment, or opens the orders list if
        // that fragment is not on the stack. Without trips, it restarts MainActivity with
        // open=furnitureOrders and finishes this activity.
        mViewModel.isOfferWithdraw().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (user.getCurrent_trips_count() > 0) {
                    if (!Navigation.findNavController(view).popBackStack(R.id.furnitureOrderDetailsFragment, true)) {
                        Navigation.findNavController(view).navigate(R.id.action_global_furnitureOrdersFragment);
                    }
                } else{
                    Bundle bundle = new Bundle();
                    bundle.putString("open", "furnitureOrders");
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                }
                // The toast is shown after navigation starts, using the fragment's context.
                Toast.makeText(getContext(), getString(R.string.withdraw_offer_done), Toast.LENGTH_SHORT).show();
            }
        });
        mViewModel.isOrderTaken().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails orderDetails) {
                MakeOfferFurnitureFragment.this.orderDetails = orderDetails;
                // Owners go to the trip destination with where=availableProvider. Every other user
                // type starts TripActivity with where=multiOrder. Both routes finish the current
                // activity.
                if (MyApplication.UserType().equals("owners")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("where", "availableProvider");
                    bundle.putString("orderId", "" + orderId);
                    Navigation.findNavController(view).navigate(R.id.action_global_tripActivity_without_pop, bundle);
                    getActivity().finish();
                } else {
                    Bundle mbundle = new Bundle();
                    mbundle.putString("where", "multiOrder");
                    Intent intent = new Intent(getActivity(), TripActivity.class);
                    intent.putExtras(mbundle);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Returns early while an offer dialog is already showing, so the order and offer observers
     * cannot stack two copies.
     */
    public void showDialogOffer(int offerId, String price) {
        if (mOfferDialog != null && mOfferDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_offer_options, null);
        builder.setView(v);
        TextView tvText = v.findViewById(R.id.tvText);
        Button btnOk = v.findViewById(R.id.btn_ok);
        Button btnWithdraw = v.findViewById(R.id.btn_withdraw);
        btnOk.setText(getString(R.string.continue_));
        String offerServiceFormat = price;
        String reasonText = String.format(getString(R.string.offer_send_hint_format), offerServiceFormat);
        // Uses FROM_HTML_MODE_LEGACY on API 24 and above, and the single-argument overload on
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvText.setText(Html.fromHtml(reasonText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvText.setText(Html.fromHtml(reasonText));
        }
        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogConfirm(getContext(), offerId);
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue closes the dialog and follows the same navigation as a finished
                // withdrawal, but without the toast.
                mOfferDialog.cancel();
                if (user.getCurrent_trips_count() > 0) {
                    if (!Navigation.findNavController(view).popBackStack(R.id.furnitureOrderDetailsFragment, true)) {
                        Navigation.findNavController(view).navigate(R.id.action_global_furnitureOrdersFragment);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("open", "furnitureOrders");
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        mOfferDialog = builder.create();
        // Back and outside touches cannot close it, so the user must choose continue or withdraw.
        mOfferDialog.setCancelable(false);
        mOfferDialog.setCanceledOnTouchOutside(false);
        mOfferDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mOfferDialog.show();
    }

    /**
     * Reuses the offer-options layout with a new title and yes/no labels. It is stored in
     * mOfferDialog so onDestroyView cancels it too.
     */
    public void showDialogConfirmAccept(int orderId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dialog_offer_options, null);
        builder.setView(v);
        TextView tvText = v.findViewById(R.id.tvText);
        TextView tv_tittle = v.findViewById(R.id.tv_tittle);
        Button btnOk = v.findViewById(R.id.btn_ok);
        Button btnWithdraw = v.findViewById(R.id.btn_withdraw);
        btnOk.setText(getString(R.string.continue_));
        tv_tittle.setText(R.string.cofirm_accept_order);
        String confirmText = getString(R.string.cofirm_accept_order_hint);
        tvText.setText(confirmText);
        btnOk.setText(getString(R.string.yes));
        btnWithdraw.setText(getString(R.string.no));

        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No just cancels this dialog.
                mOfferDialog.cancel();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes keeps the dialog open while the take request runs. The isOrderTaken observer
                // then leaves the screen, and an error re-enables the send button.
                newOrderFurnitureLayout.enableSendOffer(false);
                bar.setVisibility(View.VISIBLE);
                mViewModel.takeOrder(orderId);
            }
        });
        mOfferDialog = builder.create();
        mOfferDialog.setCanceledOnTouchOutside(false);
        mOfferDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mOfferDialog.show();
    }

    /**
     * The question text goes into tv_tittle and the heading into tv_change_status.
     */
    public void showDialogConfirm(Context context, int offerId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 0);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        builder.setView(v);
        TextView tv_msg = v.findViewById(R.id.tv_tittle);
        TextView tv_change_status = v.findViewById(R.id.tv_change_status);
        String msg = getString(R.string.withdraw_offer);
        tv_change_status.setText(msg);
        String changeStatus = getString(R.string.sure_to_withdraw_offer);
        tv_msg.setText(changeStatus);
        Button btn_yes = v.findViewById(R.id.btn_yes);
        Button btn_no = v.findViewById(R.id.btn_no);
        btn_no.setVisibility(View.VISIBLE);
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes closes both this dialog and the offer dialog, then withdraws using the
                // fragment's orderId and the given offerId.
                mDialog.dismiss();
                mOfferDialog.cancel();
                bar.setVisibility(View.VISIBLE);
                mViewModel.withdrawOffer(orderId, offerId);
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog = builder.create();
        // Unlike the offer dialog, this one closes on an outside touch.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    /**
     * Registered only when the owner can assign. A matching action finishes the host activity
     * while the fragment is still attached; exceptions such as a null action are caught and
     * printed.
     */
    public BroadcastReceiver mReceiverOrderSend = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_ORDER_SEND)) {
                    if (getContext() != null)
                        getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Markers are rebuilt from scratch each time the map becomes ready.
        markers.clear();
        currentLocation = SharedPreferenceManager.getInstance().getCurrentLocation(getContext());
        if (loading != null)
            markers.add(mMap.addMarker(new MarkerOptions().position(loading).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))));
        if (unloading != null)
            markers.add(mMap.addMarker(new MarkerOptions().position(unloading).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_red))));
        if (currentLocation != null) {
            // Any earlier car marker is removed before setMarkerIcon replaces it at the saved
            // current location.
            if (carMarker != null)
                carMarker.remove();
            setMarkerIcon(currentLocation);
            markers.add(carMarker);
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker m : markers) {
            builder.include(m.getPosition());
        }
        // The camera move waits 200 ms. newLatLngBounds throws if the map view has not been laid
        // out yet.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A single marker can only be the loading point, so the camera zooms to 13 on
                    // it. Two or more markers are fitted with 300 px padding; for example, loading
                    // plus the car marker.
                    if (markers.size() == 1)
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loading, 13));
                    else {
                        LatLngBounds latLngBounds = builder.build();
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 300));
                    }
                } catch (Exception ex) {
                    // Any failure, including building bounds from an empty list, falls back to
                    // zoom level 15.
                    mMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));
                    ex.printStackTrace();
                }

            }
        }, 200);
    }

    private void initMap() {
        // Looks up the map fragment declared in the layout. The map callback then arrives
        // asynchronously in onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

    }

    /**
     * Chooses the car icon from the order's first parent category. Id 1 and any unknown id get the
     * car-services icon, and the marker is flat against the map.
     */
    private void setMarkerIcon(LatLng latLng) {
        int category = orderDetails.getCategory().getFirst_parent().getId();
        switch (category) {
            case 1:
            default:
                carMarker = mMap.addMarker(new MarkerOptions().position(latLng).flat(true).
                        icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_car_services)));
                break;
            case 3:
                carMarker = mMap.addMarker(new MarkerOptions().position(latLng).flat(true).
                        icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_furniture)));
                break;
            case 2:
                carMarker = mMap.addMarker(new MarkerOptions().position(latLng).flat(true).
                        icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_goods)));
                break;
            case 4:
                carMarker = mMap.addMarker(new MarkerOptions().position(latLng).flat(true).
                        icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_car_refrigerator)));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels whichever offer or accept dialog is held, so it does not outlive the view.
        if (mOfferDialog != null) {
            mOfferDialog.cancel();
        }
    }
}
