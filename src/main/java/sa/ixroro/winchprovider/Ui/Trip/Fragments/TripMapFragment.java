/*
 * Drives one order on the provider's trip screen, from the incoming request to the hand-off to the
 * trip report. onCreateView reads the order JSON from the arguments or the activity intent. It
 * then shows the request panel with a countdown, or the status panel when the order is already in
 * a trip step. Button presses go to the activity-scoped TripMapViewModel. Its LiveData results
 * come back through observe(), which switches panels, advances the status, opens the code dialog
 * or navigates away. A request that ends without a trip (hide or cancel broadcast, expiry, reject,
 * or an error while the request shows) goes through closeRequest(), which finishes the activity.
 */
package sa.ixroro.winchprovider.Ui.Trip.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.ConfigsModel;
import sa.ixroro.winchprovider.Model.LatLngProvider;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Trip.TrackingService;
import sa.ixroro.winchprovider.Ui.Trip.ViewModel.TripMapViewModel;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.EErrorType;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.MapWrapperLayout;

/**
 * The trip map (destination tripMap). A new order request ("order" JSON whose status is none of
 * the trip steps) shows NewOrderLayout with its countdown and sound, to accept or reject; an
 * accepted order shows OrderStatusLayout, whose button moves it on: in the way → arrived → started
 * (with the transport documents) → receiver code → the trip report. The map shows the order's
 * places and the provider's position when it can draw; nothing in the order flow waits for it.
 */
public class TripMapFragment extends Fragment {
    /**
     * Seconds the request stays open when the stored configs give no wait time, or one that does
     * not parse as an integer.
     */
    private static final int DEFAULT_WAIT_SECONDS = 30;

    private View view;
    private TripMapViewModel mViewModel;
    private NewOrderLayout newOrderLayout;
    private OrderStatusLayout orderStatusLayout;
    private OrderDetails order;
    private CountDownTimer timer;
    private GoogleMap map;
    private Marker providerMarker;
    /**
     * Cleared by the first touch on the map and never set again here, so following cannot resume
     * for this view.
     */
    private boolean followProvider = true;
    /**
     * Kept so the code result and the final status can tell whether the receiver-code dialog is
     * open and dismiss it.
     */
    private AlertDialog codeDialog;
    /**
     * Guards startTracking so the tracking service and listeners start once per fragment, although
     * showStatus runs on every status change.
     */
    private boolean trackingListened;
    /**
     * Set once the markers are drawn, so showOrderOnMap, called from both onMapReady and
     * showStatus, draws them only once, whichever runs first.
     */
    private boolean orderShownOnMap;

    /**
     * Matches by the order id sent as a string extra; a broadcast about another order is ignored.
     */
    private final BroadcastReceiver hideOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Another provider took the order, or the customer withdrew it.
            if (order != null && String.valueOf(order.getId()).equals(intent.getStringExtra("orderId")))
                closeRequest();
        }
    };

    /**
     * Unlike the hide broadcast, this one carries the whole canceled order as a Parcelable and
     * compares numeric ids.
     */
    private final BroadcastReceiver canceledOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            OrderDetails canceled = intent.getParcelableExtra("order");
            if (order != null && canceled != null && canceled.getId() == order.getId())
                closeRequest();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.trip_map_fragment, container, false);
        newOrderLayout = view.findViewById(R.id.newOrderLayout);
        orderStatusLayout = view.findViewById(R.id.orderStatusLayout);
        // Activity-scoped, so its LiveData keep their last values and may deliver them again to
        // the observers of a new view.
        mViewModel = new ViewModelProvider(requireActivity()).get(TripMapViewModel.class);

        // Arguments take precedence; the activity intent is the fallback when the destination was
        // reached without them.
        String json = getArguments() != null ? getArguments().getString("order") : null;
        if (json == null) json = requireActivity().getIntent().getStringExtra("order");
        order = json != null ? GsonWrapper.fromJson(json, OrderDetails.class) : null;

        // Map and observers are set up before the order is checked; with no order the activity
        // finishes at once and the receivers below are never registered.
        initMap();
        observe();
        if (order == null) {
            closeRequest();
            return view;
        }
        // An order already accepted or further on goes straight to the status panel, with the
        // request panel stopped first. Any other key, including "" for a missing status, is
        // treated as a new request.
        if (isTripStep(statusKey(order))) {
            newOrderLayout.stop();
            showStatus(order);
        } else {
            showNewOrder();
        }
        // Registered only for a real order; both are unregistered in onDestroyView.
        Utils.registerBroadcast(requireContext(), hideOrderReceiver, Constant.BROADCAST_HIDE_ORDER_REQUEST);
        Utils.registerBroadcast(requireContext(), canceledOrderReceiver, Constant.BROADCAST_CANCELED_ORDER);
        return view;
    }

    private static String statusKey(OrderDetails o) {
        // An order with no status or key yields "", which isTripStep rejects and nextStep ignores.
        return o.getStatus() != null && o.getStatus().getKey() != null ? o.getStatus().getKey() : "";
    }

    /**
     * Statuses from acceptance through the transport; "trip_end" is not among them and is handled
     * in onStatusChanged.
     */
    private static boolean isTripStep(String key) {
        switch (key) {
            case "provider_accept":
            case "in_way":
            case "arrive":
            case "active_now":
                return true;
        }
        return false;
    }

    private void initMap() {
        FrameLayout container = view.findViewById(R.id.mapContainer);
        MapWrapperLayout wrapper = new MapWrapperLayout(requireContext());
        // The wrapper is created in code, so it needs a generated id for the child fragment
        // transaction to place the map inside it.
        wrapper.setId(View.generateViewId());
        container.addView(wrapper, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Once the user moves the map by hand, it stops following the provider.
        wrapper.setOnTouchesListener(new MapWrapperLayout.OnTouchesListener() {
            @Override
            public void onTouchStarted(MotionEvent event) {
                followProvider = false;
            }

            @Override
            public void onTouchEnded(MotionEvent event) {
            }
        });
        // Added through the child fragment manager, so the map fragment follows this fragment's
        // lifecycle.
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(wrapper.getId(), mapFragment).commit();
        // The map is drawn when play services can; the order flow never waits for it.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                showOrderOnMap();
            }
        });
    }

    private void showOrderOnMap() {
        // Needs both the map and the order; whichever of onMapReady and showStatus comes second
        // draws the markers.
        if (orderShownOnMap || map == null || order == null || order.getFrom_location() == null) return;
        orderShownOnMap = true;
        LatLng from = new LatLng(order.getFrom_location().getLatitude(), order.getFrom_location().getLongitude());
        map.addMarker(new MarkerOptions().position(from).title(getString(R.string.loading_point)));
        // A destination at latitude 0 counts as absent, so only the loading point is marked.
        if (order.getTo_location() != null && order.getTo_location().getLatitude() != 0) {
            map.addMarker(new MarkerOptions().position(new LatLng(order.getTo_location().getLatitude(), order.getTo_location().getLongitude())).title(getString(R.string.unloading_point)));
        }
        // Zoom 14 centred on the loading point; later provider updates recentre the map only while
        // following is on.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(from, 14));
    }

    private void showProviderOnMap(LatLngProvider position) {
        // A position with a missing coordinate is ignored, and updates that arrive before the map
        // is ready are dropped, not queued.
        if (map == null || position == null || position.getLat() == null || position.getLng() == null) return;
        LatLng latLng = new LatLng(position.getLat(), position.getLng());
        // One marker is created on the first position and moved afterwards, so the map holds a
        // single provider marker.
        if (providerMarker == null) {
            providerMarker = map.addMarker(new MarkerOptions().position(latLng));
        } else {
            providerMarker.setPosition(latLng);
        }
        if (followProvider) map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    private void showNewOrder() {
        // Marks a request as on screen; closeRequest and the accept result clear the mark again.
        MyApplication.newOrderVisible();
        newOrderLayout.setVisibility(View.VISIBLE);
        orderStatusLayout.setVisibility(View.GONE);
        newOrderLayout.setData(order);
        newOrderLayout.setOnButtonsClickListener(new NewOrderLayout.OnButtonsClickListener() {
            @Override
            public void onButtonClick(String type) {
                // Pressing either button stops the countdown, so it cannot close the request while
                // the accept or reject call is pending.
                if (timer != null) timer.cancel();
                // Any type other than "accept" is sent as a reject.
                if (type.equals("accept")) {
                    mViewModel.acceptTrip(order.getId());
                } else {
                    mViewModel.rejectTrip(order.getId());
                }
            }
        });
        // The configured wait is used when it parses after trimming, e.g. " 45 " gives 45;
        // otherwise the wait stays at 30 seconds.
        int seconds = DEFAULT_WAIT_SECONDS;
        ConfigsModel configs = SharedPreferenceManager.getInstance().getConfigs(getContext());
        if (configs != null && configs.getWaitOrderSecond() != null) {
            try {
                seconds = Integer.parseInt(configs.getWaitOrderSecond().trim());
            } catch (NumberFormatException ignored) {
                // the default wait stays
            }
        }
        // The full count is shown at once, before the first tick.
        newOrderLayout.setTimeForTimer(seconds);
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the display starts at the full value: with 30 s, a tick at 29 400
                // ms left shows 30; the last tick shows 1, and onFinish then shows 0.
                newOrderLayout.setTimeForTimer((int) Math.ceil(millisUntilFinished / 1000.0));
            }

            @Override
            public void onFinish() {
                // The request expired unanswered.
                newOrderLayout.setTimeForTimer(0);
                closeRequest();
            }
        }.start();
    }

    /**
     * The null checks cover calls that arrive when the layout or the activity is no longer there.
     */
    private void closeRequest() {
        if (timer != null) timer.cancel();
        if (newOrderLayout != null) newOrderLayout.stop();
        MyApplication.newOrderInVisible();
        if (getActivity() != null) getActivity().finish();
    }

    private void showStatus(OrderDetails details) {
        // The given details replace the current order, so nextStep, the dialogs and the message
        // screen use the latest status.
        order = details;
        String key = statusKey(details);
        newOrderLayout.setVisibility(View.GONE);
        orderStatusLayout.setVisibility(View.VISIBLE);
        orderStatusLayout.setData(key, details);
        // The panel's steps depend on whether the order is roadside assistance, which skips the
        // transport document (see nextStep).
        orderStatusLayout.changeStatus(details.getCategory().isRoadsideAssistance(), key);
        orderStatusLayout.setOnButtonsClickListener(new OrderStatusLayout.OnButtonsClickListener() {
            @Override
            public void onButtonClick() {
                nextStep();
            }

            @Override
            public void openMessage() {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", order.getId() + "");
                bundle.putString("winchId", order.getWinchId() + "");
                Navigation.findNavController(view).navigate(R.id.action_global_MessageActivity, bundle);
            }
        });
        // Tried again here for the case where the map became ready first; the flag stops a second
        // drawing.
        showOrderOnMap();
        startTracking(key);
    }

    private void startTracking(String key) {
        // Runs once per fragment; the switch to counting distance when the transport starts is
        // made in onStatusChanged.
        if (trackingListened) return;
        trackingListened = true;
        String tripId = String.valueOf(order.getId());
        // The tracking service is started for every account type except "owners".
        if (!MyApplication.UserType().equals("owners")) {
            Intent tracking = new Intent(requireActivity(), TrackingService.class);
            ArrayList<Integer> ids = new ArrayList<>();
            ids.add(order.getId());
            // The service takes a list of trip ids; here it holds only this order.
            tracking.putIntegerArrayListExtra("tripsIds", ids);
            requireActivity().startService(tracking);
        }
        boolean started = key.equals("active_now");
        // When the screen opens during the transport, the distance already driven is computed from
        // the start time. The start time is multiplied by 1000 (e.g. 90 → 90 000) before it is
        // passed on; a start of 0 is skipped.
        if (started && order.getStarted_at() != 0) {
            mViewModel.calculatePreviousDistance(tripId, order.getStarted_at() * 1000);
        }
        // Passes whether the transport is already under way along with the trip id.
        mViewModel.listenerTrackingOrder(tripId, started);
        User user = SharedPreferenceManager.getInstance().getUser(getContext());
        // The unread-message count needs the stored user's id; without a stored user the badge is
        // not updated.
        if (user != null) mViewModel.listenerChangeUnreadMessages(String.valueOf(user.getId()), tripId);
    }

    /**
     * The step comes from the current order; the new status arrives later through the view model's
     * LiveData, not from this method.
     */
    private void nextStep() {
        switch (statusKey(order)) {
            case "provider_accept":
                mViewModel.changeToInTheWay(order.getId());
                break;
            case "in_way":
                mViewModel.changeToArrive(order.getId());
                break;
            case "arrive":
                // Roadside assistance has no transport document, so from arrived it goes straight
                // to the end of the trip.
                if (order.getCategory().isRoadsideAssistance()) {
                    mViewModel.changeToEndTrip(order.getId());
                } else {
                    // Other categories open the transport document, whose start callback passes
                    // the started order to showStatus.
                    showTransportationDocument();
                }
                break;
            case "active_now":
                // The receiver confirms the delivery with the code sent to them; an order without an
                // end code is confirmed without one.
                if (!order.hasEndCode()) {
                    mViewModel.confirmCodeReceiver(order.getId(), null);
                } else if (order.isCodeSent()) {
                    showCodeDialog();
                } else {
                    mViewModel.sendConfirmCodeReceiver(order.getId());
                }
                break;
        }
    }

    private void showTransportationDocument() {
        Bundle bundle = new Bundle();
        bundle.putInt("orderId", order.getId());
        // A parent category id of 1 picks the car dialog; a missing or different parent gets the
        // general one.
        if (order.getCategory().getFirst_parent() != null && order.getCategory().getFirst_parent().getId() == 1) {
            // A car transport: the vehicle (or goods) document, with the car's condition drawn.
            TransportationDocumentCarDialog dialog = TransportationDocumentCarDialog.newInstance();
            dialog.setArguments(bundle);
            dialog.setOnStartTripByTBListener(new TransportationDocumentCarDialog.OnStartTripByTBListener() {
                @Override
                public void onStart(OrderDetails orderDetails) {
                    showStatus(orderDetails);
                }
            });
            // Beside this screen in the nav host: the make and year pickers it opens look up the
            // primary navigation fragment of the manager that holds it.
            dialog.show(getParentFragmentManager(), "transportationDocument");
        } else {
            TransportationDocumentDialog dialog = TransportationDocumentDialog.newInstance();
            dialog.setArguments(bundle);
            dialog.setOnStartTripByTBListener(new TransportationDocumentDialog.OnStartTripByTBListener() {
                @Override
                public void onStart(OrderDetails orderDetails) {
                    showStatus(orderDetails);
                }
            });
            // The general document is a child of this fragment, unlike the car one, which is why
            // onError checks both managers for the tag.
            dialog.show(getChildFragmentManager(), "transportationDocument");
        }
    }

    private void showCodeDialog() {
        // Inflated without a parent because the AlertDialog supplies the container.
        View codeView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_receiver_code, null);
        EditText etCode = codeView.findViewById(R.id.etCode);
        Button btnConfirm = codeView.findViewById(R.id.btnConfirmCode);
        Button btnResend = codeView.findViewById(R.id.btnResendCode);
        // Each call builds a new dialog and replaces the kept reference.
        codeDialog = new AlertDialog.Builder(requireContext()).setView(codeView).create();
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = etCode.getText().toString().trim();
                // An empty code gets an inline error and no server call.
                if (code.isEmpty()) {
                    etCode.setError(getString(R.string.enter_receiver_code));
                    return;
                }
                mViewModel.confirmCodeReceiver(order.getId(), code);
            }
        });
        // The new code's result comes through isCodeSent, whose observer does not open a second
        // dialog while this one shows.
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.sendConfirmCodeReceiver(order.getId());
            }
        });
        codeDialog.show();
    }

    private void observe() {
        mViewModel.isAccept().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails details) {
                // Stops the countdown and the request panel and clears the visible mark, as
                // closeRequest does, but keeps the activity and switches to the status panel.
                if (timer != null) timer.cancel();
                newOrderLayout.stop();
                MyApplication.newOrderInVisible();
                showStatus(details);
            }
        });
        // Any reject result closes the request; the Boolean value is not checked.
        mViewModel.isReject().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean rejected) {
                closeRequest();
            }
        });
        mViewModel.isChangeStatus().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails details) {
                onStatusChanged(details);
            }
        });
        mViewModel.isCodeSent().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails details) {
                // The returned order replaces the current one, so the next button press sees the
                // code as sent and opens the dialog instead of sending again.
                order = details;
                if (codeDialog == null || !codeDialog.isShowing()) showCodeDialog();
            }
        });
        mViewModel.listenerPositionProvider().observe(getViewLifecycleOwner(), new Observer<LatLngProvider>() {
            @Override
            public void onChanged(LatLngProvider position) {
                showProviderOnMap(position);
            }
        });
        mViewModel.getDistanceTraveled().observe(getViewLifecycleOwner(), new Observer<Double>() {
            @Override
            public void onChanged(Double distance) {
                orderStatusLayout.setTripDistance(distance);
            }
        });
        mViewModel.listenerUnreadMessages().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String unread) {
                orderStatusLayout.setMessagesUnread(unread);
            }
        });
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel error) {
                // A null value or NO_ERROR means there is nothing to report.
                if (error == null || error.getType() == EErrorType.NO_ERROR) return;
                // The dialogs that are showing report their own errors.
                if (getChildFragmentManager().findFragmentByTag("transportationDocument") != null
                        || getParentFragmentManager().findFragmentByTag("transportationDocument") != null) return;
                if (error.getType() == EErrorType.NO_INTERNET || error.getType() == EErrorType.NO_INTERNET_REQUEST) {
                    Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                } else {
                    Dialog.showDialog(getContext(), getString(R.string.something_wrong), error.getMessage());
                }
                // An error ends the request only while the request panel shows; during a trip the
                // error dialog is the only effect.
                if (newOrderLayout.getVisibility() == View.VISIBLE) {
                    // The request can no longer be answered (taken by someone else, withdrawn).
                    closeRequest();
                }
            }
        });
    }

    private void onStatusChanged(OrderDetails details) {
        // A confirmed receipt or a trip_end status ends this screen; the code dialog is dismissed
        // first so it is not left open.
        if (details.isReceiveConfirmed() || statusKey(details).equals("trip_end")) {
            if (codeDialog != null) codeDialog.dismiss();
            Bundle bundle = new Bundle();
            bundle.putString("orderId", details.getId() + "");
            bundle.putString("winchId", details.getWinchId() + "");
            // For trip_end or skipped invoices, the collect-money flag chooses "afterCollect" or
            // "beforeCollect"; a confirmed receipt with invoices still to handle gets
            // "externalInvoices".
            if (statusKey(details).equals("trip_end") || details.isInvoicesSkipped()) {
                bundle.putString("where", details.isCollectMoney() ? "afterCollect" : "beforeCollect");
            } else {
                bundle.putString("where", "externalInvoices");
            }
            bundle.putParcelable("myOrder", details);
            Navigation.findNavController(view).navigate(R.id.action_global_tripReportActivity, bundle);
            // The activity finishes after navigating, so going back does not return to the
            // finished trip.
            requireActivity().finish();
            return;
        }
        // Read before showStatus replaces the order, so the move into active_now can be detected.
        boolean wasStarted = statusKey(order).equals("active_now");
        showStatus(details);
        // startTracking ran once, possibly before the transport began, so the tracking listener is
        // registered again here with started true.
        if (!wasStarted && statusKey(details).equals("active_now")) {
            // Distance counts from the start of the transport.
            mViewModel.listenerTrackingOrder(String.valueOf(details.getId()), true);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops onFinish from calling closeRequest after the view is gone; the
        // receivers are unregistered only while a context is still attached.
        if (timer != null) timer.cancel();
        if (newOrderLayout != null) newOrderLayout.stop();
        if (getContext() != null) {
            Utils.unRegisterBroadcast(getContext(), hideOrderReceiver);
            Utils.unRegisterBroadcast(getContext(), canceledOrderReceiver);
        }
        super.onDestroyView();
    }
}
