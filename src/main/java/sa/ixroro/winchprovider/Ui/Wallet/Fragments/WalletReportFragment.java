/*
 * Shows a wallet transaction report as four swipeable tabs (all, top-ups, payments and
 * withdrawals), each a WalletReportListFragment created with a type string and, when an owner
 * views a provider, that provider's id from the arguments. A date-filter widget above the tabs
 * passes every chosen date range or price type on to all four list pages. The inflated view is
 * kept in a field and returned on later onCreateView calls, so the tabs and adapter are built once
 * per fragment instance. String constants for wallet transaction types and payment methods are
 * declared here too.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.lang.reflect.Field;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Wallet.Adapters.TabWalletAdapter;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Widget.FilterDateWinch;

public class WalletReportFragment extends Fragment {

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    View view;
    private WalletReportViewModel mViewModel;
    FilterDateWinch filterDateWinch;
    private TabWalletAdapter adapter;
    /**
     * Read from the arguments; when it is false, providerId stays null and the pages are created
     * without a provider.
     */
    boolean isOwnerSeeProvider;
    String providerId;

    public static WalletReportFragment newInstance() {
        return new WalletReportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the first view keeps the pager, adapter and filter state when this screen is
        // shown again, instead of building fresh page fragments.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.wallet_report_fragment, container, false);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            isOwnerSeeProvider = getArguments().getBoolean("isOwnerSeeProvider", false);
            if (isOwnerSeeProvider)
                providerId = getArguments().getString("providerId");
        }
        initTabs(view);
        // Must run after initTabs, which assigns the viewPager that the reflection reads.
        reduceDragSensitivity();
        return view;
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menu.clear();
        // As on the wallet screen, an owner-type user gets a home action whose action view
        // forwards clicks to onOptionsItemSelected and then navigates to the owner home.
        if (MyApplication.UserType().equals("owners")) {
            getActivity().getMenuInflater().inflate(R.menu.owner_home, menu);
            final MenuItem menuItem = menu.findItem(R.id.action_owner_home);
            View actionView = menuItem.getActionView();
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                    Navigation.findNavController(view).navigate(R.id.action_global_homeOwnerFragment);
                }
            });
        }
    }

    /**
     * Reads ViewPager2's inner RecyclerView and its touch slop through reflection and multiplies
     * the slop by four, so a horizontal drag must travel four times as far before paging starts,
     * e.g. a slop of 10 px becomes 40 px.
     */
    private void reduceDragSensitivity() {
        try {
            Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
            recyclerViewField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);

            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(recyclerView);
            touchSlopField.set(recyclerView, touchSlop * 4);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initTabs(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        filterDateWinch = view.findViewById(R.id.filter);

        // The first color is for unselected tabs, the second for the selected one.
        tabLayout.setTabTextColors(Color.parseColor("#AFAFAF"), Color.parseColor("#2A2A2A"));
        adapter = new TabWalletAdapter(getActivity());
        // The order of the addFragment calls sets both the tab order and the indexes 0 to 3 that
        // the filter listener below reaches with getItem.
        adapter.addFragment(WalletReportListFragment.newInstance("all", isOwnerSeeProvider, providerId), getString(R.string.all));
        adapter.addFragment(WalletReportListFragment.newInstance("up", isOwnerSeeProvider, providerId), getString(R.string.top_up));
        adapter.addFragment(WalletReportListFragment.newInstance("down", isOwnerSeeProvider, providerId), getString(R.string.payments_tab));
        adapter.addFragment(WalletReportListFragment.newInstance("withdraw", isOwnerSeeProvider, providerId), getString(R.string.withdraw));

        // A limit of 4 keeps up to four pages alive on either side of the current one, which
        // covers all four tabs, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        // attach is called after setAdapter; the mediator takes each tab's text from the adapter's
        // page titles.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(adapter.getPageTitle(position))).attach();

        // Both callbacks fan out to the four pages in order: a date range goes to
        // getDataFilteredFromTo and a price type to getDataFiltered, so every tab shows the same
        // filter.
        filterDateWinch.setFilterListener(new FilterDateWinch.FilterListener() {
            @Override
            public void onSelectedDates(String dateStart, String dateTo, int selectedFilter) {
                (((WalletReportListFragment) adapter.getItem(0))).getDataFilteredFromTo(dateStart, dateTo);
                (((WalletReportListFragment) adapter.getItem(1))).getDataFilteredFromTo(dateStart, dateTo);
                (((WalletReportListFragment) adapter.getItem(2))).getDataFilteredFromTo(dateStart, dateTo);
                (((WalletReportListFragment) adapter.getItem(3))).getDataFilteredFromTo(dateStart, dateTo);
            }

            @Override
            public void onItemFilterSelected(String typePrice, int selectedFilter) {
                (((WalletReportListFragment) adapter.getItem(0))).getDataFiltered(typePrice);
                (((WalletReportListFragment) adapter.getItem(1))).getDataFiltered(typePrice);
                (((WalletReportListFragment) adapter.getItem(2))).getDataFiltered(typePrice);
                (((WalletReportListFragment) adapter.getItem(3))).getDataFiltered(typePrice);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.wallet_report));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(WalletReportViewModel.class);
    }

    /**
     * Transaction type codes as strings; as interface fields they are implicitly public, static
     * and final.
     */
    public interface TypeWallet {
        String PAY_TO_ORDER = "pay_to_order";
        String PAY_FROM_ORDER = "pay_from_order";
        String TOP_UP = "top_up";
        String WITHDRAW = "withdraw";
        String COLLECT_ORDER = "collect_order";
        String AMOUNT_SUBTRACTED = "amount_subtracted";
        String PAY_DEDUCT_BALANCE = "pay_deduct_balance";
        String USER_TRANSFER_BALANCE = "user_transfer_balance";
        String USER_RECEIVE_BALANCE = "user_receive_balance";
        String AMOUNT_ADDED = "amount_added";
        String WINCH_COMMISSION = "winch_commission";
        String OWNER_COMMISSION = "owner_commission";
        String TAX = "tax";
        String RENT_VALUE = "rent_value";
    }

    /**
     * Payment method codes as strings, declared the same way as TypeWallet.
     */
    public interface PaymentMethods {
        String CASH = "cash";
        String REWARDS = "rewards";
        String MADA = "mada";
        String BANK_TRANSFER = "bank_transfer";
        String MASTER_CARD = "master_card";
        String VISA = "visa";
        String APPLE_PAY = "apple_pay";
        String COUPON_CODE = "coupon_code";
        String STC = "stc";
    }
}
