/*
 * Hosts the owner's provider screen: a ViewPager2 with four provider lists split by status, tab
 * titles linked through TabLayoutMediator, and a spinner that filters by service category.
 * onCreateView builds the tabs, then stiffens the pager's swipe, then wires the spinner. The
 * ViewModels are fetched later, in onActivityCreated, so the spinner listener needs them to exist
 * by the time a user picks an item. A category pick goes to the activity-scoped
 * OwnerProvidersViewModel through selectItemFilter. Owners also get an add action in the options
 * menu that opens the add-provider screen.
 */
package sa.ixroro.winchprovider.Owner.Providers;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.CategoryForProviders;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.MyApplication;

public class OwnerProvidersFragment extends Fragment {

    /**
     * Kept in a field so the menu click handler can find the NavController after onCreateView has
     * returned.
     */
    View view;

    private OwnerProvidersViewModel mViewModel;
    private OwnerProvidersViewModel mViewModelForFilter;

    private TabLayout tabLayout ;
    private ViewPager2 viewPager ;
    private TabAdapter adapter ;


    int selectedServiceId;
    Spinner servicesSpinner;
    /**
     * Lets the spinner skip its first onItemSelected call.
     */
    boolean firstTime = true;

    public static OwnerProvidersFragment newInstance() {
        return new OwnerProvidersFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.owner_providers_fragment, container, false);

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        initTabs(view);

        // Must run after initTabs, which assigns viewPager.
        reduceDragSensitivity();

        listenerServicesSpinner();


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first instance is scoped to this fragment. The second is scoped to the activity and
        // is shared with anything that asks the activity's ViewModelProvider for the same class,
        // and selectItemFilter writes to that shared instance.
        mViewModel = new ViewModelProvider(this).get(OwnerProvidersViewModel.class);
        mViewModelForFilter = new ViewModelProvider(getActivity()).get(OwnerProvidersViewModel.class);
    }

    /**
     * Reads ViewPager2's private RecyclerView and its private mTouchSlop through reflection and
     * multiplies the slop by four, so a slop of 8 px becomes 32 px and a swipe must travel farther
     * before the pager takes it. If either field is not found or not accessible, the stack trace
     * is printed and the default sensitivity stays.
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added elsewhere, so only this screen's menu shows, and none at all for
        // users who are not owners.
        menu.clear();

        if (MyApplication.UserType().equals("owners")) {
            getActivity().getMenuInflater().inflate(R.menu.add_provider, menu);

            MenuItem item = menu.findItem(R.id.action_add);

            // Taps on an item with a custom action view do not reach onOptionsItemSelected on
            // their own, so the listener forwards the item and then navigates.
            item.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(item);

                    Navigation.findNavController(view).navigate(R.id.action_global_ownerAddProviderFragment);
                }
            });
        }
    }

    private void listenerServicesSpinner() {
        servicesSpinner = view.findViewById(R.id.servicesSpinner);

        List<CategoryForProviders> services = new ArrayList<>();
        // The -1 id marks "all services", which OwnerProvidersViewModel.getProviders treats as no
        // category filter. This entry sits at position 0, the spinner's initial selection.
        services.add(new CategoryForProviders(-1, getContext().getString(R.string.all_services)));
        // Categories are added only when both the saved user and its category list are non-null;
        // otherwise only the "all" entry is shown.
        if (SharedPreferenceManager.getInstance().getUser(getContext()) != null && SharedPreferenceManager.getInstance().getUser(getContext()).getProviders_categories() != null)
            services.addAll(SharedPreferenceManager.getInstance().getUser(getContext()).getProviders_categories());

        ArrayAdapter<CategoryForProviders> arrayAdapter = new ArrayAdapter<CategoryForProviders>(getContext(),
                R.layout.support_simple_spinner_dropdown_item, services);

        servicesSpinner.setAdapter(arrayAdapter);
        servicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // the first call comes from the initial selection, not from the user

                if (firstTime) {
                    firstTime = false;
                    return;

                }

                // pos indexes the same list given to the adapter, so it maps straight to the
                // chosen category.
                CategoryForProviders categoryForProviders = services.get(pos);
                selectedServiceId = categoryForProviders.getId();

                mViewModelForFilter.selectItemFilter(selectedServiceId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void initTabs(View view) {
        viewPager=view.findViewById(R.id.viewPager);
        //set tablayout object
        tabLayout=view.findViewById(R.id.tabLayout);
        // The first color applies to unselected tabs, the second to the selected one.
        tabLayout.setTabTextColors(Color.parseColor("#AFAFAF"), Color.parseColor("#2A2A2A"));

        //initialize adapter object
        adapter=new TabAdapter(getActivity());
        //add fragments to adapter class
        adapter.addFragment(ProvidersListFragment.newInstance("all"), getString(R.string.all));
        // Tabs follow insertion order (all, online, busy, offline), and each status string is
        // passed to its list fragment.
        adapter.addFragment(ProvidersListFragment.newInstance("online"), getString(R.string.online));
        adapter.addFragment(ProvidersListFragment.newInstance("busy"), getString(R.string.busy));
        adapter.addFragment(ProvidersListFragment.newInstance("offline"), getString(R.string.offline));

        // A limit of 4 covers every page, so none of the lists is destroyed and rebuilt when
        // swiped away.
        viewPager.setOffscreenPageLimit(4);
        //add adapter class to view pager
        viewPager.setAdapter(adapter);
        //add viewpager to tablayout with the help of mediator class
        new TabLayoutMediator(tabLayout,viewPager, (tab, position) -> {
            //Add name to tab
            tab.setText(adapter.getPageTitle(position));
        }).attach();
    }

    @Override
    public void onResume() {
        // The host activity must be MainActivity; each time the screen resumes it restores the
        // back button and the providers title.
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.providers));
    }
}
