/*
 * Shows a list of previous orders, either the user's own or, in owner mode, those of one provider,
 * and loads further pages as the list scrolls. Requests go through a fragment-scoped view model,
 * and the fragment observes its orders, pagination and error LiveData. Filter types and date
 * ranges arrive through an activity-scoped instance of the same view model. The static FILTER,
 * together with the static owner flag and provider id, decides which request each load, page,
 * refresh and retry sends. Tapping an order opens either a travel report or the trip screen,
 * depending on its status.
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

public class OrderListPrevFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Scoped to this fragment; it issues the order requests and holds the results that
     * observeOrder watches.
     */
    private MyOrdersViewModel mViewModel;
    /**
     * Same view model class but scoped to the host activity, so this is the instance other code in
     * that activity reaches; only its filter and date LiveData are observed here.
     */
    private MyOrdersViewModel mViewModelForFilter;
    /**
     * Root view, kept so that later onCreateView calls reuse it; the filter methods also check it
     * for null to ignore calls made before inflation.
     */
    View view;
    /**
     * Last filter type acted on. It starts empty, so a first emitted "all" differs and triggers a
     * load, while a repeated "all" is ignored.
     */
    String prevTypeFilter = "";
    /**
     * Last date range acted on, compared the same way so that repeated emissions are skipped.
     */
    String prevStartDate = "", prevEndDate = "";

    MyOrdersAdapter mMyOrdersAdapter;
    RecyclerView rvMyOrders;

    NoInternet noInternet;
    CustomProgressBar progressBar;
    SwipeRefreshLayout swipe;

    /**
     * Latest pagination from the view model, replaced on each emission; the scroll listener reads
     * the page count, last-page flag and loading flag from it.
     */
    Pagination paginationData;
    RelativeLayout rlNoItem;


    // to filter result
    static String FILTER = "all";
    /**
     * Range sent with page, refresh and retry requests only while FILTER is "custom";
     * getDataFilteredFromTo sets it.
     */
    String startDate, endDate;

    // whether an owner is viewing the orders of one of his providers
    static boolean IS_OWNER_SEE_PROVIDER;
    static String PROVIDER_ID;
    /**
     * Both arguments go into static fields, so every instance of this fragment shares the values
     * from the most recent newInstance call. They are kept in the arguments too, for a restored
     * instance.
     */
    public static OrderListPrevFragment newInstance(boolean isOwnerSeeProvider, String providerId) {
        IS_OWNER_SEE_PROVIDER = isOwnerSeeProvider;
        PROVIDER_ID = providerId;
        OrderListPrevFragment fragment = new OrderListPrevFragment();
        Bundle args = new Bundle();
        args.putBoolean("isOwnerSeeProvider", isOwnerSeeProvider);
        args.putString("providerId", providerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned as is, so initView and OnClickItem run only once per instance.
        if (view != null)
            return view;

        view = inflater.inflate(R.layout.my_orders_list_fragment, container, false);
        initView(view);

        OnClickItem();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a restored instance reloads the static fields from its arguments; a fresh one
        // relies on newInstance having set them.
        if (savedInstanceState != null && getArguments() != null) {
            IS_OWNER_SEE_PROVIDER = getArguments().getBoolean("isOwnerSeeProvider");
            PROVIDER_ID = getArguments().getString("providerId");
        }
        mViewModel = new ViewModelProvider(this).get(MyOrdersViewModel.class);
        mViewModelForFilter = new ViewModelProvider(getActivity()).get(MyOrdersViewModel.class);

        // This check runs before observeOrder registers below, so the first page is requested here
        // only while nothing observes orders().
        if (!mViewModel.orders().hasObservers()) {
            mViewModel.clearPagination();
            progressBar.setVisibility(View.VISIBLE);
            if (IS_OWNER_SEE_PROVIDER) {
                // The first load always asks for "all", whatever FILTER holds.
                mViewModel.getOrdersProvider("previous", "all", PROVIDER_ID);
            } else {
                mViewModel.getMyOrders("previous", "all");
            }
        }


        observeOrder();
        observeFilter();
    }

    private void observeFilter() {
        mViewModelForFilter.onItemFilterSelected().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String type) {
                if (!prevTypeFilter.equals(type)) {
                    prevTypeFilter = type;
                    getDataFiltered(type);
                }
            }
        });
        mViewModelForFilter.onSelectedDates().observe(getViewLifecycleOwner(), new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> stringStringHashMap) {
                String startDate = stringStringHashMap.get("startDate");
                String endDate = stringStringHashMap.get("endDate");
                // A missing key yields null, which is compared like any other value.
                if (!TextUtils.equals(prevStartDate, startDate) || !TextUtils.equals(prevEndDate, endDate)) {
                    prevStartDate = startDate;
                    prevEndDate = endDate;
                    getDataFilteredFromTo(startDate, endDate);
                }
            }
        });
    }

    private void initView(View view) {
        // Get views
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        TextView tvNoItem = view.findViewById(R.id.tv_no_item);
        rlNoItem = view.findViewById(R.id.rl_no_item);
        swipe = view.findViewById(R.id.swipe_main);
        rvMyOrders = view.findViewById(R.id.rv_my_orders);

        // Setup recyclerView
        rvMyOrders.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rvMyOrders.setHasFixedSize(true);

        mMyOrdersAdapter = new MyOrdersAdapter();
        rvMyOrders.setAdapter(mMyOrdersAdapter);
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.black));

        // The listener is given callbacks: one to fetch the next page, and three that answer its
        // paging questions from paginationData.
        rvMyOrders.addOnScrollListener(new PaginationScrollListener((GridLayoutManager) (rvMyOrders.getLayoutManager())) {
            @Override
            protected void loadMoreItems() {
                progressBar.setVisibility(View.VISIBLE);
                // The loading flag is set before the request, so isLoading() blocks a second page
                // request. The pagination observer clears it when the response arrives, the
                // error observer when the request fails.
                paginationData.setIsLoading(true);
                if (IS_OWNER_SEE_PROVIDER) {
                    // Builds the same request as getData: "custom" adds the stored dates, any
                    // other filter sends only the type, and owner mode adds PROVIDER_ID.
                    if (FILTER != null && FILTER.equals("custom"))
                        mViewModel.getOrdersProvider("previous", FILTER, startDate, endDate, PROVIDER_ID);
                    else
                        mViewModel.getOrdersProvider("previous", FILTER, PROVIDER_ID);
                } else {
                    if (FILTER != null && FILTER.equals("custom"))
                        mViewModel.getMyOrders("previous", FILTER, startDate, endDate);
                    else
                        mViewModel.getMyOrders("previous", FILTER);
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

        // Setup RefreshLayout
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.black));
    }

    @Override
    public void onRefresh() {
        // Preparing for fresh request
        mViewModel.clearPagination();
        // The adapter is emptied so the list stays blank until the new response arrives.
        mMyOrdersAdapter.clear();
        // Get data
        getData();
    }

    private void getData() {
        // A null filter falls back to "all" before the request is chosen.
        if (FILTER == null)
            FILTER = "all";
        if (IS_OWNER_SEE_PROVIDER) {
            if (FILTER != null && FILTER.equals("custom"))
                mViewModel.getOrdersProvider("previous", FILTER, startDate, endDate, PROVIDER_ID);
            else
                mViewModel.getOrdersProvider("previous", FILTER, PROVIDER_ID);
        } else {
            if (FILTER != null && FILTER.equals("custom"))
                mViewModel.getMyOrders("previous", FILTER, startDate, endDate);
            else
                mViewModel.getMyOrders("previous", FILTER);
        }
    }

    private void OnClickItem() {
        // One bundle is shared by all clicks; each click overwrites its "myOrder" entry.
        Bundle travelBundle = new Bundle();
        mMyOrdersAdapter.setOnItemClickListener(new MyOrdersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OrderDetails model) {
                // The status key maps to a code. trip_end (0) and completed (1) open the travel
                // report, and provider_accept (2), in_way (3), arrive (4) and active_now (5) open
                // the trip screen. Any other key keeps -1, and the tap does nothing. For example,
                // "arrive" gives 4 and leads to the trip screen.
                int state = -1;
                switch (model.getStatus().getKey()) {
                    case "trip_end":
                        state = 0;
                        break;
                    case "completed":
                        state = 1;
                        break;
                    case "provider_accept":
                        state = 2;
                        break;
                    case "in_way":
                        state = 3;
                        break;
                    case "arrive":
                        state = 4;
                        break;
                    case "active_now":
                        state = 5;
                        break;
                }
                if (state == 0 || state == 1) {
                    travelBundle.putParcelable("myOrder", model);
                    Navigation.findNavController(view).navigate(R.id.action_global_travelReportFragment, travelBundle);
                } else if (state == 2 || state == 3 || state == 4 || state == 5) {
                    Bundle tripBundle = new Bundle();
                    // The order travels to the trip screen as a Gson JSON string rather than a
                    // parcelable.
                    tripBundle.putString("order", GsonWrapper.getInstance().toJson(model));
                    Navigation.findNavController(view).navigate(R.id.action_global_tripActivity, tripBundle);
                    // The host activity is finished after navigating, so it does not stay beneath
                    // the trip screen.
                    getActivity().finish();
                }
            }
        });
    }


    private void observeOrder() {
        mViewModel.pagination().observe(getViewLifecycleOwner(), new Observer<Pagination>() {
            @Override
            public void onChanged(Pagination pagination) {
                // Each emission replaces the stored pagination and clears its loading flag, which
                // lets the scroll listener request the next page.
                paginationData = pagination;
                paginationData.setIsLoading(false);
            }
        });

        mViewModel.orders().observe(getViewLifecycleOwner(), new Observer<List<OrderDetails>>() {
            @Override
            public void onChanged(List<OrderDetails> myOrdersList) {
                // A null list is ignored, which leaves the indicators and the list as they are.
                if (myOrdersList != null){

                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);

                if (view.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);

                // The adapter receives the whole emitted list.
                mMyOrdersAdapter.setMyOrdersList(myOrdersList);

                // An empty list shows the no-items layout; any other list hides it.
                if (myOrdersList.size() == 0)
                    rlNoItem.setVisibility(View.VISIBLE);
                    else
                    rlNoItem.setVisibility(View.GONE);

                }
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                swipe.setRefreshing(false);
                // paginationData is still null when an error arrives before any pagination
                // emission.
                if (paginationData != null)
                    paginationData.setIsLoading(false);
                // NO_INTERNET shows the retry view, whose button repeats getData with the current
                // filter. NO_INTERNET_REQUEST only shows a toast. Any other type only stops the
                // indicators above.
                switch (errorModel.getType()) {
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


    public void getDataFiltered(String filterTitle) {
        // Before onCreateView the widgets are null, so such calls are dropped.
        if (view == null)
            return;

        // FILTER is static, so every instance sees the new value, and later pages, refreshes and
        // retries use it.
        this.FILTER = filterTitle;

        progressBar.setVisibility(View.VISIBLE);
        // The view model's data is cleared before the new filtered request.
        mViewModel.clearData();
        if (IS_OWNER_SEE_PROVIDER) {
            mViewModel.getOrdersProvider("previous", filterTitle, PROVIDER_ID);
        } else {
            mViewModel.getMyOrders("previous", filterTitle);
        }
    }

    public void getDataFilteredFromTo(String startDate, String endDate) {
        if (view == null)
            return;
        // Marking the filter "custom" makes getData and loadMoreItems include these dates.
        this.FILTER = "custom";
        this.startDate = startDate;
        this.endDate = endDate;

        progressBar.setVisibility(View.VISIBLE);
        mViewModel.clearData();
        if (IS_OWNER_SEE_PROVIDER) {
            mViewModel.getOrdersProvider("previous", "custom", startDate, endDate, PROVIDER_ID);
        } else {
            mViewModel.getMyOrders("previous", "custom", startDate, endDate);
        }
    }

    @Override
    public void onClick(View v) {
    }

}
