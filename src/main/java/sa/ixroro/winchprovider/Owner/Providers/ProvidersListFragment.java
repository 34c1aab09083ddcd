/*
 * Shows a paged list of providers for one status type (online, offline, busy or all) under an
 * optional service filter, and lets the owner open a provider's profile or remove a provider.
 * Requests go through a fragment-scoped OwnerProvidersViewModel, whose LiveData for providers,
 * pagination, errors and deletion are observed to drive the RecyclerView, progress bar, empty
 * panel and retry panel. A second, activity-scoped instance of the same ViewModel delivers filter
 * choices. The type and the static FILTER_SERVICE are read by every fetch path (first load, next
 * page, filter change, retry and refresh), so they must be set before any of those run.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.PaginationScrollListener;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class ProvidersListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private OwnerProvidersViewModel mViewModel;
    private OwnerProvidersViewModel mViewModelForFilter;
    /**
     * Status type passed to every getProviders call; set by newInstance or from saved state in
     * onCreateView.
     */
    WeakReference<String> TYPE;
    /** Holds a restored type strongly, since TYPE only refers to it weakly. */
    private String restoredType;
    View view;
    public static final String OFFLINE_PROVIDERS = "offline";
    public static final String ONLINE_PROVIDERS = "online";
    public static final String BUSY_PROVIDERS = "busy";
    public static final String ALL_PROVIDERS = "all";
    /**
     * Service filter used by every fetch. It is static, so one value is shared by all instances;
     * newInstance resets it to -1 and saved state restores it.
     */
    static int FILTER_SERVICE;
    /**
     * Last filter taken from the shared filter LiveData. It starts at 0 and keeps the same filter
     * from being fetched twice.
     */
    int prevTypeFilter;
    /**
     * Latest paging state from the ViewModel; the scroll listener reads it to decide whether and
     * when to load the next page.
     */
    Pagination paginationData;
    SwipeRefreshLayout swipe;
    NoInternet noInternet;
    CustomProgressBar progressBar;
    RecyclerView rvProviders;
    RelativeLayout rlNoItem;
    ProviderOwnerAdapter mProviderOwnerAdapter;
    AlertDialog mDialog;
    /**
     * Creates a fragment for one type and resets the shared filter to -1, so a new list starts
     * unfiltered.
     */
    public static ProvidersListFragment newInstance(String type) {
        ProvidersListFragment fragment = new ProvidersListFragment();
        fragment.TYPE = new WeakReference<>(type);
        FILTER_SERVICE = -1;
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Values written in onSaveInstanceState replace the type and the shared filter before the
        // first fetch below reads them.
        if(savedInstanceState!=null){
            String type = savedInstanceState.getString("TYPE");
            int filter = savedInstanceState.getInt("FILTER");
            restoredType = type;
            TYPE = new WeakReference<>(type);
            FILTER_SERVICE = filter;
        }

        // Reuse the already inflated view when coming back to this fragment
        if (view != null) {
            // Observers are attached again because the earlier ones were bound to the previous
            // view lifecycle, and LiveData drops observers when that lifecycle ends.
            observeProviders();
            observeFilter();
            observeRemove();
            return view;
        }
            view = inflater.inflate(R.layout.providers_list_fragment, container, false);
            initView(view);
            OnClickItem();
            mViewModel = new ViewModelProvider(this).get(OwnerProvidersViewModel.class);
            // Scoped to the activity, so filter selections made through the same activity-scoped
            // ViewModel reach this fragment.
            mViewModelForFilter = new ViewModelProvider(getActivity()).get(OwnerProvidersViewModel.class);

            // Observers are added only after this check, so on a first creation the list has none,
            // and paging is reset and the first page requested exactly once.
            if (!mViewModel.providers().hasObservers()) {
                mViewModel.clearPagination();
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.getProviders(TYPE.get(), FILTER_SERVICE);
            }


        observeProviders();
         observeFilter();
         observeRemove();
        return view;
    }

    private void observeRemove() {
        // Any emitted value, true or false, pops back to the providers screen; the Boolean is not
        // inspected. The emission follows the removeProvider call made from the remove dialog.
        mViewModel.isDeletedProvider().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

                Navigation.findNavController(view).navigate(R.id.action_global_ownerProvidersFragment_pop);
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the keys that onCreateView reads back, so the type and the filter survive
        // recreation.
        outState.putString("TYPE",TYPE.get());
        outState.putInt("FILTER",FILTER_SERVICE);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        TextView tvNoItem = view.findViewById(R.id.tv_no_item);
        rlNoItem= view.findViewById(R.id.rl_no_item);
        swipe = view.findViewById(R.id.swipe_main);
        rvProviders = view.findViewById(R.id.rv_providers);
        rvProviders.setLayoutManager(new GridLayoutManager(getContext(),1));
        rvProviders.setHasFixedSize(true);
        mProviderOwnerAdapter = new ProviderOwnerAdapter();
        rvProviders.setAdapter(mProviderOwnerAdapter);

        // For next-page loads, isLoading is set to true before the request. The listener checks
        // isLoading, so it does not trigger again until the pagination observer resets it to
        // false.
        rvProviders.addOnScrollListener(new PaginationScrollListener((GridLayoutManager) rvProviders.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {

                    progressBar.setVisibility(View.VISIBLE);
                   paginationData.setIsLoading(true);

                    mViewModel.getProviders(TYPE.get(), FILTER_SERVICE);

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
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true,getString(R.string.providers));

    }

    private void observeFilter() {
        // The shared filter LiveData can repeat its last value when it is observed again, and the
        // comparison with prevTypeFilter lets only a changed value trigger a fetch. For example,
        // with prevTypeFilter at 0, a value of 3 fetches with filter 3, and a second 3 is ignored.
        mViewModelForFilter.onItemFilterSelected().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer filter) {
                if (prevTypeFilter != filter) {
                    prevTypeFilter = filter;
                    getDataFiltered(filter);
                }
            }
        });
    }

    public void getDataFiltered(int filterType) {
        // Stored in the shared field so later pages, retries and refreshes use the new filter.
        // Here the ViewModel's clearData runs before the request, while onRefresh uses
        // clearPagination and empties the adapter itself.
        FILTER_SERVICE = filterType;
        progressBar.setVisibility(View.VISIBLE);
        mViewModel.clearData();
        mViewModel.getProviders(TYPE.get(), filterType);
    }

    private void observeProviders() {
        mViewModel.pagination().observe(getViewLifecycleOwner(), new Observer<Pagination>() {
            @Override
            public void onChanged(Pagination pagination) {
                // Each emission follows a finished request, so loading is marked done here, which
                // lets the scroll listener ask for the next page.
                paginationData = pagination;
                paginationData.setIsLoading(false);
            }
        });

        mViewModel.providers().observe(getViewLifecycleOwner(), new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> data) {
                // A null list is ignored and leaves the progress bar and the swipe indicator as
                // they are.
                if(data==null){
                    return;
                }
                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }

                // The adapter receives the whole list from the ViewModel; an empty list shows the
                // no-items panel instead.
                mProviderOwnerAdapter.setProvidersList(data);
                if(data.size()==0){
                    rlNoItem.setVisibility(View.VISIBLE);
                }else {
                    rlNoItem.setVisibility(View.GONE);
                }


            }
        });

        // NO_INTERNET shows a retry panel that refetches with the current type and filter.
        // NO_INTERNET_REQUEST only shows a toast. Other error types just hide the progress bar and
        // stop the swipe indicator.
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                swipe.setRefreshing(false);
                switch (errorModel.getType()) {
                    case NO_INTERNET:

                        noInternet.setVisibility(View.VISIBLE);
                        // Each error replaces the retry listener. The new listener refetches with
                        // the same type and filter and does not reset paging.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);

                                mViewModel.getProviders(TYPE.get(), FILTER_SERVICE);

                            }
                        });
                        break;
                    case NO_INTERNET_REQUEST:

                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;

                    default:
                        break;
                }
            }
        });
    }


    @Override
    public void onRefresh() {
        // Paging is reset and the adapter is emptied before the request, so the first page is
        // loaded again. The swipe indicator stops in the providers or error observer.
        mViewModel.clearPagination();
        mProviderOwnerAdapter.clear();
        mViewModel.getProviders(TYPE.get(), FILTER_SERVICE);

    }
    @Override
    public void onClick(View view) {

    }

    private void OnClickItem() {
        mProviderOwnerAdapter.setOnItemClickListener(new ProviderOwnerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(User user, int position) {
                Bundle args = new Bundle();
                // The provider id is passed as a string under provider_id to the profile screen.
                args.putString("provider_id", user.getId()+"");
                Navigation.findNavController(view).navigate(R.id.action_global_providerProfileByOwnerFragment,args);

            }

            @Override
            public void onCall(User user, int position) {

            }

            @Override
            public void onRemoveClick(User user, int position) {

                // Removal must be confirmed in a dialog before any request is sent.
                showRemoveDialog(user);
            }
        });
    }

    private void showRemoveDialog(User user) {
        // Builds a confirmation dialog whose title is formatted with the provider's full name.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View simview = LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm, null);
        builder.setView(simview);
        TextView tvTittle = simview.findViewById(R.id.tv_tittle);
        TextView tvMsg = simview.findViewById(R.id.tv_change_status);
        tvTittle.setText(String.format(getString(R.string.msg_delete_provider_mobile),user.getFullName()));
        tvMsg.setText(getString(R.string.remove_provider));

        Button btnYes = simview.findViewById(R.id.btn_yes);
        Button btnNo = simview.findViewById(R.id.btn_no);
        btnNo.setVisibility(View.VISIBLE);
        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // On confirm, the dialog closes, the progress bar shows and removeProvider starts.
                // Its result reaches observeRemove, which navigates away.
                mDialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.removeProvider(user.getId());
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        // mDialog is assigned before show, so both button listeners find it set by the time a
        // button can be clicked.
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }
}
