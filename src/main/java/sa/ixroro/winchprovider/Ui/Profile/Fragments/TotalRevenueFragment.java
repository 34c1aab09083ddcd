/*
 * Shows a paged list of revenue rows, either for the signed-in account or, when the arguments set
 * isOwnerSeeProvider, for the provider named by providerId. onCreateView reads the arguments and
 * initView wires the list, its scroll-driven page loader and the date and service filter bar.
 * onActivityCreated gets the view model, requests the first page only when no rows are held, and
 * then registers observers that push rows, pagination state and errors back into the views. The
 * first page, each later page, a filter change and a retry all pick between a date-range request
 * and a named-filter request from the shared FILTER, mStartDate, mEndDate, selectedServiceId and
 * providerId fields. Only a filter change calls clearData before it requests.
 */
package sa.ixroro.winchprovider.Ui.Profile.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Objects;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Model.Revenue;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Profile.Adapters.RevenueAdapter;
import sa.ixroro.winchprovider.Ui.Profile.ViewModel.TotalRevenueViewModel;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.PaginationScrollListener;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.FilterDateWinch;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class TotalRevenueFragment extends Fragment implements View.OnClickListener {

    private TotalRevenueViewModel mViewModel;
    View view;
    private NoInternet noInternet;
    private CustomProgressBar progressBar;
    private RelativeLayout rlNoItem;

    private RevenueAdapter mRevenueAdapter;
    private Pagination paginationData;
    /**
     * Holds the active filter key and starts as "all". When it equals "custom", requests also send
     * mStartDate and mEndDate; any other value is sent on its own.
     */
    String FILTER = "all";
    String mStartDate, mEndDate;
    /**
     * Read from the "where" argument; the value "owner" switches the filter bar to owner mode
     * through setAsOwner.
     */
    String where = "default";
    private FilterDateWinch filterDateWinch;
    String providerId;
    boolean isOwnerSeeProvider;
    /**
     * Stays -1 until the filter bar reports a service. It is passed only to getRevenue, never to
     * the provider requests.
     */
    int selectedServiceId = -1;

    public static TotalRevenueFragment newInstance() {
        return new TotalRevenueFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.total_revenue_fragment, container, false);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            where = bundle.getString("where", "default");
            isOwnerSeeProvider = bundle.getBoolean("isOwnerSeeProvider", false);
            if (isOwnerSeeProvider)
                providerId = bundle.getString("providerId");

        }
        initView(view);
        // The spinner stays up until the revenue observer gets a non-null list or the error
        // observer fires.
        progressBar.setVisibility(View.VISIBLE);
        return view;
    }

    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        filterDateWinch = view.findViewById(R.id.filter);
        rlNoItem = view.findViewById(R.id.rl_no_item);

        RecyclerView rvGift = view.findViewById(R.id.rv_revenue);
        rvGift.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rvGift.setHasFixedSize(true);
        mRevenueAdapter = new RevenueAdapter();
        rvGift.setAdapter(mRevenueAdapter);
        // The overrides below read paginationData, which is assigned only by the pagination
        // observer registered in observeRevenue.
        rvGift.addOnScrollListener(new PaginationScrollListener((GridLayoutManager) rvGift.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {
                progressBar.setVisibility(View.VISIBLE);
                // Set before the request so that isLoading reports true; the pagination observer
                // sets it back to false when the next Pagination arrives.
                paginationData.setIsLoading(true);
                if (isOwnerSeeProvider) {
                    if (FILTER != null && FILTER.equals("custom"))
                        mViewModel.getRevenueProvider(FILTER, mStartDate, mEndDate, providerId);
                    else
                        mViewModel.getRevenueProvider(FILTER, providerId);
                } else {
                    if (FILTER != null && FILTER.equals("custom"))
                        mViewModel.getRevenue(FILTER, mStartDate, mEndDate, selectedServiceId);
                    else
                        mViewModel.getRevenue(FILTER, selectedServiceId);
                }
            }
            @Override
            public int getTotalPageCount() {
                // getTotalPageCount, isLastPage and isLoading all read the latest Pagination that
                // the view model emitted.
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

        if (where.equals("owner"))
            filterDateWinch.setAsOwner();
        filterDateWinch.setFilterListener(new FilterDateWinch.FilterListener() {
            @Override
            public void onSelectedDates(String startDate, String endDate, int selectedServiceId) {
                // The range is stored so that later page loads and retries repeat the same custom
                // request.
                FILTER = "custom";
                mStartDate = startDate;
                mEndDate = endDate;
                TotalRevenueFragment.this.selectedServiceId = selectedServiceId;
                progressBar.setVisibility(View.VISIBLE);
                // clearData runs before the new request here, which loadMoreItems and retry do not
                // do. A new filter therefore starts its own listing rather than continuing the old
                // one.
                mViewModel.clearData();

                if (isOwnerSeeProvider) {
                    // Provider requests take no service id, so a service picked in the bar has no
                    // effect in provider mode.
                    mViewModel.getRevenueProvider("custom", startDate, endDate, providerId);
                } else {
                    mViewModel.getRevenue("custom", startDate, endDate, selectedServiceId);
                }
            }

            @Override
            public void onItemFilterSelected(String filter, int selectedServiceId) {
                // mStartDate and mEndDate are left as they were but go unused while FILTER is not
                // "custom".
                FILTER = filter;
                TotalRevenueFragment.this.selectedServiceId = selectedServiceId;
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.clearData();

                if (isOwnerSeeProvider) {
                    mViewModel.getRevenueProvider(filter, providerId);
                } else {
                    mViewModel.getRevenue(filter, TotalRevenueFragment.this.selectedServiceId);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Because ViewModelProvider(this) scopes the view model to the fragment, it and the rows
        // it holds survive a recreated view.
        mViewModel = new ViewModelProvider(this).get(TotalRevenueViewModel.class);


        // The first-page load runs only while no rows are held, so a recreated view shows the rows
        // of the filter last chosen, which its filter bar restores. The first time, FILTER is
        // "all" and the service id -1.
        if (mViewModel.revenueData().getValue() == null) {
            // The pagination state is reset before the first page, so page counting starts fresh
            // for the current filter.
            mViewModel.clearPagination();
            progressBar.setVisibility(View.VISIBLE);
            if (isOwnerSeeProvider) {
                if (FILTER != null && FILTER.equals("custom"))
                    mViewModel.getRevenueProvider(FILTER, mStartDate, mEndDate, providerId);
                else
                    mViewModel.getRevenueProvider(FILTER, providerId);
            } else {
                if (FILTER != null && FILTER.equals("custom"))
                    mViewModel.getRevenue(FILTER, mStartDate, mEndDate, selectedServiceId);
                else
                    mViewModel.getRevenue(FILTER, selectedServiceId);
            }
        }

        // The observers are bound to the view lifecycle owner. They are removed when the view is
        // destroyed and registered again for a new view.
        observeRevenue();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();

        // The owner-home action is added only for the "owners" user type.
        if (MyApplication.UserType().equals("owners")) {
            MenuItem menuItem;
            getActivity().getMenuInflater().inflate(R.menu.owner_home, menu);
            menuItem = menu.findItem(R.id.action_owner_home);
            // An action view does not route its clicks to onOptionsItemSelected, so this listener
            // calls it by hand and then navigates to the owner home.
            menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                    Navigation.findNavController(view).navigate(R.id.action_global_homeOwnerFragment);
                }
            });
        }
    }

    private void observeRevenue() {
        mViewModel.pagination().observe(getViewLifecycleOwner(), new Observer<Pagination>() {
            @Override
            public void onChanged(Pagination pagination) {
                paginationData = pagination;
                // Every new Pagination ends the loading state that loadMoreItems set.
                paginationData.setIsLoading(false);

            }
        });

        mViewModel.revenueData().observe(getViewLifecycleOwner(), new Observer<List<Revenue>>() {

            @Override
            public void onChanged(List<Revenue> revenues) {
                // A null list is ignored, so the spinner and panels keep their current state.
                if (Objects.isNull(revenues))
                    return;

                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                if (view.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);

                // The adapter receives the whole held list each time, and the empty panel shows
                // only when that list has no rows.
                mRevenueAdapter.setRevenue(revenues);
                if (revenues.size() == 0) {
                    rlNoItem.setVisibility(View.VISIBLE);
                } else {
                    rlNoItem.setVisibility(View.GONE);
                }
            }
        });
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        // Retry repeats the request for the current filter and range without
                        // calling clearData.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);

                                if (isOwnerSeeProvider) {
                                    if (FILTER != null && FILTER.equals("custom"))
                                        mViewModel.getRevenueProvider(FILTER, mStartDate, mEndDate, providerId);
                                    else
                                        mViewModel.getRevenueProvider(FILTER, providerId);
                                } else {
                                    if (FILTER != null && FILTER.equals("custom"))
                                        mViewModel.getRevenue(FILTER, mStartDate, mEndDate, selectedServiceId);
                                    else
                                        mViewModel.getRevenue(FILTER, selectedServiceId);
                                }
                            }
                        });
                        break;
                    // This error type only shows a toast. Any other type just hides the spinner.
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.total_revenue));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
