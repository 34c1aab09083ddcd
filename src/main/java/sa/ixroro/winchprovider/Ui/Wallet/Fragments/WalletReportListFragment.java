/*
 * Shows one wallet report as a paged list that grows as the user scrolls, can be pulled to
 * refresh, and can be re-filtered by a named period or narrowed to a date range. Every load goes
 * through WalletReportViewModel; the fragment observes its list, page state and error LiveData and
 * reacts only to what they emit. The filter, the provider mode and the provider id live in static
 * fields shared by every instance, while the report type comes from the arguments. The view model
 * is created in onActivityCreated, so the filter methods must not run before then.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Model.WalletReportModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Wallet.Adapters.WalletReportAdapter;
import sa.ixroro.winchprovider.Utils.PaginationScrollListener;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class WalletReportListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Report type keys: any value but ALL_REPORT is sent to the server as type_key, and ALL_REPORT
     * sends none. ALL_REPORT is also the filter value that sends no date parameter.
     */
    public static final String PAYMENTS_REPORT = "down";
    public static final String TOP_UP_REPORT = "up";
    public static final String WITHDRAW_REPORT = "withdraw";
    public static final String ALL_REPORT = "all";
    /**
     * Shared by every instance: the current period filter, or "custom" once a date range is set,
     * which every reload, page load and retry sends again.
     */
    static String FILTER;
    /**
     * When true, every request goes to the provider variant of the view model, which adds
     * PROVIDER_ID to the query.
     */
    static boolean IS_OWNER_SEE_PROVIDER = false;
    static String PROVIDER_ID;
    WeakReference<String> TYPE;
    RecyclerView rvWalletReport;
    WalletReportAdapter mWalletReportAdapter;
    SwipeRefreshLayout swipe;
    CustomProgressBar progressBar;
    NoInternet noInternet;
    View view;
    /**
     * Last page state emitted by the view model; null until the first emission, and read by the
     * scroll listener to decide whether to load more.
     */
    Pagination paginationData;
    RelativeLayout rlNoItem;
    /**
     * Range kept by getDataFilteredFromTo so that later pages, refreshes and retries under the
     * "custom" filter send the same dates.
     */
    String startDate;
    String endDate;
    private WalletReportViewModel mViewModel;

    public WalletReportListFragment() {
        // Required empty public constructor
    }

    /**
     * Overwrites the shared static state, so the most recently created instance decides the filter
     * and the provider mode for all instances. The filter always restarts at ALL_REPORT. The type
     * goes in the arguments, which a fragment the system re-creates gets back.
     */
    public static WalletReportListFragment newInstance(String type, boolean isOwnerSeeProvider, String providerId) {
        WalletReportListFragment fragment = new WalletReportListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        FILTER = ALL_REPORT;
        IS_OWNER_SEE_PROVIDER = isOwnerSeeProvider;
        PROVIDER_ID = providerId;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.wallet_report_list_fragment, container, false);
        ViewGroup parent = view.findViewById(R.id.parent);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(WalletReportViewModel.class);
        // Needs the arguments set by newInstance; a fragment created any other way has none and
        // fails here.
        TYPE = new WeakReference<>(getArguments().getString("type"));
        // The spinner stays up until the first list or error emission hides it.
        progressBar.setVisibility(View.VISIBLE);
        observeWalletReport();
        if (IS_OWNER_SEE_PROVIDER)
            mViewModel.getWalletReportProvider(TYPE.get(), FILTER, PROVIDER_ID);
        else
            mViewModel.getWalletReport(TYPE.get(), FILTER);
    }

    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        TextView tvNoItem = view.findViewById(R.id.tv_no_item);
        rlNoItem = view.findViewById(R.id.rl_no_item);
        swipe = view.findViewById(R.id.swipe_main);
        rvWalletReport = view.findViewById(R.id.rv_wallet_report);
        rvWalletReport.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rvWalletReport.setHasFixedSize(true);
        mWalletReportAdapter = new WalletReportAdapter();
        rvWalletReport.setAdapter(mWalletReportAdapter);
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.black));
        // On each request for more, the listener repeats the current type, filter and dates, and
        // the view model appends the next page to its list. isLoading is set true here and cleared
        // when the next page state arrives.
        rvWalletReport.addOnScrollListener(new PaginationScrollListener((GridLayoutManager) rvWalletReport.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {
                progressBar.setVisibility(View.VISIBLE);
                paginationData.setIsLoading(true);
                if (IS_OWNER_SEE_PROVIDER) {
                    // Only the "custom" filter carries the stored dates; every other filter goes
                    // through the shorter overload.
                    if (FILTER != null && FILTER.equals("custom"))
                        mViewModel.getWalletReportProvider(TYPE.get(), FILTER, startDate, endDate, PROVIDER_ID);
                    else
                        mViewModel.getWalletReportProvider(TYPE.get(), FILTER, PROVIDER_ID);

                } else {
                    if (FILTER != null && FILTER.equals("custom"))
                        mViewModel.getWalletReport(TYPE.get(), FILTER, startDate, endDate);
                    else
                        mViewModel.getWalletReport(TYPE.get(), FILTER);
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

    private void observeWalletReport() {
        mViewModel.pagination().observe(getViewLifecycleOwner(), new Observer<Pagination>() {
            @Override
            public void onChanged(Pagination data) {
                // Every emission, including the fresh Pagination from clearPagination and
                // clearData, clears the loading flag so the scroll listener may fire again.
                paginationData = data;
                paginationData.setIsLoading(false);
            }
        });
        mViewModel.walletReport().observe(getViewLifecycleOwner(), new Observer<List<WalletReportModel>>() {
            @Override
            public void onChanged(List<WalletReportModel> data) {
                // clearData posts null to empty the list; that emission is skipped, so the spinner
                // stays visible until the new first page arrives.
                if (data == null) return;
                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                if (view.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);
                // The view model posts its whole accumulated list, not just the new page, so the
                // adapter receives every loaded row each time.
                mWalletReportAdapter.setWalletReportList(data);
                // An empty result shows the no-items view instead of a blank list.
                if (data.size() == 0)
                    rlNoItem.setVisibility(View.VISIBLE);
                else
                    rlNoItem.setVisibility(View.GONE);
            }
        });
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);

                // The NO_ERROR model posted by clearError falls to default, which only hides the
                // spinner.
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        // Retry rebuilds the same request the current filter would make; a new
                        // listener replaces the old one on each such error.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                noInternet.setVisibility(View.GONE);
                                if (IS_OWNER_SEE_PROVIDER) {
                                    if (FILTER != null && FILTER.equals("custom"))
                                        mViewModel.getWalletReportProvider(TYPE.get(), FILTER, startDate, endDate, PROVIDER_ID);
                                    else
                                        mViewModel.getWalletReportProvider(TYPE.get(), FILTER, PROVIDER_ID);

                                } else {
                                    if (FILTER != null && FILTER.equals("custom"))
                                        mViewModel.getWalletReport(TYPE.get(), FILTER, startDate, endDate);
                                    else
                                        mViewModel.getWalletReport(TYPE.get(), FILTER);
                                }
                            }
                        });
                        break;
                    // This error type only shows a toast and leaves the list and the retry view as
                    // they are.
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
        // Only the page state and the adapter are reset here; the view model's list is not set to
        // null, as clearData would do, and its generation is unchanged.
        mViewModel.clearPagination();
        mWalletReportAdapter.clear();
        if (IS_OWNER_SEE_PROVIDER) {
            if (FILTER != null && FILTER.equals("custom"))
                mViewModel.getWalletReportProvider(TYPE.get(), FILTER, startDate, endDate, PROVIDER_ID);
            else
                mViewModel.getWalletReportProvider(TYPE.get(), FILTER, PROVIDER_ID);

        } else {
            if (FILTER != null && FILTER.equals("custom"))
                mViewModel.getWalletReport(TYPE.get(), FILTER, startDate, endDate);
            else
                mViewModel.getWalletReport(TYPE.get(), FILTER);
        }
    }

    /**
     * Switches to a named period and reloads. Returns early before onCreateView has run, while the
     * views are still null.
     */
    public void getDataFiltered(String filter) {
        if (view == null) return;
        FILTER = filter;
        progressBar.setVisibility(View.VISIBLE);
        // clearData also raises the view model's generation, so success responses to requests sent
        // before the switch are dropped instead of appended.
        mViewModel.clearData();
        if (IS_OWNER_SEE_PROVIDER) {
            mViewModel.getWalletReportProvider(TYPE.get(), FILTER, PROVIDER_ID);
        } else mViewModel.getWalletReport(TYPE.get(), FILTER);
    }

    public void getDataFilteredFromTo(String startDate, String endDate) {
        if (view == null) return;
        this.startDate = startDate;
        this.endDate = endDate;
        // Marks the range filter; the view model turns it into &date=custom&from=...&to=..., with
        // each date reformatted by Utils.changeFormatDate.
        FILTER = "custom";
        progressBar.setVisibility(View.VISIBLE);
        mViewModel.clearData();
        if (IS_OWNER_SEE_PROVIDER) {
            mViewModel.getWalletReportProvider(TYPE.get(), FILTER, startDate, endDate, PROVIDER_ID);
        } else
            mViewModel.getWalletReport(TYPE.get(), FILTER, startDate, endDate);
    }

}
