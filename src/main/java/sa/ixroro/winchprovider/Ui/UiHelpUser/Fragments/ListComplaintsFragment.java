/*
 * Shows the user's complaints in a paged list that loads more items when the scroll view reaches
 * its bottom. It also offers pull-to-refresh, happy or unhappy feedback on each item, and a button
 * that opens the add-complaint screen. Data arrives from ListComplaintsViewModel through three
 * LiveData streams. The pagination stream replaces the local paginationData copy and clears its
 * loading flag. The complaints stream replaces the adapter's list and switches the empty view. The
 * error stream hides the spinners and shows either a retry panel or a toast. Scrolling, retry and
 * refresh all call getComplaints, and the view model picks the page number from its own
 * pagination.
 */
package sa.ixroro.winchprovider.Ui.UiHelpUser.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import sa.ixroro.winchprovider.Model.ComplaintModel;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.UiHelpUser.Adapters.ComplaintsAdapter;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class ListComplaintsFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ListComplaintsViewModel mViewModel;

    View view;
    NoInternet noInternet;
    ComplaintsAdapter mComplaintsAdapter;
    LinearLayout addComplaint;
    CustomProgressBar progressBar;
    /**
     * Set only by the pagination observer. The scroll listener reads its loading and last-page
     * flags to decide whether to request another page.
     */
    Pagination paginationData;
    ScrollView mScrollView;
    RelativeLayout rlNoItem;
    SwipeRefreshLayout swipe;
    /**
     * Kept in a field so onDestroyView can remove the same listener instance.
     */
    ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    public static ListComplaintsFragment newInstance() {
        return new ListComplaintsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_complaints_fragment, container, false);
        setHasOptionsMenu(true);
        initView(view);
        setOnAction();
        return view;
    }

    private void setOnAction() {
        // Both callbacks mark the item done locally and redraw it at once, without waiting for the
        // feedback request to answer. "1" is sent for happy and "0" for unhappy.
        mComplaintsAdapter.setOnItemClickListener(new ComplaintsAdapter.OnItemClickListener() {
            @Override
            public void onHappy(ComplaintModel complaintModel, int position) {
                complaintModel.setIs_done(1);
                mViewModel.setHappy(complaintModel, "1");
                mComplaintsAdapter.notifyItemChanged(position);
            }

            @Override
            public void onUnHappy(ComplaintModel complaintModel, int position) {
                complaintModel.setIs_done(1);
                mViewModel.setHappy(complaintModel, "0");
                mComplaintsAdapter.notifyItemChanged(position);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(ListComplaintsViewModel.class);
        // Observers bound to the view lifecycle are removed when the view is destroyed, so this
        // holds every time the view is built. The inner null check then separates a first load
        // from a rebuilt view that can show the list it already has.
        if (!mViewModel.complaints().hasObservers()) {
            progressBar.setVisibility(View.VISIBLE);
            if (mViewModel.complaints().getValue() == null) {
                // clearPagination() puts in a fresh Pagination and a null list, so the request
                // that follows asks for the page that Pagination names and its result replaces the
                // list instead of being appended.
                mViewModel.clearPagination();
                mViewModel.getComplaints();
            }
        }
        observeComplaints();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    private void initView(View view) {

        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        mScrollView = view.findViewById(R.id.svMain);
        TextView tvNoItem = view.findViewById(R.id.tv_no_item);
        rlNoItem = view.findViewById(R.id.rl_no_item);

        addComplaint = view.findViewById(R.id.addComplaint);
        RecyclerView rvComplaints = view.findViewById(R.id.rv_complaints);
        // A span count of 1 lays the items out as a single column.
        rvComplaints.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rvComplaints.setAdapter(mComplaintsAdapter = new ComplaintsAdapter());
        addComplaint.setOnClickListener(this);

        mScrollView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The gap is the last child's bottom minus the visible bottom edge. For example, a
                // child bottom of 2000 with a height of 800 and a scrollY of 1200 gives 0, which
                // triggers a load. A scrollY of 1100 gives 100, which does not.
                int scrollHeight = (mScrollView.getChildAt(mScrollView
                        .getChildCount() - 1).getBottom() - (mScrollView
                        .getHeight() + mScrollView.getScrollY()));

                if (scrollHeight == 0) {
                    // Scroll events keep firing at the bottom, so the loading flag stops repeat
                    // requests until the next pagination arrives and clears it. The last-page flag
                    // stops requests once there are no more pages.
                    if (!paginationData.getIsLoading() && !paginationData.getIsLastPage()) {
                        progressBar.setVisibility(View.VISIBLE);
                        // The flag is set on the shared Pagination object itself, and the
                        // pagination observer clears it on the next object that is posted.
                        paginationData.setIsLoading(true);
                        mViewModel.getComplaints();
                    }
                }
            }
        });
        swipe = view.findViewById(R.id.swipe_main);
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.black));
    }

    private void observeComplaints() {
        mViewModel.pagination().observe(getViewLifecycleOwner(), new Observer<Pagination>() {
            @Override
            public void onChanged(Pagination paginationData) {
                ListComplaintsFragment.this.paginationData = paginationData;
                // A newly parsed Pagination arrives here, and clearing its flag allows the next
                // scroll-triggered load.
                ListComplaintsFragment.this.paginationData.setIsLoading(false);
            }
        });
        mViewModel.complaints().observe(getViewLifecycleOwner(), new Observer<List<ComplaintModel>>() {
            @Override
            public void onChanged(List<ComplaintModel> complaints) {
                // Null is what clearPagination posts while a first page is pending, so the spinner
                // and the current views stay as they are.
                if (complaints == null) return;
                swipe.setRefreshing(false);

                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);

                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                // The view model appends each page to the same list and posts it again, so the
                // adapter is always given the full list and not a single page.
                mComplaintsAdapter.setComplaints(complaints);
                // The empty panel shows only for a real empty result, never for the null
                // placeholder.
                if (complaints.size() == 0) rlNoItem.setVisibility(View.VISIBLE);
                else rlNoItem.setVisibility(View.GONE);
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                swipe.setRefreshing(false);
                // Any other error type only stops the spinners and shows nothing more.
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        // The retry listener is set again on every no-internet error. Retry
                        // requests whichever page the current pagination points to.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getComplaints();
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

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.list_complaints));
    }

    @Override
    public void onDestroyView() {
        // The view is already detached here, so its own observer would be a new, empty one; the
        // listener was merged into the window's observer when the view was attached.
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addComplaint:
                Navigation.findNavController(view).navigate(R.id.action_global_addComplaintsFragment);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pagination is reset before the request so the page number starts over and the result
        // replaces the list. The adapter is cleared at once so old rows are not shown while the
        // request runs.
        mViewModel.clearPagination();
        mComplaintsAdapter.clear();
        mViewModel.getComplaints();
    }
}
