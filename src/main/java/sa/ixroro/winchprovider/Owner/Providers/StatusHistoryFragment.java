/*
 * Shows a paged history of one provider's status changes, filtered by a spinner to all, online,
 * offline or busy. The provider id comes from the fragment arguments in onCreateView.
 * onActivityCreated then creates the fragment-scoped StatusHistoryViewModel, attaches observers
 * and loads page one. Spinner changes, next-page scrolls and retries all call getStatus with the
 * filter and providerId fields, and the observers update the adapter, progress bar, empty panel
 * and retry panel. For owner users, the options menu adds an action that returns to the owner home
 * screen.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Owner.Model.StatusHistory;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.PaginationScrollListener;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class StatusHistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private StatusHistoryViewModel mViewModel;
    private View view;
    private StatusHistoryAdapter mStatusHistoryAdapter;
    SwipeRefreshLayout swipe;
    private NoInternet noInternet;
    private CustomProgressBar progressBar;
    /**
     * Read by every getStatus call; providerId stays null when no arguments are passed.
     */
    String providerId,filter;
    Spinner statusSpinner;
    private RelativeLayout rlNoItem;
    private Pagination paginationData;
    /**
     * True until the spinner's first selection report has been skipped.
     */
    boolean firstTime=true;

    public static StatusHistoryFragment newInstance() {
        return new StatusHistoryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.status_history_fragment, container, false);
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        initView(view);
        Bundle args= getArguments();
        if(args!=null){
            // Read under the key providerId, so callers must put the id under that name.
            providerId = args.getString("providerId");
        }

        return view;
    }

    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        rlNoItem= view.findViewById(R.id.rl_no_item);
        RecyclerView rvStatus = view.findViewById(R.id.rvStatus);
        rvStatus.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rvStatus.setHasFixedSize(true);
        mStatusHistoryAdapter = new StatusHistoryAdapter();
        rvStatus.setAdapter(mStatusHistoryAdapter);
        statusSpinner = view.findViewById(R.id.filterSpinner);
        // Reset for every new view, so each new spinner skips its own first report.
        firstTime=true;
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Skip the selection the spinner reports when it is first set up
                if (firstTime){
                    firstTime=false;
                    return;
                }
                // Position maps to a filter: 0 all, 1 online, 2 offline, 3 busy, and any other
                // position keeps the previous filter. For example, choosing position 2 sets
                // offline, clears the data and loads page one for that filter.
                switch (i){
                    case 0 :
                        filter = ProvidersListFragment.ALL_PROVIDERS;
                        break;
                    case 1:
                        filter = ProvidersListFragment.ONLINE_PROVIDERS;
                        break;
                        case 2:
                        filter = ProvidersListFragment.OFFLINE_PROVIDERS;
                        break;
                        case 3:
                        filter = ProvidersListFragment.BUSY_PROVIDERS;
                        break;
                }

                mViewModel.clearData();
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.getStatus(filter,providerId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        rvStatus.addOnScrollListener(new PaginationScrollListener((GridLayoutManager) rvStatus.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {
                progressBar.setVisibility(View.VISIBLE);

                // isLoading is set before the request, so the scroll listener waits until the
                // pagination observer marks it false.
                paginationData.setIsLoading(true);

                mViewModel.getStatus(filter,providerId);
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
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so its state is not shared with other screens.
        mViewModel = new ViewModelProvider(this).get(StatusHistoryViewModel.class);
        // A rebuilt view keeps the filter its restored spinner shows, whose first report is skipped.
        if (filter == null) filter=ProvidersListFragment.ALL_PROVIDERS;
        // The observers are bound to the view lifecycle, so they stop when the view is destroyed.
        observeStatus();

            // Each time this runs, the list and paging are reset and page one is loaded with the
            // current filter.
            mViewModel.clearData();
            progressBar.setVisibility(View.VISIBLE);
            mViewModel.getStatus(filter,providerId);

    }

    private void observeStatus() {
        mViewModel.pagination().observe(getViewLifecycleOwner(), new Observer<Pagination>() {
            @Override
            public void onChanged(Pagination pagination) {
                // Each pagination emission follows a finished request, so loading is marked done
                // and the next page can be requested.
                paginationData = pagination;
                paginationData.setIsLoading(false);
            }
        });
        mViewModel.statusData().observe(getViewLifecycleOwner(), new Observer<List<StatusHistory>>() {
            @Override
            public void onChanged(List<StatusHistory> data) {
                // A null list is ignored. Otherwise the whole list replaces the adapter's list,
                // and an empty list shows the no-items panel.
                if(data==null){
                    return;
                }
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }

                mStatusHistoryAdapter.setStatusHistory(data);
                if(data.size()==0){
                    rlNoItem.setVisibility(View.VISIBLE);
                }else {
                    rlNoItem.setVisibility(View.GONE);
                }


            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                // Every error hides the progress bar. Only NO_INTERNET shows a retry panel, whose
                // listener refetches with the current filter and provider; NO_INTERNET_REQUEST
                // shows a toast.
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {
                    case NO_INTERNET:

                        noInternet.setVisibility(View.VISIBLE);
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getStatus(filter,providerId);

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
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Existing items are removed first, so users other than owners get an empty menu.
        menu.clear();
        if (MyApplication.UserType().equals("owners")) {
            getActivity().getMenuInflater().inflate(R.menu.owner_home, menu);
            MenuItem menuItem =  menu.findItem(R.id.action_owner_home);
            // The action view receives the click itself, so it passes the item to
            // onOptionsItemSelected and then navigates to the owner home screen.
            menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                    Navigation.findNavController(view).navigate(R.id.action_global_homeOwnerFragment);
                }
            });

        }


    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true,getString(R.string.providers));

    }
}
