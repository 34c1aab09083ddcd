/*
 * Shows a paged list of ratings for one account, loaded by a type and an id string. Inside
 * MainActivity these come from the stored user, unless the arguments say an owner is viewing a
 * provider; in that case type becomes "isOwnerSeeProvider" and id becomes providerId. In any other
 * host activity, id comes from the intent's "userId" extra and type is "user". The first page,
 * each later page and each retry call getRates with that same pair, and observers push rows,
 * pagination and errors back into the views.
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
import android.widget.TextView;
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
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Model.Rate;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.TempActivity;
import sa.ixroro.winchprovider.Ui.Profile.Adapters.UserRatingAdapter;
import sa.ixroro.winchprovider.Ui.Profile.ViewModel.UserRatingViewModel;
import sa.ixroro.winchprovider.Utils.PaginationScrollListener;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class UserRatingFragment extends Fragment {

    private UserRatingViewModel mViewModel;
    private UserRatingAdapter mUserRatingAdapter;
    private Pagination paginationData;
    private CustomProgressBar progressBar;
    private RelativeLayout rlNoItem;
    private NoInternet noInternet;
    private TextView tvTittle;
    View view;
    /**
     * Set once in onCreateView and passed unchanged to every getRates call.
     */
    String id, type;
    boolean isOwnerSeeProvider;
    String providerId;
    User user;

    public static UserRatingFragment newInstance() {
        return new UserRatingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_rating_fragment, container, false);

        if (getActivity() instanceof MainActivity) {
            user = SharedPreferenceManager.getInstance().getUser(getContext());
            // The numeric user id is turned into a string by concatenation.
            id = user.getId() + "";
            type = user.getUser_type();

            Bundle bundle = getArguments();
            if (Objects.nonNull(bundle)) {
                isOwnerSeeProvider = bundle.getBoolean("isOwnerSeeProvider", false);
                if (isOwnerSeeProvider) {
                    providerId = bundle.getString("providerId");
                    // The type string doubles as the mode flag that onCreateOptionsMenu checks.
                    type = "isOwnerSeeProvider";
                    id = providerId;
                }
            }
        } else {
            id = requireActivity().getIntent().getExtras().getString("userId");
            // This branch runs for any host activity that is not MainActivity.
            type = "user";
        }
        // This comes after type is set, because onCreateOptionsMenu compares type.
        setHasOptionsMenu(true);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(UserRatingViewModel.class);

        // The check runs before observeRate registers this fragment's observers. The first page is
        // requested only when rates has no observer at that point.
        if (!mViewModel.rates().hasObservers()) {
            // The pagination state is reset before the first page is requested.
            mViewModel.clearPagination();
            progressBar.setVisibility(View.VISIBLE);
            mViewModel.getRates(type, id);
        }

        observeRate();
    }

    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        tvTittle = view.findViewById(R.id.tv_tittle);

        TextView tvNoItem = view.findViewById(R.id.tv_no_item);
        rlNoItem = view.findViewById(R.id.rl_no_item);

        RecyclerView rvGift = view.findViewById(R.id.rv_rating);
        rvGift.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rvGift.setHasFixedSize(true);
        mUserRatingAdapter = new UserRatingAdapter();
        rvGift.setAdapter(mUserRatingAdapter);
        rvGift.addOnScrollListener(new PaginationScrollListener((GridLayoutManager) rvGift.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {
                progressBar.setVisibility(View.VISIBLE);
                // Set before the request; the pagination observer clears it when the next
                // Pagination arrives.
                paginationData.setIsLoading(true);

                mViewModel.getRates(type, id);
            }

            @Override
            public int getTotalPageCount() {
                // These overrides read the Pagination assigned by the observer in observeRate.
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

    private void observeRate() {
        mViewModel.pagination().observe(getViewLifecycleOwner(), new Observer<Pagination>() {
            @Override
            public void onChanged(Pagination paginationData) {
                // The parameter shadows the field, so the field is named through
                // UserRatingFragment.this.
                UserRatingFragment.this.paginationData = paginationData;
                UserRatingFragment.this.paginationData.setIsLoading(false);
            }
        });
        mViewModel.rates().observe(getViewLifecycleOwner(), new Observer<List<Rate>>() {

            @Override
            public void onChanged(List<Rate> rates) {

                // Each emission hides the spinner and the offline panel and gives the adapter the
                // full list. The empty panel shows when that list has no rows.
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);
                if (view.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);

                mUserRatingAdapter.setUserRating(rates);
                if (rates.size() == 0) {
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
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                // Retry repeats the same type and id request.
                                mViewModel.getRates(type, id);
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
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();

        // The owner-home action appears only in the owner-viewing-provider mode; clicking its
        // action view calls onOptionsItemSelected by hand and then navigates.
        if (type.equals("isOwnerSeeProvider")) {
            MenuItem menuItem;
            getActivity().getMenuInflater().inflate(R.menu.owner_home, menu);
            menuItem = menu.findItem(R.id.action_owner_home);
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
    public void onResume() {
        super.onResume();
        // The title depends on the host: MainActivity gets the back button with the user rating
        // title, and TempActivity gets the customer rating title.
        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showBackButton(true, getString(R.string.user_rating));
        else if (getActivity() instanceof TempActivity)
            ((TempActivity) getActivity()).setTitle(getString(R.string.customer_rating));
    }
}
