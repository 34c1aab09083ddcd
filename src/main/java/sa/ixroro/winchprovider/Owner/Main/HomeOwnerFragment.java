/*
 * Shows a provider owner's home dashboard and lets the owner switch their own availability. It
 * first fills the views from the user cached in SharedPreferenceManager. It then asks
 * HomeOwnerViewModel for the profile and redraws through the same setUserData path whenever
 * userData publishes a user, which happens after a profile load or a status change. Touching the
 * switch does not flip it directly: it starts a status request, confirmed by a dialog when going
 * online. The switch only moves once the server's user comes back. Tapping the tiles navigates
 * elsewhere, and a pull-to-refresh reloads the profile.
 */
package sa.ixroro.winchprovider.Owner.Main;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.suke.widget.SwitchButton;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Constant;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

@SuppressLint("UseCompatLoadingForDrawables")
public class HomeOwnerFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in onActivityCreated, so the touch, dialog and refresh handlers that call it depend
     * on that step having run before any user input.
     */
    private HomeOwnerViewModel mViewModel;

    private TextView onlineCount, busyCount, offlineCount, tvWinchId, tvRevenueAmount, tvRatingCount;
    private TextView tvBalanceAmount, tvBalanceCurrency, tvRevenueCurrency, tvInvitationsValue;
    private RelativeLayout balance, totalRevenue, ordersNumber, providers, activeOrdersNumber;
    private RelativeLayout rating, rlChangeAccount;
    LinearLayout providersOffline, providersBusy, providersOnline, llDisableAccount;
    private TextView tvProviderCount, tvOrderNumberValue, tvActiveOrderNumberValue, tvStatus, tvReasonDisable;
    SwipeRefreshLayout swipe;
    CustomProgressBar progressBar;
    View view;
    User user;

    SwitchButton switchStatus;
    FrameLayout frameSwitch;
    /**
     * isAvailable copies the last user's online flag and decides both the status label and what a
     * touch on the switch does. isRequestExecutor is only reassigned for owners whose role is
     * non-null; otherwise it keeps its previous value.
     */
    boolean isAvailable, isRequestExecutor;
    /**
     * Kept as a field because the dialog's button listeners are built before the dialog exists and
     * need it at click time to dismiss it.
     */
    AlertDialog mDialog;


    public static HomeOwnerFragment newInstance() {
        return new HomeOwnerFragment();
    }

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_owner_fragment, container, false);

        // Paired with the unregister in onDestroyView, so each created view has exactly one
        // registration of this receiver.
        Utils.registerBroadcast(getContext(), mReceiverAccountDisabled,
                Constant.BROADCAST_ACCOUNT_DISABLED);

        //Set up UI
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());

        //Init View
        initView(view);
        // The cached user is shown at once so the screen has values before the network profile
        // arrives. initView must run first, because setUserData writes into the views it looks up.
        user = SharedPreferenceManager.getInstance().getUser(getContext());
        setUserData(user);

        return view;
    }

    /**
     * On the account-disabled action it only shows the progress bar. A missing action would throw
     * inside the try and is printed rather than crashing the receiver.
     */
    public BroadcastReceiver mReceiverAccountDisabled = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase(Constant.BROADCAST_ACCOUNT_DISABLED)) {
                    progressBar.setVisibility(VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Every numeric field is shown with String.valueOf, so a zero balance shows as its plain
     * value. Afterwards the colours, the status switch and the visibility of the active-orders and
     * change-account rows are all recomputed from this one model.
     */
    private void setUserData(User model) {
        onlineCount.setText(String.valueOf(model.getOnline_providers()));
        offlineCount.setText(String.valueOf(model.getOffline_providers()));
        busyCount.setText(String.valueOf(model.getBusy_providers()));
        tvWinchId.setText(String.valueOf(model.getWinchId()));
        tvBalanceAmount.setText(String.valueOf(model.getCurrentBalance()));
        tvRevenueAmount.setText(String.valueOf(model.getTotalRevenue()));
        tvProviderCount.setText(String.valueOf(model.getProviders_count()));
        tvOrderNumberValue.setText(String.valueOf(model.getOrdersCount()));
        tvRatingCount.setText(String.valueOf(model.getRatingCount()));
        tvInvitationsValue.setText(String.valueOf(model.getInvitations()));

        // Must be assigned before setStatusOwner below, which reads this field rather than the
        // model.
        isAvailable = model.getIsOnline();

        setValueColor(model);

        boolean isOwner = model.getUser_type().equals("owner");
        if (isOwner && model.getRole() != null)
            isRequestExecutor = model.getRole().equals("request_executor");

        // Both conditions are needed. For example, a user who can control orders but has a current
        // count of 0 gets the row hidden, while a count of 2 shows the row with "2".
        if (model.canControlOrders() && model.getCurrent_orders_count() >= 1) {
            activeOrdersNumber.setVisibility(VISIBLE);
            tvActiveOrderNumberValue.setText(String.valueOf(model.getCurrent_orders_count()));
        } else {
            activeOrdersNumber.setVisibility(GONE);
        }
        setStatusOwner();

        // The change-account row appears only for an owner-type user whose employee data (stored
        // or from the model) grants owners app access.
        if (isOwner && isEmployee(model))
            rlChangeAccount.setVisibility(VISIBLE);
        else
            rlChangeAccount.setVisibility(GONE);

    }

    /**
     * The label colour, label text and switch state all come from isAvailable alone, so the switch
     * always matches the last server answer and not the user's touch.
     */
    private void setStatusOwner() {
        if (isAvailable) {
            tvStatus.setText(getString(R.string.available_now));
            tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        } else {
            tvStatus.setText(getString(R.string.not_available));
            tvStatus.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_text));
        }
        switchStatus.setChecked(isAvailable);
    }

    /**
     * A stored employee, when present, replaces the passed model for this check. The result is
     * true only when employee data exists and owners_app_access equals exactly 1; any other value,
     * including 0 or 2, gives false.
     */
    private boolean isEmployee(User model) {
        User employee = SharedPreferenceManager.getInstance().getEmployee(getContext());
        if (employee != null) {
            model = employee;
        }
        return model.getEmployee_Data() != null && model.getEmployee_Data().getOwners_app_access() == 1;
    }

    /**
     * Balance and revenue are coloured independently by sign. For example, a balance of -5 turns
     * the balance amount and currency red, a revenue of 0 turns the revenue pair black, and
     * anything above 0 is green.
     */
    private void setValueColor(User user) {
        if (user.getCurrentBalance() > 0) {
            tvBalanceAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            tvBalanceCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        } else if (user.getCurrentBalance() < 0) {
            tvBalanceAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            tvBalanceCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        } else {
            tvBalanceAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            tvBalanceCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }

        if (user.getTotalRevenue() > 0) {
            tvRevenueAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            tvRevenueCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        } else if (user.getTotalRevenue() < 0) {
            tvRevenueAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            tvRevenueCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        } else {
            tvRevenueAmount.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            tvRevenueCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }

    }

    /**
     * Looks up every view used by setUserData and the click handler, then wires listeners. All
     * lookups must finish before setUserData is called.
     */
    private void initView(View root) {
        //account disable
        llDisableAccount = root.findViewById(R.id.ll_disable_account);
        tvReasonDisable = root.findViewById(R.id.tv_reason_disable);

        //Init progress bar
        progressBar = root.findViewById(R.id.bar);
        onlineCount = root.findViewById(R.id.onlineCount);
        busyCount = root.findViewById(R.id.busyCount);
        offlineCount = root.findViewById(R.id.offlineCount);
        tvWinchId = root.findViewById(R.id.tv_winch_id);
        tvBalanceAmount = root.findViewById(R.id.tv_balance_amount);
        tvBalanceCurrency = root.findViewById(R.id.tv_balance_currency);
        tvRevenueAmount = root.findViewById(R.id.tv_revenue_amount);
        tvRevenueCurrency = root.findViewById(R.id.tv_revenue_currency);
        tvProviderCount = root.findViewById(R.id.tvProviderCount);
        tvOrderNumberValue = root.findViewById(R.id.tv_order_number_value);
        tvRatingCount = root.findViewById(R.id.tv_rating_count);
        tvInvitationsValue = root.findViewById(R.id.tv_invitations_value);

        balance = root.findViewById(R.id.balance);
        providers = root.findViewById(R.id.providers);
        totalRevenue = root.findViewById(R.id.total_revenue);
        ordersNumber = root.findViewById(R.id.orders_number);
        rating = root.findViewById(R.id.rating);
        providersOffline = root.findViewById(R.id.providersOffline);
        providersBusy = root.findViewById(R.id.providersBusy);
        providersOnline = root.findViewById(R.id.providersOnline);
        activeOrdersNumber = root.findViewById(R.id.active_orders_number);
        tvActiveOrderNumberValue = root.findViewById(R.id.tv_active_order_number_value);

        rlChangeAccount = root.findViewById(R.id.rl_change_account);

        tvStatus = root.findViewById(R.id.tv_status);
        frameSwitch = root.findViewById(R.id.frame_switch);
        switchStatus = root.findViewById(R.id.switch_status);

        swipe = root.findViewById(R.id.swipe_main);
        // Refreshes arrive in onRefresh; the spinner is stopped by either the user observer or the
        // error observer, whichever fires.
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.black));

        // Attaches the touch handler that turns switch touches into status requests.
        switchStatus();

        balance.setOnClickListener(this);
        totalRevenue.setOnClickListener(this);
        providers.setOnClickListener(this);
        ordersNumber.setOnClickListener(this);
        rating.setOnClickListener(this);

        providersOffline.setOnClickListener(this);
        providersBusy.setOnClickListener(this);
        providersOnline.setOnClickListener(this);

        llDisableAccount.setOnClickListener(this);
        activeOrdersNumber.setOnClickListener(this);
        rlChangeAccount.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the fragment, so the same ViewModel instance is returned for a view rebuilt by
        // this fragment.
        mViewModel = new ViewModelProvider(this).get(HomeOwnerViewModel.class);
        observeOrderCount();
        // The profile and error observers are added only when userData has no observer, so a
        // second pair isn't stacked while an earlier one is still attached.
        if (!mViewModel.userData().hasObservers())
            observeProfile();
        // Loads the profile every time the activity is created; the nearby order count follows
        // from its success.
        mViewModel.profile();
    }

    private void switchStatus() {
        switchStatus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts an action; other motion events fall through unhandled.
                // Going offline needs no confirmation, while going online first asks through
                // showDialogChangeStatus.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isAvailable) {
                        showDialogChangeStatus();
                    } else {
                        progressBar.setVisibility(VISIBLE);
                        mViewModel.changeStatus(false);
                    }
                    // The touch is consumed here, so the visible state changes only when a new
                    // user reaches setStatusOwner.
                    return true;
                }
                return false;
            }
        });
    }

    private void observeOrderCount() {
        // Forwards each nearby order count to the host activity, and skips it if the fragment is
        // no longer attached.
        mViewModel.orderCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer orderCount) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).setOrderCount(orderCount);
                }
            }
        });

    }

    private void observeProfile() {
        mViewModel.userData().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                // Kept in the field and in preferences so a later onCreateView starts from this
                // latest user instead of an older one.
                HomeOwnerFragment.this.user = user;
                swipe.setRefreshing(false);
                progressBar.setVisibility(GONE);
                SharedPreferenceManager.getInstance().storeUser(getContext(), user);
                setUserData(user);

            }
        });
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                // Both spinners stop on any error, so a failed refresh or status change doesn't
                // leave the screen loading.
                swipe.setRefreshing(false);
                progressBar.setVisibility(GONE);
                // Error types not listed here only stop the spinners and show no message.
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        break;
                    case STATUS_FALSE:
                    case ERROR_RESPONSE:
                        Toast.makeText(getContext(), errorModel.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

    }


    /**
     * Assumes the host is MainActivity, as does observeOrderCount; any other host fails on the
     * cast.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(false, "");
        ((MainActivity) getActivity()).hideToolbar(false);
    }

    @Override
    public void onDestroyView() {
        // Registered in onCreateView, so it goes with the view that each return here builds again.
        Utils.unRegisterBroadcast(getContext(), mReceiverAccountDisabled);
        super.onDestroyView();
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Every destination goes through the nav controller of the root view stored in
        // onCreateView.
        switch (v.getId()) {

            case R.id.balance:
                Navigation.findNavController(view).navigate(R.id.action_global_walletFragment);
                break;

            case R.id.total_revenue:
                Bundle b = new Bundle();
                // The "where" key tells the revenue screen it was opened from the owner dashboard.
                b.putString("where", "owner");
                Navigation.findNavController(view).navigate(R.id.action_global_totalRevenueFragment, b);
                break;

            case R.id.providers:
                Navigation.findNavController(view).navigate(R.id.action_global_ownerProvidersFragment);
                break;

            case R.id.orders_number:
                Navigation.findNavController(view).navigate(R.id.action_global_myOrdersFragment);
                break;

            case R.id.rating:
                Navigation.findNavController(view).navigate(R.id.action_global_userRatingFragment);
                break;

            case R.id.active_orders_number:
                Bundle bundle = new Bundle();
                // Opens the trip screen with "multiOrder" under "where", matching the row that
                // only shows when there is at least one current order.
                bundle.putString("where", "multiOrder");
                Navigation.findNavController(view).navigate(R.id.action_global_tripActivity_without_pop, bundle);
                break;

            // All three provider-status rows lead to the same tracking screen.
            case R.id.providersBusy:
            case R.id.providersOffline:
            case R.id.providersOnline:
                Navigation.findNavController(view).navigate(R.id.action_global_ownerTrackingProvidersFragment);
                break;

            case R.id.ll_disable_account:
                Navigation.findNavController(view).navigate(R.id.action_global_contactUsFragment);
                break;

            case R.id.rl_change_account:
                Navigation.findNavController(view).navigate(R.id.action_global_MultiAccountsListFragment);
                break;

        }
    }


    @Override
    public void onRefresh() {
        mViewModel.profile();
    }

    /**
     * Builds the confirm-going-online dialog from a custom layout. The No button only closes it,
     * while Yes closes it, shows the progress bar and requests online status. The switch stays
     * unchanged until the server's user arrives.
     */
    public void showDialogChangeStatus() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog, null);
        builder.setView(dialogView);

        TextView tvTitle = dialogView.findViewById(R.id.tv_tittle);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message);

        final Button btnOk = dialogView.findViewById(R.id.btn_ok);
        final Button btnNo = dialogView.findViewById(R.id.btn_no);

        btnNo.setVisibility(VISIBLE);
        btnOk.setText(R.string.yes);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                progressBar.setVisibility(VISIBLE);
                mViewModel.changeStatus(true);
            }
        });

        //Set text
        tvTitle.setText(getString(R.string.change_status));
        tvMessage.setText(R.string.change_status_message);

        // Created before show so mDialog is set by the time either button can be tapped; a
        // transparent window background lets the layout draw its own shape.
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();

    }
}
