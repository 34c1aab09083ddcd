/*
 * Shows a paged list of cancelled orders, either the user's own or, when flagged, those of a given
 * provider. newInstance stores the flag and provider id in static fields and in the arguments.
 * onActivityCreated gets a fragment-scoped model for loading and an activity-scoped one for filter
 * events, starts a first "all" load when the orders LiveData has no observers yet, then registers
 * observers. Requests come from getData, the scroll listener and the two filter methods; each
 * chooses the provider or own-orders call, and the plain or date-range variant, from FILTER.
 * Results arrive through the pagination, orders and error LiveData, which reset the loading flag,
 * the spinner and the empty-state views.
 */
package sa.ixroro.winchprovider.Ui.Menu.Fragments.MyOrders;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Menu.Adapters.MyOrdersAdapter;
import sa.ixroro.winchprovider.Ui.Menu.Fragments.MyOrdersViewModel;
import sa.ixroro.winchprovider.Utils.PaginationScrollListener;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class OrderListCancelledFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private MyOrdersViewModel mViewModel;
    private MyOrdersViewModel mViewModelForFilter;
    private View view;
    private RecyclerView rvMyOrders;
    private Pagination paginationData;
    private CustomProgressBar progressBar;
    private NoInternet noInternet;
    private RelativeLayout rlNoItem;
    private SwipeRefreshLayout swipe;
    private MyOrdersAdapter mMyOrdersAdapter;

    /**
     * These are static, so the most recent newInstance call decides the values that every instance
     * reads.
     */
    static boolean IS_OWNER_SEE_PROVIDER = false;
    static String PROVIDER_ID;

    String startDate,endDate;
    public static OrderListCancelledFragment newInstance(boolean isOwnerSeeProvider,String providerId) {
        IS_OWNER_SEE_PROVIDER = isOwnerSeeProvider;
        PROVIDER_ID = providerId;
        OrderListCancelledFragment fragment = new OrderListCancelledFragment();
        Bundle args = new Bundle();
        args.putBoolean("isOwnerSeeProvider", isOwnerSeeProvider);
        args.putString("providerId", providerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.my_orders_list_fragment, container, false);

        initView(view);
        OnClickItem();
        ViewGroup rootViewRefresh = view.findViewById(R.id.parent);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are copied back into the static fields only when the fragment is recreated
        // from saved state.
        if (savedInstanceState != null && getArguments() != null) {
            IS_OWNER_SEE_PROVIDER = getArguments().getBoolean("isOwnerSeeProvider");
            PROVIDER_ID = getArguments().getString("providerId");
        }
        mViewModel = new ViewModelProvider(this).get(MyOrdersViewModel.class);
        mViewModelForFilter = new ViewModelProvider(getActivity()).get(MyOrdersViewModel.class);
        // The first load is skipped when the orders LiveData already has an observer.
        if (!mViewModel.orders().hasObservers()) {
            // Pagination is reset before the first request so the list starts from page one.
            mViewModel.clearPagination();
            progressBar.setVisibility(View.VISIBLE);
            if (IS_OWNER_SEE_PROVIDER){
                mViewModel.getOrdersProvider("canceled","all", PROVIDER_ID);
            }else {
                mViewModel.getMyOrders("canceled", "all");
            }
        }
        // Observers are registered after the request is sent; LiveData delivers its latest value
        // when an observer becomes active, so a result that arrived earlier is still shown.
        observeOrder();
        observeFilter();
    }

    /**
     * These fields hold the last filter values handled. Example: choosing "all" twice sends one
     * request. Because they start empty, the first non-empty key always triggers a load.
     */
    String prevTypeFilter = "";
    String prevStartDate = "";
    String prevEndDate = "";
    private void observeFilter(){


        mViewModelForFilter.onItemFilterSelected().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String itemSelectedKey) {
                // A key that is redelivered when the observer re-attaches is ignored if it has not
                // changed.
                if (prevTypeFilter.equals(itemSelectedKey))
                    return;

                prevTypeFilter = itemSelectedKey;
                getDataFiltered(itemSelectedKey);
            }
        });

        mViewModelForFilter.onSelectedDates().observe(getViewLifecycleOwner(), new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                // The date map is read by the keys "startDate" and "endDate". A null date is
                // compared safely, so a repeat of it is skipped.
                String sDate = stringStringHashMap.get("startDate");
                String eDate = stringStringHashMap.get("endDate");
              if (TextUtils.equals(prevStartDate, sDate) &&
                      TextUtils.equals(prevEndDate, eDate))
                  return;
                prevStartDate = sDate;
                prevEndDate = eDate;
                getDataFilteredFromTo(sDate, eDate);
            }
        });


    }

    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        TextView tvNoItem = view.findViewById(R.id.tv_no_item);
        rlNoItem = view.findViewById(R.id.rl_no_item);
        swipe = view.findViewById(R.id.swipe_main);

        rvMyOrders = view.findViewById(R.id.rv_my_orders);

        // A span count of 1 gives a single-column list.
        rvMyOrders.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rvMyOrders.setHasFixedSize(true);

        mMyOrdersAdapter = new MyOrdersAdapter();
        rvMyOrders.setAdapter(mMyOrdersAdapter);
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.black));

        // The overrides below report paging state from paginationData, which is replaced each time
        // the pagination observer fires.
        rvMyOrders.addOnScrollListener(new PaginationScrollListener(((GridLayoutManager) rvMyOrders.getLayoutManager())) {
            @Override
            protected void loadMoreItems() {
                progressBar.setVisibility(View.VISIBLE);
                // Stays true until the pagination observer gets the next value or an error
                // arrives. This stops duplicate page requests.
                paginationData.setIsLoading(true);
                if (IS_OWNER_SEE_PROVIDER) {
                    // The custom filter reuses the stored startDate and endDate, so later pages
                    // keep the same date range.
                    if (FILTER != null &&FILTER.equals("custom"))
                        mViewModel.getOrdersProvider("canceled", FILTER, startDate,endDate,PROVIDER_ID);
                    else
                        mViewModel.getOrdersProvider("canceled", FILTER,PROVIDER_ID);
                }else {
                    if (FILTER != null &&FILTER.equals("custom"))
                        mViewModel.getMyOrders("canceled", FILTER, startDate,endDate);
                    else
                        mViewModel.getMyOrders("canceled", FILTER);
                }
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

        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.black));
    }

    @Override
    public void onRefresh() {
        // Pagination and adapter contents are cleared before reloading, so the refreshed list
        // restarts at page one with the current FILTER.
        mViewModel.clearPagination();
        mMyOrdersAdapter.clear();
        getData();
    }

    /**
     * Static, so the last filter chosen in any instance applies here.
     */
    static String FILTER = "all";

    private void getData() {
        // A null filter, for example one passed to getDataFiltered, falls back to "all". After
        // this line the null checks below always pass.
        if (FILTER == null)
            FILTER = "all";

        if (IS_OWNER_SEE_PROVIDER){
            if (FILTER != null &&FILTER.equals("custom"))
                mViewModel.getOrdersProvider("canceled", FILTER, startDate,endDate, PROVIDER_ID);
            else
                mViewModel.getOrdersProvider("canceled", FILTER, PROVIDER_ID);

        }else {
            if (FILTER != null &&FILTER.equals("custom"))
                mViewModel.getMyOrders("canceled", FILTER, startDate,endDate);
            else
                mViewModel.getMyOrders("canceled", FILTER);

        }
    }


    private void OnClickItem() {
        // One bundle is shared by every click, so its "myOrder" entry is overwritten on each tap.
        Bundle args = new Bundle();
        mMyOrdersAdapter.setOnItemClickListener(new MyOrdersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OrderDetails order) {
                int action = -1;
                // The status key selects the target. Example: "completed" gives 1 and opens the
                // travel report. provider_accept, in_way, arrive and active_now give 2 to 5 and
                // open the trip screen. Any other key leaves -1, and the tap does nothing.
                switch (order.getStatus().getKey()) {
                    case "trip_end":
                        action = 0;
                        break;
                    case "completed":
                        action = 1;
                        break;
                    case "provider_accept":
                        action = 2;
                        break;
                    case "in_way":
                        action = 3;
                        break;
                    case "arrive":
                        action = 4;
                        break;
                    case "active_now":
                        action = 5;
                        break;
                }

                if (action == 0 || action == 1) {
                    args.putParcelable("myOrder", order);
                    Navigation.findNavController(view).navigate(R.id.action_global_travelReportFragment, args);
                }else{
                    if (action == 2 ||
                    action == 3 ||
                    action == 4 ||
                    action == 5){
                        Bundle bundle = new Bundle();
                        // The order is passed to the trip screen as a JSON string, and the current
                        // activity is finished after navigating.
                        bundle.putString("order",GsonWrapper.getInstance().toJson(order));
                        Navigation.findNavController(view).navigate(R.id.action_global_tripActivity,bundle);
                        getActivity().finish();
                    }
                }
            }
        });

    }

    private void observeOrder() {

        mViewModel.pagination().observe(getViewLifecycleOwner(), new Observer<Pagination>() {
            @Override
            public void onChanged(Pagination pagination) {
                // The new value replaces the previous one and its loading flag is cleared, which
                // allows the next page request.
                paginationData = pagination;
                paginationData.setIsLoading(false);
            }
        });

        mViewModel.orders().observe(getViewLifecycleOwner(), new Observer<List<OrderDetails>>() {
            @Override
            public void onChanged(List<OrderDetails> myOrders) {
                // A null list is ignored and leaves the spinner and refresh state as they were.
                if (myOrders == null)
                    return;

                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);

                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }

                // The list from the view model goes to the adapter; an empty list shows the
                // no-items layout.
                mMyOrdersAdapter.setMyOrdersList(myOrders);
                if (myOrders.size() == 0) {
                    rlNoItem.setVisibility(View.VISIBLE);
                } else
                    rlNoItem.setVisibility(View.GONE);
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel error) {
                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // An error can arrive before any pagination value, so the loading flag is reset
                // only when one exists.
                if (paginationData != null)
                    paginationData.setIsLoading(false);
                // Only these two error types get extra handling; any other type only stops the
                // spinner and the refresh indicator. The retry panel re-runs getData with the
                // current filter.
                switch (error.getType()) {

                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                noInternet.setVisibility(View.GONE);
                                getData();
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

    public void getDataFiltered(String filter) {

        // Before the view exists the call returns, leaving FILTER unchanged and sending no
        // request.
        if (view == null)return;

        // FILTER is set before the request so that later pages and pull-to-refresh reuse this
        // filter. Old data is cleared first.
        FILTER = filter;
        progressBar.setVisibility(View.VISIBLE);
        mViewModel.clearData();
        if (IS_OWNER_SEE_PROVIDER){
            mViewModel.getOrdersProvider("canceled",filter, PROVIDER_ID);
        }else
            mViewModel.getMyOrders("canceled",filter);
    }

    public void getDataFilteredFromTo(String startDate, String endDate){

        if (view == null)return;

        // The range is kept in instance fields; getData and loadMoreItems read it while FILTER is
        // "custom".
        FILTER = "custom";
        this.startDate = startDate;
        this.endDate = endDate;
        progressBar.setVisibility(View.VISIBLE);
        mViewModel.clearData();
        if (IS_OWNER_SEE_PROVIDER){
            mViewModel.getOrdersProvider("canceled","custom",
                    startDate,endDate, PROVIDER_ID);
        }else
            mViewModel.getMyOrders("canceled","custom",
                    startDate,endDate);
    }

    @Override
    public void onClick(View v) {
    }
}
