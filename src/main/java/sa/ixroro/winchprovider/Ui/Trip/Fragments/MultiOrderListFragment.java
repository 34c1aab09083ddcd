/*
 * Lists the active orders for the signed-in account, either an owner's current orders or a
 * provider's orders fetched near its last stored location. Loading starts in onActivityCreated and
 * is repeated on refresh, on scroll to the next page, on retry, on a location broadcast and on a
 * canceled-order broadcast. Each load ends in the ViewModel's orders, pagination or error
 * LiveData, which the observers turn into list updates, spinner changes and error views. Tapping
 * an order routes to the trip report, the trip map or the details screen depending on its status.
 * Two broadcast receivers are registered here and unregistered in onDestroyView.
 */
package sa.ixroro.winchprovider.Ui.Trip.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.ItemMessage;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Trip.MultiOrdersAdapter;
import sa.ixroro.winchprovider.Ui.Trip.TrackingService;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.PaginationScrollListener;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class MultiOrderListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private MultiOrderListViewModel mViewModel;
    SwipeRefreshLayout swipe;
    MultiOrdersAdapter mMultiOrdersAdapter;
    RelativeLayout rlNoItem;
    NoInternet noInternet;
    View view;
    CustomProgressBar progressBar;
    Button btnAddOrder;
    ImageView icCallCenterService, back;
    /**
     * Replaced on every emission of the pagination LiveData; the scroll listener reads its loading
     * flag and page bounds.
     */
    Pagination paginationData;
    User user;
    /**
     * Guards the location receiver so repeated loads without a stored location register it only
     * once, and so onDestroyView unregisters it only when it is registered.
     */
    private boolean locationReceiverRegistered;


    public static MultiOrderListFragment newInstance() {
        return new MultiOrderListFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.multi_order_list_fragment, container, false);
        user = SharedPreferenceManager.getInstance().getUser(getContext());
        // Registered for the lifetime of the view and matched by the unregister call in
        // onDestroyView.
        Utils.registerBroadcast(getActivity(), mReceiverCanceledOrder, Constant.BROADCAST_CANCELED_ORDER);
        Utils.hideVirtualKeyboard(getActivity());
        // initView creates the adapter, so it must run before setOnAction attaches the click
        // listener to it.
        initView(view);
        // Only owner accounts get a back arrow, which finishes the host activity.
        if (MyApplication.UserType().equals("owners")) {
            back.setVisibility(View.VISIBLE);
        }
        setOnAction();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(MultiOrderListViewModel.class);
        observeOrders();
        observeHasNewMessage();
        // The spinner is shown before the first load; the orders and error observers hide it
        // again.
        progressBar.setVisibility(View.VISIBLE);
        activeOrders();
    }

    private void startTracking(OrderDetails orderDetails) {
        // Owners are not tracked; for other accounts the service is started with the provider's
        // current trip ids, and the extra is left out when the provider has none.
        if (MyApplication.UserType().equals("owners"))
            return;
        Intent trackingIntent = new Intent(getActivity(), TrackingService.class);
        if (orderDetails.getProvider().getCurrent_trips_ids() != null)
            trackingIntent.putIntegerArrayListExtra("tripsIds", orderDetails.getProvider().getCurrent_trips_ids());
        getActivity().startService(trackingIntent);
    }

    private void observeHasNewMessage() {
        mViewModel.hasNewMessage().observe(getViewLifecycleOwner(), new Observer<ItemMessage>() {
            @Override
            public void onChanged(ItemMessage itemMessage) {
                // The order id arrives as a string and is parsed with Integer.parseInt, so it must
                // be a decimal integer; null or empty ids are skipped. The badge is set whenever
                // the unread count is above zero, for example 3 unread messages give true and 0
                // gives false.
                if (itemMessage == null || itemMessage.getOrder_id() == null || itemMessage.getOrder_id().isEmpty())
                    return;
                mMultiOrdersAdapter.setOrderHasNewMessage(Integer.parseInt(itemMessage.getOrder_id()), itemMessage.getNumber_of_unread_messages() > 0);
            }
        });
    }

    private void setOnAction() {
        mMultiOrdersAdapter.setOnItemClickListener(new MultiOrdersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OrderDetails orderDetails, int pos) {
                // Routing by state: an ended trip that is already rated does nothing, an ended
                // unrated trip opens the report with "afterCollect" when money was collected and
                // "beforeCollect" otherwise. A confirmed receipt opens the report with
                // "beforeCollect" when the user's current trip skipped invoices and
                // "externalInvoices" otherwise. Any other order opens the trip map with the order
                // serialized to JSON.
                if (orderDetails.getStatus().getKey().equals("trip_end")) {
                    if (orderDetails.isIRated()) {
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderDetails.getId() + "");
                    bundle.putString("winchId", orderDetails.getWinchId() + "");
                    if (orderDetails.isCollectMoney())
                        bundle.putString("where", "afterCollect");
                    else
                        bundle.putString("where", "beforeCollect");
                    bundle.putParcelable("myOrder", orderDetails);
                    Navigation.findNavController(view).navigate(R.id.action_global_tripReportActivity, bundle);
                    // Both report paths finish the host activity after navigating, so back does
                    // not return to this list.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else if (orderDetails.isReceiveConfirmed()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderDetails.getId() + "");
                    bundle.putString("winchId", orderDetails.getWinchId() + "");
                    if (user.getCurrent_trip().isInvoicesSkipped()) {
                        bundle.putString("where", "beforeCollect");
                    } else {
                        bundle.putString("where", "externalInvoices");
                    }
                    bundle.putParcelable("myOrder", orderDetails);
                    Navigation.findNavController(view).navigate(R.id.action_global_tripReportActivity, bundle);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("order", GsonWrapper.getInstance().toJson(orderDetails));
                    Navigation.findNavController(view).navigate(R.id.action_global_tripMap, bundle);
                }
            }

            @Override
            public void onOrderDetails(OrderDetails orderDetails, int pos) {
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderDetails.getId() + "");
                bundle.putString("winchId", orderDetails.getWinchId() + "");
                bundle.putParcelable("myOrder", orderDetails);
                Navigation.findNavController(view).navigate(R.id.action_global_orderDetailsFragment, bundle);
            }
        });
    }

    private void observeOrders() {
        mViewModel.orders().observe(getViewLifecycleOwner(), new Observer<List<OrderDetails>>() {
            @Override
            public void onChanged(List<OrderDetails> orderDetails) {
                // A null emission is ignored. An empty list means there are no active orders left,
                // so the main activity is started and this one finished before any view is
                // touched.
                if (orderDetails == null) {
                    return;
                }
                if (orderDetails.isEmpty()) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    return;
                }
                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                if (view.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);

                mMultiOrdersAdapter.setOrdersList(orderDetails);
                if (orderDetails.size() == 0) {
                    rlNoItem.setVisibility(View.VISIBLE);
                } else {
                    rlNoItem.setVisibility(View.GONE);
                }
                // Tracking is started from the first order only, since the provider's current trip
                // ids are read from that order.
                startTracking(orderDetails.get(0));
            }
        });
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                swipe.setRefreshing(false);
                // NO_INTERNET replaces the list with a retry view whose button reloads, while
                // NO_INTERNET_REQUEST shows only a toast. Any other error type just stops the
                // spinners.
                switch (errorModel.getType()) {

                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                activeOrders();
                            }
                        });
                        break;
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    private void initView(View view) {
        swipe = view.findViewById(R.id.swipe_main);
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        TextView tvNoItem = view.findViewById(R.id.tv_no_item);
        rlNoItem = view.findViewById(R.id.rl_no_item);
        btnAddOrder = view.findViewById(R.id.btnAddOrder);
        icCallCenterService = view.findViewById(R.id.icCallCenterService);
        back = view.findViewById(R.id.ic_arrow_back);
        RecyclerView rv_orders = view.findViewById(R.id.rv_orders);
        // A one-column grid is used so the scroll listener, which takes a GridLayoutManager, can
        // be attached to it.
        rv_orders.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rv_orders.setAdapter(mMultiOrdersAdapter = new MultiOrdersAdapter());
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.black));
        icCallCenterService.setOnClickListener(this);
        btnAddOrder.setOnClickListener(this);

        rv_orders.addOnScrollListener(new PaginationScrollListener((GridLayoutManager) rv_orders.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {
                // Setting the loading flag makes isLoading() return true, which holds back further
                // page requests until the pagination observer clears it after the next page
                // arrives.
                progressBar.setVisibility(View.VISIBLE);
                paginationData.setIsLoading(true);
                activeOrders();
            }

            @Override
            public int getTotalPageCount() {
                return paginationData.getLastPage();
            }

            @Override
            public boolean isLastPage() {
                return paginationData.getIsLastPage();
            }

            @Override
            public boolean isLoading() {
                return paginationData.getIsLoading();
            }
        });
        back.setOnClickListener(this);
    }

    private void activeOrders() {
        // A new pagination observer is added on every load. Each emission stores the page data and
        // clears the loading flag set in loadMoreItems.
        mViewModel.pagination().observe(getViewLifecycleOwner(), new Observer<Pagination>() {
            @Override
            public void onChanged(Pagination pagination) {
                paginationData = pagination;
                paginationData.setIsLoading(false);
            }
        });

        if (MyApplication.UserType().equals("owners")) {
            mViewModel.getOwnerOrders("current");
        } else {
            // Providers are queried by their stored coordinates, which are sent as strings. With
            // no stored location yet, the fragment waits for the location broadcast, shows a toast
            // and stops the refresh spinner.
            if (SharedPreferenceManager.getInstance().getCurrentLocation(getContext()) != null) {
                String lat = SharedPreferenceManager.getInstance().getCurrentLocation(getContext()).latitude + "";
                String lng = SharedPreferenceManager.getInstance().getCurrentLocation(getContext()).longitude + "";
                mViewModel.getActiveOrders(lat, lng);
            } else {
                if (!locationReceiverRegistered) {
                    Utils.registerBroadcast(getContext(), mReceiverLocation, Constant.BROADCAST_LOCATION_CHANGED);
                    locationReceiverRegistered = true;
                }
                Toast.makeText(getContext(), getString(R.string.wait_location), Toast.LENGTH_LONG).show();
                swipe.setRefreshing(false);
            }
        }


    }

    @Override
    public void onRefresh() {
        // The adapter and the ViewModel's pagination are both reset so the reload starts again
        // from the first page rather than appending.
        mMultiOrdersAdapter.clear();
        mViewModel.clearPagination();
        activeOrders();
    }

    public BroadcastReceiver mReceiverLocation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Loads once with the broadcast coordinates, then unregisters itself and clears
                // the flag so a later load without a stored location can register it again. Any
                // exception, including a null action, is printed and ignored.
                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_LOCATION_CHANGED)) {
                    String lat = intent.getStringExtra("lat");
                    String lng = intent.getStringExtra("lng");
                    mViewModel.getActiveOrders(lat, lng);
                    Utils.unRegisterBroadcast(getContext(), mReceiverLocation);
                    locationReceiverRegistered = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public BroadcastReceiver mReceiverCanceledOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_CANCELED_ORDER)) {
                    // For providers the reload needs a stored location. Without one, or when the
                    // fragment is detached, the broadcast is dropped without a reload.
                    if (MyApplication.UserType().equals("owners")) {
                        // Owner orders append page by page, so the list is cleared and read anew.
                        mViewModel.clearData();
                        mViewModel.getOwnerOrders("current");
                        return;
                    }
                    if (getContext() == null || SharedPreferenceManager.getInstance().getCurrentLocation(getContext()) == null)
                        return;
                    String lat = SharedPreferenceManager.getInstance().getCurrentLocation(getContext()).latitude + "";
                    String lng = SharedPreferenceManager.getInstance().getCurrentLocation(getContext()).longitude + "";
                    mViewModel.getActiveOrders(lat, lng);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroyView() {
        // The location receiver is only unregistered when the flag shows it is still registered,
        // since it may already have unregistered itself after a location arrived.
        Utils.unRegisterBroadcast(getActivity(), mReceiverCanceledOrder);
        if (locationReceiverRegistered) {
            Utils.unRegisterBroadcast(getContext(), mReceiverLocation);
            locationReceiverRegistered = false;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_arrow_back:
                getActivity().finish();
                break;
            case R.id.icCallCenterService:
                openOptionCustomerService();
                break;
            case R.id.btnAddOrder:
                Navigation.findNavController(view).navigate(R.id.action_global_furnitureOrdersFragment);
                break;
        }
    }

    private void openOptionCustomerService() {
        // Shows the customer service options as a child dialog with an empty argument bundle, so
        // it lives in this fragment's child fragment manager.
        OptionCustomerServiceFragment newFragment = OptionCustomerServiceFragment.newInstance();
        Bundle bundle = new Bundle();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        newFragment.setArguments(bundle);
        newFragment.show(ft, null);
    }
}
