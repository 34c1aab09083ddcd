/*
 * Lists the user's notifications with section headers and paging, and routes each tapped
 * notification to a screen chosen by its click action. onCreateView builds the list, the header
 * decoration, the scroll pager and the click handler. onActivityCreated resets paging and asks for
 * data only when the view model holds no list, then registers observers for pagination,
 * notifications and errors. The shared paginationData object connects them: loadMoreItems marks it
 * loading, and each new pagination value from the view model replaces it and clears that flag.
 * Refresh, retry and load-more all call the same getNotification on the view model.
 */
package sa.ixroro.winchprovider.Ui.NotificationMessage.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.Notification;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.NotificationMessage.Adapters.NotificationsAdapter;
import sa.ixroro.winchprovider.Ui.NotificationMessage.RecyclerSectionItemDecorationNotification;
import sa.ixroro.winchprovider.Ui.NotificationMessage.ViewModel.NotificationsViewModel;
import sa.ixroro.winchprovider.Utils.PaginationScrollListener;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class NotificationsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private NotificationsViewModel mViewModel;
    NotificationsAdapter mNotificationsAdapter;
    /**
     * Paging state published by the view model and read by the scroll listener. It stays null
     * until the pagination LiveData first emits.
     */
    Pagination paginationData;
    View view;
    TextView tvTittle;
    RelativeLayout rlNoItem;
    CustomProgressBar progressBar;
    NoInternet noInternet;
    SwipeRefreshLayout swipe;

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.notifications_fragment, container, false);
        // Enables the onCreateOptionsMenu callback, which empties the menu while this screen
        // shows.
        setHasOptionsMenu(true);
        initView(view);
        OnClickItem();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(NotificationsViewModel.class);


        // The observers are registered only further down, so this block runs before any of this
        // view's observers exist. It resets paging and shows the spinner.
        if (!mViewModel.notification().hasObservers()) {
            mViewModel.clearPagination();
            progressBar.setVisibility(View.VISIBLE);
            // If the view model already holds a list, for example when the view is rebuilt after
            // navigating back, no request is sent. observeNotification then re-delivers the cached
            // list, and that delivery hides the spinner shown above.
            if (mViewModel.notification().getValue() == null) {
                mViewModel.getNotification();
            }
        }
        observeNotification();




    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item added by the activity or other fragments, so this screen shows no
        // options menu.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.notifications));

    }


    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);

        tvTittle = view.findViewById(R.id.tv_tittle);
        TextView tvNoItem = view.findViewById(R.id.tv_no_item);
        RecyclerView recyclerView = view.findViewById(R.id.rv_notifications);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(mNotificationsAdapter = new NotificationsAdapter());
        rlNoItem = view.findViewById(R.id.rl_no_item);
        swipe = view.findViewById(R.id.swipe_main);



        // The decoration receives a header height in pixels from resources and the adapter whose
        // rows it decorates.
        recyclerView.addItemDecoration(new RecyclerSectionItemDecorationNotification(getResources().getDimensionPixelSize(R.dimen.recycler_section_header_height),
                false,
                mNotificationsAdapter));



        // The listener decides when to load more using the three queries below, all answered from
        // paginationData.
        recyclerView.addOnScrollListener(new PaginationScrollListener((GridLayoutManager) recyclerView.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {

                progressBar.setVisibility(View.VISIBLE);
                // The flag stays true until the pagination observer stores a new value and resets
                // it, so isLoading() reports true while a page is in flight.
                paginationData.setIsLoading(true);
                // No page is passed. Which page comes back depends on the view model's paging
                // state, which clearPagination resets.
                mViewModel.getNotification();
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
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.black));
    }

    @Override
    public void onRefresh() {
        // Order matters: paging is reset and the adapter emptied before the fetch, so the new data
        // starts from a reset state and is not added to the old rows.
        mViewModel.clearPagination();
        mNotificationsAdapter.clear();
        mViewModel.getNotification();
    }

    private void clearBadgeNotification(){
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).clearBadgeNotification();
        }
    }
    private void observeNotification() {
        mViewModel.pagination().observe(getViewLifecycleOwner(), new Observer<Pagination>() {
            @Override
            public void onChanged(Pagination data) {

                // Keeps the view model's object itself and clears its loading flag, ending the
                // in-flight state set by loadMoreItems.
                paginationData = data;
                paginationData.setIsLoading(false);

            }
        });
        mViewModel.notification().observe(getViewLifecycleOwner(), new Observer<List<Notification>>() {
            @Override
            public void onChanged(List<Notification> notifications) {

                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);

                if (view.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);
                mNotificationsAdapter.setNotificationsList(notifications);
                if (notifications.size() == 0)
                    rlNoItem.setVisibility(View.VISIBLE);
                else
                    rlNoItem.setVisibility(View.GONE);
                // Every delivery, even an empty or cached list, clears the activity's badge. The
                // helper does nothing when the host is not MainActivity.
                clearBadgeNotification();

            }
        });


        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                // Any error ends the refresh and the spinner. The error type then decides what
                // else the user sees.
                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                        // The offline widget covers the list. Its retry shows the spinner and asks
                        // again, and the next delivered list hides the widget.
                        noInternet.setVisibility(View.VISIBLE);
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getNotification();

                            }
                        });
                        break;
                    case NO_INTERNET_REQUEST:
                        // This case only shows a toast and leaves the current list in place. Other
                        // error types get nothing beyond the stopped spinner.
                        Toast.makeText(getContext(), getString( R.string.no_internet), Toast.LENGTH_LONG).show();

                        break;


                }
            }
        });
    }


    private void OnClickItem() {
        mNotificationsAdapter.setOnItemClickListener(new NotificationsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Notification notification) {
                // The row is marked read in the adapter and reported through makeRead by id before
                // any navigation, and this happens even for actions that open nothing.
                mNotificationsAdapter.readNotification(position);
                mViewModel.makeRead(notification.getId() + "");
                Bundle bundle = new Bundle();
                // dashboard_ads, account_disabled and unknown actions open nothing
                switch (notification.getClick_action()){
                    case "dashboard_ads_content":
                    {
                        // Navigates only if the detail has text or an image. With neither, the tap
                        // only marks the item read.
                        if(notification.getDetail().getContent()!=null ||
                                notification.getDetail().getImg()!=null) {
                            bundle.putParcelable("notification", notification);
                            Navigation.findNavController(view).navigate(R.id.action_global_NotificationOfferActivity, bundle);
                        }
                        break;
                    }
                    case "user_cancel_order":
                    case "provider_cancel_order_accepted":
                    case "receiver_cancel_order":
                    case "order_assigned":
                    case "offer_accepted":
                    case "order_canceled":
                    case "admin_cancel_order":{
                        // Every order status action opens the order list with no arguments.
                        Navigation.findNavController(view).navigate(R.id.action_global_myOrdersFragment);
                        break;
                    }
                    case "owner_offer_accepted":
                    case "offer_rejected":{
                        // Here the ids are put as ints, while message_receive puts them as
                        // Strings. click_id supplies the order id.
                        bundle.putInt("orderId",notification.getClick_id());
                        bundle.putInt("winchId",notification.getWinch_id());
                        Navigation.findNavController(view).navigate(R.id.action_global_furnitureOrderDetailsFragment,bundle);

                        break;
                    }
                    case "message_receive":{
                        bundle.putString("orderId",notification.getClick_id()+"");
                        bundle.putString("winchId",notification.getWinch_id()+"");
                        Navigation.findNavController(view).navigate(R.id.action_global_MessageActivity,bundle);
                        break;
                    }
                    case "report_closed":{
                        // The bundle passed here is still empty.
                        Navigation.findNavController(view).navigate(R.id.action_global_listComplaintsFragment,bundle);

                        break;
                    }
                    case "points_added": {
                        // The flag is the String "true", not a boolean.
                        bundle.putString("showRewards","true");

                        Navigation.findNavController(view).navigate(R.id.action_global_reChargeBalanceFragment,bundle);
                        break;
                    }

                    case "amount_added":
                    case "amount_subtracted":
                    case "amount_receive":
                    case "amount_sent":
                    case "withdraw_rejected":
                    case "withdraw_accepted":
                    case "bank_transfer_accepted":
                        case "bank_transfer_rejected": {

                            // Every balance, transfer and withdrawal action opens the wallet with
                            // no arguments.
                            Navigation.findNavController(view).navigate(R.id.action_global_walletFragment);
                        break;
                    }




                }
            }
        });
    }


}
