/*
 * Shows the wallet balance of the stored user, colored by its sign, with either the regular or the
 * owner set of buttons that navigate to recharge, withdraw, transfer and report screens. The user
 * cached in SharedPreferenceManager is the source of the balance: onResume redraws from it, and a
 * pull to refresh asks ProfileViewModel for a fresh profile, which the observer stores back before
 * redrawing. isOwner is fixed at view creation and decides which button group is visible. For
 * owner-type users the options menu gets a home action that navigates to the owner home screen.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Profile.ViewModel.ProfileViewModel;
import sa.ixroro.winchprovider.Utils.MyApplication;

public class WalletFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private ProfileViewModel mViewModel;
    View view;
    TextView tvTittle, tvAvailableBalance, tvCurrency, tvWalletValue;
    LinearLayout llButtons;
    RelativeLayout walletReport, containerButtonsOwner;
    Button btnRecharge, btnWithdraw, btnRechargeOwner, btnWithdrawOwner, btnTransferOwner;
    SwipeRefreshLayout swipe;
    User user;
    /**
     * Computed once in onCreateView from the stored user's type string, before initView reads it.
     */
    boolean isOwner;

    public static WalletFragment newInstance() {
        return new WalletFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.wallet_fragment, container, false);
        user = SharedPreferenceManager.getInstance().getUser(getContext());
        isOwner = user.getUser_type().equals("owner");
        initView(view);

        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Clearing first removes items that other screens put in the activity's menu, so only this
        // screen's items remain.
        menu.clear();
        // This check uses MyApplication.UserType() and the string "owners", not the isOwner field.
        if (MyApplication.UserType().equals("owners")) {
            getActivity().getMenuInflater().inflate(R.menu.owner_home, menu);
            final MenuItem menuItem = menu.findItem(R.id.action_owner_home);
            View actionView = menuItem.getActionView();
            // A menu item with a custom action view does not route its clicks to
            // onOptionsItemSelected, so the listener forwards the click there by hand and then
            // navigates.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                    Navigation.findNavController(view).navigate(R.id.action_global_homeOwnerFragment);
                }
            });
        }
    }
    private void setBalanceData() {
        // The balance is read again from preferences each time rather than from the user field, so
        // a profile stored by the observer shows up here; it is turned into a string for display
        // and parsed back to a double to pick the color, e.g. 12.5 gives green, -3 red and 0
        // black.
        String walletData = String.valueOf(SharedPreferenceManager.getInstance().getUser(getContext()).getCurrentBalance());
        if (Double.valueOf(walletData) > 0) {
            tvWalletValue.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            tvCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        } else if (Double.valueOf(walletData) < 0) {
            tvWalletValue.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            tvCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        } else {
            tvWalletValue.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            tvCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
        tvWalletValue.setText(walletData);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment instance, while the observer below is tied to the view lifecycle
        // and is added again each time the view is rebuilt.
        mViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);
        observeProfile();
    }

    private void initView(View view) {
        tvTittle = view.findViewById(R.id.tv_tittle);
        tvWalletValue = view.findViewById(R.id.tv_wallet_value);
        tvCurrency = view.findViewById(R.id.tv_currency);
        tvAvailableBalance = view.findViewById(R.id.tv_available_balance);
        btnRecharge = view.findViewById(R.id.btn_recharge);
        btnWithdraw = view.findViewById(R.id.btnWithdraw);
        btnRechargeOwner = view.findViewById(R.id.btnRechargeOwner);
        btnWithdrawOwner = view.findViewById(R.id.btnWithdrawOwner);
        btnTransferOwner = view.findViewById(R.id.btnTransferOwner);
        walletReport = view.findViewById(R.id.walletReport);
        llButtons = view.findViewById(R.id.ll_buttons);
        containerButtonsOwner = view.findViewById(R.id.containerButtonsOwner);
        swipe = view.findViewById(R.id.swipe_main);
        swipe.setOnRefreshListener(this::onRefresh);
        // The refresh spinner cycles between the accent color and black.
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent)
                , getResources().getColor(R.color.black));

        // Owners see only the owner buttons; for other users the visibility from the layout is
        // left as is.
        if (isOwner) {
            llButtons.setVisibility(View.GONE);
            containerButtonsOwner.setVisibility(View.VISIBLE);
        }

        // The report entry is disabled when clicked to block a second navigation; since the view
        // is inflated again when returning here, this line re-enables it.
        walletReport.setEnabled(true);
        btnRecharge.setOnClickListener(this);
        btnWithdraw.setOnClickListener(this);
        walletReport.setOnClickListener(this);
        btnRechargeOwner.setOnClickListener(this);
        btnWithdrawOwner.setOnClickListener(this);
        btnTransferOwner.setOnClickListener(this);
    }

    private void observeProfile() {
        mViewModel.userData().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User userModel) {
                // Stops the spinner started by the swipe, then caches the new user so
                // setBalanceData and later onResume calls read it.
                swipe.setRefreshing(false);
                SharedPreferenceManager.getInstance().storeUser(getContext(), userModel);
                setBalanceData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge:
            // Regular and owner buttons with the same role share one destination.
            case R.id.btnRechargeOwner:
                Navigation.findNavController(view).navigate(R.id.action_global_reChargeBalanceFragment);
                break;
            case R.id.btnWithdraw:
            case R.id.btnWithdrawOwner:
                Navigation.findNavController(view).navigate(R.id.action_global_withdrawBalanceFragment);
                break;
            case R.id.walletReport:
                walletReport.setEnabled(false);
                Navigation.findNavController(view).navigate(R.id.action_global_walletReportFragment);
                break;
            case R.id.btnTransferOwner:
                Navigation.findNavController(view).navigate(R.id.action_global_balanceTransferFragment);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.wallet));
        // Redrawn on every resume, so a balance changed on another screen and stored in
        // preferences is shown on return.
        setBalanceData();
    }

    @Override
    public void onRefresh() {
        // The result arrives through the userData observer set up in observeProfile.
        mViewModel.profile();
    }
}
