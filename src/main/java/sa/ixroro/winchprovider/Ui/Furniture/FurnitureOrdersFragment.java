/*
 * Shows a paged list of orders near the provider's saved location, fetched through a
 * FurnitureOrdersViewModel scoped to the activity. onCreateView reads the user, chooses
 * categoryParent and builds the list; onActivityCreated attaches observers and requests data only
 * when the view model holds no orders yet. The initial load, city-filter changes, pull-to-refresh,
 * retry and scrolling near the end all go through getOrders, which needs a saved location or else
 * waits for a location broadcast. The pagination observer and scroll listener share paginationData
 * to keep a single page request running at a time, and both broadcast receivers are unregistered
 * in onDestroyView.
 */
package sa.ixroro.winchprovider.Ui.Furniture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.GPSTracker;
import sa.ixroro.winchprovider.Utils.PaginationScrollListener;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class FurnitureOrdersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private FurnitureOrdersViewModel mViewModel;

    SwipeRefreshLayout swipe;

    NoInternet noInternet;
    RelativeLayout rlNoItem;

    CustomProgressBar progressBar;

    FurnitureOrdersAdapter mFurnitureOrdersAdapter;

    ImageView back, icFilter;

    RelativeLayout llTitle;
    TextView tvTittle;

    User user;
    View view;

    /**
     * Assigned by the pagination observer; the scroll listener's callbacks read it, so they rely
     * on that LiveData having delivered a value first.
     */
    Pagination paginationData;

    /**
     * The last city filter value handled; the separate flag lets a first null value count as seen,
     * since TextUtils.equals(null, null) is true.
     */
    private String mLastCities;
    private boolean mHasLastCities;
    /**
     * Lets the location receiver be registered at most once and unregistered only when it is
     * registered.
     */
    private boolean mLocationReceiverRegistered;

    public static FurnitureOrdersFragment newInstance() {
        return new FurnitureOrdersFragment();
    }

    public interface TransportVehiclesServiceType {
        String SPECIAL_VEHICLES = "special";
        String SHARING_VEHICLES = "sharing";
    }

    int categoryParent;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.furniture_orders_fragment, container, false);


        // Owners use the fixed value 9999, others their first parent; the value is passed to every
        // getFurnitureOrders call.
        user = SharedPreferenceManager.getInstance().getUser(getContext());
        if (user.getUser_type().equals("owner")){
            categoryParent = 9999;
        }else {
            categoryParent = user.getFirst_parent();
        }

        Utils.hideVirtualKeyboard(getActivity());
        // Registered per view and unregistered in onDestroyView.
        Utils.registerBroadcast(getActivity(), mNewFurnitureOrder, Constant.BROADCAST_NEW_FURNITURE_ORDER);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        initView(view);

        // Must follow initView, which creates the adapter this attaches the listener to.
        setOnAction();


        return view;
    }


    private void setOnAction() {
        mFurnitureOrdersAdapter.setOnItemClickListener(new FurnitureOrdersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OrderDetails order,int position) {

                Bundle bundle = new Bundle();
                // The details destination receives orderId, winchId and, only when the category
                // and its first parent exist, categoryParent.
                bundle.putInt("orderId",order.getId());
                bundle.putInt("winchId",order.getWinchId());

                if(order.getCategory()!=null && order.getCategory().getFirst_parent()!=null)
                    bundle.putInt("categoryParent",order.getCategory().getFirst_parent().getId());
                Navigation.findNavController(view).navigate(R.id.action_global_furnitureOrderDetailsFragment,bundle);
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Activity scope keeps orders and pagination across view recreation, which is why the
        // fetch below is skipped when orders already exist.
        mViewModel = new ViewModelProvider(getActivity()).get(FurnitureOrdersViewModel.class);

        observeOrders();

        // Shown unconditionally; the orders observer hides it, including when it delivers already
        // cached orders.
        progressBar.setVisibility(View.VISIBLE);
        if (mViewModel.orders().getValue() == null) {

            getOrders();
        }


    }

    private void observeOrders() {

        mViewModel.citiesFilter().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String cities) {
                // Drops a repeat of the already handled filter value so returning to this view
                // does not reset pagination; any real change restarts from the first page.
                if (mHasLastCities && TextUtils.equals(mLastCities, cities))
                    return;
                mHasLastCities = true;
                mLastCities = cities;
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.clearPagination();
                getOrders();

            }
        });

        mViewModel.pagination().observe(getViewLifecycleOwner(), new Observer<Pagination>() {
            @Override
            public void onChanged(Pagination pagination) {
                paginationData = pagination;
                // A delivered page means the request finished, so the scroll listener may ask for
                // the next one.
                paginationData.setIsLoading(false);
            }
        });

        mViewModel.orders().observe(getViewLifecycleOwner(), new Observer<List<OrderDetails>>() {
            @Override
            public void onChanged(List<OrderDetails> allCars) {
                // A null list is ignored, leaving the spinners as they are.
                if (allCars == null)
                    return;

                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                if (view.getVisibility()!=View.VISIBLE)
                    view.setVisibility(View.VISIBLE);


                // The adapter receives the whole list and rebinds all rows.
                mFurnitureOrdersAdapter.setOrdersList(allCars);

                // The empty-state layout is shown only for a zero-size list.
                if (allCars.size() == 0)
                    rlNoItem.setVisibility(View.VISIBLE);
                else
                    rlNoItem.setVisibility(View.GONE);


            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                swipe.setRefreshing(false);
                // paginationData is null before the first page arrives; clearing the flag lets
                // scrolling retry after a failure.
                if (paginationData != null)
                    paginationData.setIsLoading(false);
                // NO_INTERNET shows the full-screen retry view, NO_INTERNET_REQUEST shows only a
                // toast, and any other type just stops the spinners.
                switch (errorModel.getType()) {

                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                getOrders();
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

    private void getOrders() {

        // Coordinates are turned into strings by concatenating with "".
        if(SharedPreferenceManager.getInstance().getCurrentLocation(getContext())!=null){
        String lat = SharedPreferenceManager.getInstance().getCurrentLocation(getContext()).latitude + "";
        String lng = SharedPreferenceManager.getInstance().getCurrentLocation(getContext()).longitude + "";

        mViewModel.getFurnitureOrders(lat, lng,categoryParent);
        }
        else{
            // Without a saved location nothing is requested here; the location receiver issues the
            // request once a fix arrives, and the guard prevents a second registration on repeated
            // calls.
            if (!mLocationReceiverRegistered) {
                Utils.registerBroadcast(getContext(), mReceiverLocation, Constant.BROADCAST_LOCATION_CHANGED);
                mLocationReceiverRegistered = true;
            }
            Toast.makeText(getContext(), getString(R.string.wait_location), Toast.LENGTH_LONG).show();
            new GPSTracker(getContext());
        }

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears existing items before inflating the filter menu, so only its items remain.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.filter, menu);

        MenuItem menuItem = menu.findItem(R.id.action_filter);
        // The item uses a custom action view, so taps on it are forwarded to onOptionsItemSelected
        // by hand.
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onOptionsItemSelected(menuItem);
                // Opening the filter is blocked while the progress bar shows, the same rule as the
                // icFilter button.
                if (progressBar.getVisibility() != View.VISIBLE)
                    Navigation.findNavController(view).navigate(R.id.action_global_filterCityFragment);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = getString(R.string.orders);
        // Inside MainActivity the activity shows the back button and title, so the fragment's own
        // title bar is hidden.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showBackButton(true, title);
            llTitle.setVisibility(View.GONE);
        } else {
            tvTittle.setText(title);
            llTitle.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters both receivers; the location one only when the flag says it is registered.
        Utils.unRegisterBroadcast(getActivity(), mNewFurnitureOrder);
        if (mLocationReceiverRegistered) {
            Utils.unRegisterBroadcast(getContext(), mReceiverLocation);
            mLocationReceiverRegistered = false;
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        swipe = view.findViewById(R.id.swipe_main);
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);

        TextView tvNoItem = view.findViewById(R.id.tv_no_item);
        rlNoItem = view.findViewById(R.id.rl_no_item);

        back = view.findViewById(R.id.ic_arrow_back);
        icFilter = view.findViewById(R.id.icFilter);

        llTitle = view.findViewById(R.id.ll_title);
        tvTittle = view.findViewById(R.id.tv_title);


        RecyclerView rvOrders = view.findViewById(R.id.rv_orders);
        // One column; the cast below relies on this being a GridLayoutManager.
        rvOrders.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mFurnitureOrdersAdapter = new FurnitureOrdersAdapter();
        rvOrders.setAdapter(mFurnitureOrdersAdapter);

        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.black));

        rvOrders.addOnScrollListener(new PaginationScrollListener((GridLayoutManager) rvOrders.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {
                // The loading flag is set before the request so further scroll events do not start
                // another page.
                progressBar.setVisibility(View.VISIBLE);
                paginationData.setIsLoading(true);
                getOrders();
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
        icFilter.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Pagination and the adapter list are reset before fetching, so the next result starts
        // again from the first page.
        mViewModel.clearPagination();
        mFurnitureOrdersAdapter.clear();
        getOrders();
    }

    public BroadcastReceiver mReceiverLocation = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // One-shot: the receiver uses the broadcast's lat and lng strings for a single
                // request, then unregisters itself.
                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_LOCATION_CHANGED)) {
                    String lat = intent.getStringExtra("lat");
                    String lng = intent.getStringExtra("lng");

                    mViewModel.getFurnitureOrders(lat, lng, categoryParent);

                    Utils.unRegisterBroadcast(getContext(), mReceiverLocation);
                    mLocationReceiverRegistered = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ic_arrow_back:
                // Pops back to multiOrderListFragment, inclusive; if it is not on the back stack
                // it is navigated to instead.
                if (!Navigation.findNavController(this.view).popBackStack(R.id.multiOrderListFragment,true))
                    Navigation.findNavController(this.view).navigate(R.id.multiOrderListFragment);
                break;
            case R.id.icFilter:
                if (progressBar.getVisibility() != View.VISIBLE)
                    Navigation.findNavController(this.view).navigate(R.id.action_global_filterCityFragment);
                break;

        }
    }

    public BroadcastReceiver mNewFurnitureOrder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_NEW_FURNITURE_ORDER)) {
                    // Only shows the refresh spinner; setting it from code does not call
                    // onRefresh, so no request is made here.
                    swipe.setRefreshing(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
