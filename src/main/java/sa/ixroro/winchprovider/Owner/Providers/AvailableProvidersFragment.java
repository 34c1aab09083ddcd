/*
 * Lets an owner choose one available provider for an order and assign it. The order id comes from
 * the host activity's intent. The view model loads providers for that id and publishes LiveData
 * for the provider list, pagination state, errors and the assignment result, all observed with the
 * view's lifecycle. Observers are attached before the first request is made. Scrolling asks for
 * more through the same getProviders call, a swipe clears pagination and the list before
 * reloading, and Continue sends the selected provider's id. A successful assignment navigates to
 * the confirmation screen with the returned order.
 */
package sa.ixroro.winchprovider.Owner.Providers;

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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import sa.ixroro.winchprovider.Model.OrderDetails;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.PaginationScrollListener;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class AvailableProvidersFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private AvailableProvidersViewModel mViewModel;
    RecyclerView rvProviders;
    NoInternet noInternet;
    CustomProgressBar progressBar;
    RelativeLayout rlNoItem;
    SwipeRefreshLayout swipe;
    ImageView back;
    Button btnContinue;
    AvailableProvidersAdapter mAvailableProvidersAdapter;
    /**
     * Latest pagination state pushed by the view model; the scroll listener reads its page and
     * loading values and sets its loading flag.
     */
    Pagination paginationData;
    View view;
    /**
     * Read from the host intent extra "orderId" and sent with every provider request and with the
     * assignment.
     */
    String orderId;


    public static AvailableProvidersFragment newInstance() {
        return new AvailableProvidersFragment();
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.available_providers_fragment, container, false);
        orderId = requireActivity().getIntent().getStringExtra("orderId");
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewModel = new ViewModelProvider(this).get(AvailableProvidersViewModel.class);
        // The spinner is shown before the first request and hidden again by the providers, error
        // or assignment observers.
        progressBar.setVisibility(View.VISIBLE);
        observeProviders();
        observeAssign();
        mViewModel.getProviders(orderId);

    }

    private void observeAssign() {

        // Each emitted order means the assignment succeeded. It is passed under "order", the key
        // AssignOrderDoneFragment reads, and a blank broadcast with BROADCAST_ORDER_SEND is then
        // sent so that receivers registered for that action can react.
        mViewModel.isAssignedOrder().observe(getViewLifecycleOwner(), new Observer<OrderDetails>() {
            @Override
            public void onChanged(OrderDetails order) {

                progressBar.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                bundle.putParcelable("order", order);
                Navigation.findNavController(view).navigate(R.id.action_global_assignOrderDoneFragment ,bundle);
                Utils.sendBlankBroadcast(getContext(), Constant.BROADCAST_ORDER_SEND);

            }
        });

    }

    private void initView(View view) {

        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        TextView tvNoItem = view.findViewById(R.id.tv_no_item);
        rlNoItem = view.findViewById(R.id.rl_no_item);
        swipe = view.findViewById(R.id.swipe_main);
        rvProviders = view.findViewById(R.id.rv_providers);
        btnContinue = view.findViewById(R.id.btn_continue);
        back = view.findViewById(R.id.ic_arrow_back);

        // A one-column grid is used because the scroll listener is built from a GridLayoutManager,
        // which the cast below requires.
        rvProviders.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rvProviders.setHasFixedSize(true);
        mAvailableProvidersAdapter = new AvailableProvidersAdapter();
        rvProviders.setAdapter(mAvailableProvidersAdapter);
        rvProviders.addOnScrollListener(new PaginationScrollListener((GridLayoutManager) rvProviders.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {
                // The loading flag set here is what isLoading reports to the listener; it stays
                // true until the pagination observer clears it when the next pagination value
                // arrives.
                progressBar.setVisibility(View.VISIBLE);
                paginationData.setIsLoading(true);
                mViewModel.getProviders(orderId);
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

        btnContinue.setOnClickListener(this);
        back.setOnClickListener(this);

    }


    private void observeProviders() {
        mViewModel.pagination().observe(getViewLifecycleOwner(), new Observer<Pagination>() {
            @Override
            public void onChanged(Pagination pagination) {
                paginationData = pagination;
                // Clearing the flag on the new object lets isLoading report false again for the
                // next page.
                paginationData.setIsLoading(false);
            }
        });

        mViewModel.providers().observe(getViewLifecycleOwner(), new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> providers) {

                // A null value is skipped without hiding the spinner or the refresh indicator.
                if (providers == null) return;

                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);

                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }

                // The adapter takes the whole list and resets its selection, so the user must
                // choose again after each load or refresh.
                mAvailableProvidersAdapter.setProvidersList(providers);

                // The empty-state panel follows the list size: zero providers shows it, and any
                // other count hides it.
                if (providers.size() == 0) {
                    rlNoItem.setVisibility(View.VISIBLE);
                }else {
                    rlNoItem.setVisibility(View.GONE);
                }

            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {

                progressBar.setVisibility(View.GONE);
                swipe.setRefreshing(false);
                // Re-enabling Continue lets the user retry an assignment that failed.
                btnContinue.setEnabled(true);

                // ERROR_RESPONSE and STATUS_FALSE show the server message in a dialog. NO_INTERNET
                // shows the full no-internet view, whose retry reloads providers with the spinner
                // visible. NO_INTERNET_REQUEST shows only a toast.
                switch (errorModel.getType()) {
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;

                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getProviders(orderId);
                            }
                        });
                        break;

                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet) ,Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Pagination state and the adapter list are both cleared before requesting again, so the
        // refresh starts from empty state.
        mViewModel.clearPagination();
        mAvailableProvidersAdapter.clear();
        mViewModel.getProviders(orderId);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_continue) {
            // With no row selected, a short toast asks for one. Otherwise the spinner shows and
            // Continue stays disabled until an error re-enables it or a success navigates away,
            // which blocks repeated submissions.
            User provider = mAvailableProvidersAdapter.getSelectedProvider();
            if (provider == null){
                Toast.makeText(getContext(), getString(R.string.select_provider) ,Toast.LENGTH_SHORT).show();
            }else {
                progressBar.setVisibility(View.VISIBLE);
                btnContinue.setEnabled(false);
                mViewModel.assignOrderToProvider(orderId, provider.getId());
            }
        } else if (id == R.id.ic_arrow_back) {
            // Back here only finishes the host activity, unlike the confirmation screen, which
            // clears the task.
            if (getActivity() != null){
                getActivity().finish();
            }
        }
    }
}
