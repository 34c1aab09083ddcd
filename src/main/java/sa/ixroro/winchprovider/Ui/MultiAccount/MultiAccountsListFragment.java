/*
 * Lets the user pick which account to continue as, from a header showing the stored employee
 * account plus a paged list of accounts loaded through MultiAccountsListViewModel. The header and
 * the list keep mutually exclusive selections: tapping a list row clears the header mark, and
 * marking the header sets the adapter to no selection. Continue either pops back, asks the view
 * model to destroy the current access token, or requests a token for the chosen row's user. When
 * the view model emits a user, it is stored and StartActivity is restarted. Errors, retries,
 * refresh and paging all route back to getMyAccounts.
 */
package sa.ixroro.winchprovider.Ui.MultiAccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.Pagination;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.Activity.StartActivity;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.PaginationScrollListener;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class MultiAccountsListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
{

    private MultiAccountsListViewModel mViewModel;

    View view;
    ImageView ivImageUser;
    TextView tvName, tvPhone;
    RelativeLayout rlUser, rlNoItem;
    NoInternet noInternet;
    RecyclerView rvUsers;
    Button btnContinue;
    MultiAccountAdapter mMultiAccountAdapter;
    CustomProgressBar progressBar;
    Pagination paginationData;
    SwipeRefreshLayout swipe;
    User user;
    /**
     * True while the header row is marked; it decides which branch the continue button takes.
     */
    boolean isSelectMyUser;
    /**
     * Push token fetched in onResume and sent with getTokenForUser; it stays null until that
     * asynchronous fetch succeeds.
     */
    private String newToken;


    public static MultiAccountsListFragment newInstance() {
        return new MultiAccountsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.multi_accounts_list_fragment, container, false);
        setHasOptionsMenu(true);
        initView(view);
        setUserData();
        return view;
    }

    private void setUserData() {
        // The header shows the stored employee, not the main user; with no employee stored, the
        // header texts and image stay as inflated.
        user = SharedPreferenceManager.getInstance().getEmployee(getContext());
        if (user == null) {
            return;
        }
        tvName.setText(user.getName());
        tvPhone.setText(user.getFullMobileWithPlus());
        Glide.with(getContext()).load(user.getAvatar()).transform(new RoundedCorners(Utils.dpToPx(4))).placeholder(R.drawable.grey_background).into(ivImageUser);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment, and its observers register against the view
        // lifecycle before the first getMyAccounts request goes out.
        mViewModel = new ViewModelProvider(this).get(MultiAccountsListViewModel.class);
        progressBar.setVisibility(View.VISIBLE);
        observeUsers();
        mViewModel.getMyAccounts();
        observeOnLoginWithUser();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared first, so with no employee, or when its owners_app_all_permission
        // flag is 0, no add action is shown at all.
        menu.clear();
        user = SharedPreferenceManager.getInstance().getEmployee(getContext());
        if(user == null || user.getEmployee_Data().getOwners_app_all_permission() == 0){
            return;
        }
        getActivity().getMenuInflater().inflate(R.menu.add_provider, menu);
        final MenuItem menuItem = menu.findItem( R.id.action_add );
        // The item uses a custom action view, which does not trigger onOptionsItemSelected by
        // itself, so the click forwards to it and then opens login.
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
                openLogin();
            }
        } );
    }

    private void observeOnLoginWithUser() {
        mViewModel.userData().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                // The emitted user replaces the stored one before StartActivity launches and this
                // activity finishes, so the restarted flow reads the new account.
                SharedPreferenceManager.getInstance().storeUser(getContext(), user);

                startActivity(new Intent(getActivity(), StartActivity.class));
                getActivity().finish();
            }
        });
    }

    private void initView(View view) {
        ivImageUser = view.findViewById(R.id.iv_image);
        tvName = view.findViewById(R.id.tv_name);
        tvPhone = view.findViewById(R.id.tv_phone);
        rlUser = view.findViewById(R.id.rl_user);
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        TextView tvNoItem = view.findViewById(R.id.tv_no_item);
        rlNoItem = view.findViewById(R.id.rl_no_item);
        swipe = view.findViewById(R.id.swipe_main);
        rvUsers = view.findViewById(R.id.rv_users);
        btnContinue = view.findViewById(R.id.btn_continue);

        // A single-column grid; the pagination listener below needs the GridLayoutManager cast.
        rvUsers.setLayoutManager(new GridLayoutManager( getContext(), 1 ));
        rvUsers.setHasFixedSize( true );

        mMultiAccountAdapter = new MultiAccountAdapter();
        rvUsers.setAdapter(mMultiAccountAdapter);
        mMultiAccountAdapter.setOnItemClickListener(new MultiAccountAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(User user, int position) {
             // A list tap unmarks the header, so only the tapped row stays selected.
             clearSelectMyUser();
            }
        });
        rvUsers.addOnScrollListener(new PaginationScrollListener((GridLayoutManager) rvUsers.getLayoutManager()) {
            @Override
            protected void loadMoreItems() {
                progressBar.setVisibility(View.VISIBLE);
                // Marking paginationData as loading stops the listener asking for more pages until
                // the pagination observer sets it back to false.
                paginationData.setIsLoading( true );
                mViewModel.getMyAccounts();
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
        swipe.setColorSchemeColors(getResources().getColor( R.color.colorAccent ),
                getResources().getColor( R.color.black ));
        btnContinue.setOnClickListener(this);
        rlUser.setOnClickListener(this);

    }

    @Override
    public void onRefresh() {
        // Pagination is reset and the adapter emptied before refetching, so the request starts
        // from a reset pagination state and the list shows empty until the response arrives.
        mViewModel.clearPagination();
        mMultiAccountAdapter.clear();
        mViewModel.getMyAccounts();
    }

    private void observeUsers() {
        mViewModel.pagination().observe( getViewLifecycleOwner(), new Observer<Pagination>() {
            @Override
            public void onChanged(Pagination paginationData) {
                // Stored for the scroll listener; setting isLoading to false here re-enables
                // loading further pages.
                MultiAccountsListFragment.this.paginationData = paginationData;
                MultiAccountsListFragment.this.paginationData.setIsLoading(false);
            }
        } );

        mViewModel.users().observe( getViewLifecycleOwner(), new Observer<List<User>>() {
            @Override
            public void onChanged(List<User> users) {
                if (users == null) {
                    return;
                }
                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                noInternet.setVisibility(View.GONE);

                // view is the fragment root inflated in onCreateView; it is made visible if it was
                // hidden.
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility( View.VISIBLE );
                }
                // setUsersList resets the adapter to match the logged-in user; checkSelectedUser
                // below may then override that by marking the header.
                mMultiAccountAdapter.setUsersList(users);

                if (users.size() == 0) {
                    rlNoItem.setVisibility(View.VISIBLE);
                } else {
                    rlNoItem.setVisibility(View.GONE);
                }

                checkSelectedUser();
            }
        } );

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel error) {
                swipe.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                // Continue is disabled while a token request is pending, and every error
                // re-enables it.
                btnContinue.setEnabled(true);

                switch (error.getType()) {
                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        // Retry shows the spinner and repeats getMyAccounts with the current
                        // pagination state.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getMyAccounts();
                            }
                        });
                        break;
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), error.getMessage());
                        break;

                }

            }
        });


    }

    /**
     * Marks the header when no employee is stored or the employee is the current user.
     * selectMyUser toggles, so any existing mark is cleared first.
     */
    private void checkSelectedUser() {
        clearSelectMyUser();

        User employee = SharedPreferenceManager.getInstance().getEmployee(getContext());
        User mainUser = SharedPreferenceManager.getInstance().getUser(getContext());
        if (employee == null) {
            selectMyUser();
        } else {
            // For example, employee id 7 with main user id 7 marks the header. Ids 7 and 9 leave
            // it unmarked, so the adapter's own match on the logged-in user shows instead.
            if (employee.getId() == mainUser.getId()) {
                selectMyUser();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                 User selectedUser  = mMultiAccountAdapter.getSelectedUser();
                 // With the header marked, there is nothing to switch when no employee differs
                 // from the main user, so the screen just pops back.
                 if(isSelectMyUser){

                     if(!needToReturnEmployee()){
                         Navigation.findNavController(view).popBackStack();
                         return;
                     }

                     // Otherwise, the current access token is sent to destroyToken, and the button
                     // stays disabled until the error observer re-enables it or the screen is
                     // left.
                     String token = SharedPreferenceManager.getInstance().getUserAccessToken(getContext());
                     progressBar.setVisibility(View.VISIBLE);
                     btnContinue.setEnabled(false);
                     mViewModel.destroyToken(token);
                 }else{

                     // A row must be selected. With -1 or -2 in the adapter, getSelectedUser is
                     // null and only a toast is shown.
                     if(selectedUser == null){
                         Toast.makeText(getContext(), getString(R.string.select_account), Toast.LENGTH_SHORT).show();
                     }else{
                         progressBar.setVisibility(View.VISIBLE);
                         btnContinue.setEnabled(false);
                         // The request carries the push token from onResume together with the
                         // selected user's id, country code, mobile and user type.
                         mViewModel.getTokenForUser(newToken, selectedUser.getId(),selectedUser.getCc(),selectedUser.getMobile(),
                                 selectedUser.getUser_type());
                     }



                 }
                 break;

            case  R.id.ic_arrow_back:
                if (getActivity() != null) {
                    getActivity().finish();
                }

                break;
            case R.id.rl_user:
                // Tapping the header toggles its mark, so a second tap clears it.
                selectMyUser();

                break;
        }
    }


    /**
     * True only when an employee is stored and its id differs from the main user's id; for
     * example, ids 7 and 9 give true, and ids 7 and 7 give false.
     */
    public boolean needToReturnEmployee(){
        User employee = SharedPreferenceManager.getInstance().getEmployee(getContext());
        User mainUser = SharedPreferenceManager.getInstance().getUser(getContext());
        if(employee != null && employee.getId()!= mainUser.getId()){
            return true;
        }else{
          return false;
        }
    }

    private void selectMyUser() {

        // A marked header is unmarked, leaving the adapter with no selected row. Otherwise the
        // header is marked and the adapter is set to -2.
        if (isSelectMyUser) {
            clearSelectMyUser();
        } else {
            isSelectMyUser = true;
            rlUser.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.grey_with_border_yellow_for_edit_text));
            mMultiAccountAdapter.setNoItemSelected();
        }
    }

    private void clearSelectMyUser() {
        isSelectMyUser = false;
        rlUser.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.grey_background));
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).showBackButton(true, getString(R.string.change_account));
        // The token is refetched on every resume and delivered asynchronously, with the listener
        // bound to the activity's lifecycle.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(getActivity(),  new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                newToken = instanceIdResult.getToken();
            }
        });
    }

    private void openLogin(){
        Bundle bundle = new Bundle();
        // Passed as arguments of the global start activity action under the key where.
        bundle.putString("where", "login");
        Navigation.findNavController(view).navigate(R.id.action_global_startActivity, bundle);
    }

}
