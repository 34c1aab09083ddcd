/*
 * Shows two swipeable order lists, previous and cancelled, under a tab strip with a date and item
 * filter widget above them. onCreateView reads the owner-views-provider flag and the provider id
 * from the arguments and creates both child list fragments with them. It then builds the tabs,
 * raises the pager's drag threshold and hooks up the filter widget. Filter choices are forwarded
 * to a view model scoped to the activity, which child lists observe when they get the same class
 * from the same activity. The listener is set in onCreateView but mViewModelForFilter is only
 * assigned in onActivityCreated, so callbacks depend on that having run.
 */
package sa.ixroro.winchprovider.Ui.Menu.Fragments.MyOrders;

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
import sa.ixroro.winchprovider.Ui.Menu.Fragments.MyOrdersViewModel;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Widget.FilterDateWinch;

public class MyOrdersV2Fragment extends Fragment implements View.OnClickListener {

    private MyOrdersViewModel mViewModel;
    private MyOrdersViewModel mViewModelForFilter;

    View view;
    private TabMyOrderAdapter adapter;
    ViewPager2 viewPager;
    OrderListPrevFragment orderPrev;
    OrderListCancelledFragment orderCancelled;
    boolean isOwnerSeeProvider;
    String providerId;
    FilterDateWinch filterDateWinch;

    public static MyOrdersV2Fragment newInstance() {
        return new MyOrdersV2Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_orders_v2_fragment, container, false);
        setHasOptionsMenu(true);
        // Without arguments the flag stays false. providerId is read only when the flag is true;
        // otherwise it stays null and both children receive null.
        if (getArguments() != null) {
            isOwnerSeeProvider = getArguments().getBoolean("isOwnerSeeProvider",false);

            if (isOwnerSeeProvider) {
                providerId = getArguments().getString("providerId");
            }
        }
        // Both children must exist before initTabs, because initTabs adds these exact instances to
        // the adapter.
        orderPrev = OrderListPrevFragment.newInstance(isOwnerSeeProvider,providerId);
        orderCancelled = OrderListCancelledFragment.newInstance(isOwnerSeeProvider,providerId);
        initTabs(view);
        // Must run after initTabs, which assigns viewPager; reflection reads the pager's inner
        // RecyclerView from it.
        reduceDragSensitivity();
        // Also depends on initTabs having assigned filterDateWinch.
        filterDateWinchListener();
        return view;
    }

    private void filterDateWinchListener(){

        filterDateWinch.setFilterListener(new FilterDateWinch.FilterListener() {
            @Override
            public void onSelectedDates(String sDate, String eDate, int position) {
                // The position argument of either callback is not forwarded; only the dates or the
                // item key reach the shared model.
                mViewModelForFilter.onSelectedDates(sDate,eDate);
            }

            @Override
            public void onItemFilterSelected(String itemSelectedKey, int position) {
                mViewModelForFilter.selectItemFilter(itemSelectedKey);
            }
        });

    }

    // Enlarges the ViewPager2's inner touch slop via reflection so a page swipe needs a longer drag.
    private void reduceDragSensitivity() {
        try {
            Field recyclerViewField = ViewPager2.class.getDeclaredField("mRecyclerView");
            recyclerViewField.setAccessible(true);
            RecyclerView recyclerView = (RecyclerView) recyclerViewField.get(viewPager);

            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(recyclerView);
            // Example: a slop of 8 px becomes 32 px, so a horizontal drag must travel four times
            // as far before the pager starts a page swipe.
            touchSlopField.set(recyclerView, touchSlop * 4);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(MyOrdersViewModel.class);
        // Scoping to the activity makes this the same instance that OrderListCancelledFragment
        // observes for filter events.
        mViewModelForFilter = new ViewModelProvider(getActivity()).get(MyOrdersViewModel.class);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items added by other screens, so only the owner menu, if any, is
        // shown.
        menu.clear();
        // The owner home action is added only when the user type is exactly "owners"; other types
        // get an empty menu.
        if (MyApplication.UserType().equals("owners")) {
            getActivity().getMenuInflater().inflate(R.menu.owner_home, menu);
            MenuItem menuItem = menu.findItem(R.id.action_owner_home);
            menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action view consumes the click, so the selection is reported by hand
                    // before navigating to the owner home screen.
                    onOptionsItemSelected(menuItem);
                    Navigation.findNavController(view).navigate(R.id.action_global_homeOwnerFragment);
                }
            });
        }
    }

    private void initTabs(View view) {
        viewPager = view.findViewById(R.id.viewPager);
        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        filterDateWinch = view.findViewById(R.id.filter);

        // Unselected tabs use the grey, the selected tab uses the dark colour.
        tabLayout.setTabTextColors(Color.parseColor("#AFAFAF"),Color.parseColor("#2A2A2A"));

        adapter = new TabMyOrderAdapter(getActivity());
        adapter.addFragment(orderPrev,getString(R.string.previous));
        adapter.addFragment(orderCancelled,getString(R.string.cancelled));
        // A limit of 2 keeps both pages alive, so the hidden list stays attached and keeps
        // receiving filter events.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        // Titles come from the adapter in insertion order: position 0 is previous, position 1 is
        // cancelled.
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(adapter.getPageTitle(position))).attach();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity)getActivity()).showBackButton(true,getString(R.string.my_orders));
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }



}
