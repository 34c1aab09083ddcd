/*
 * Shows a one-column list of roadside service categories that a provider picks and saves, or that
 * an owner views for one provider with the hint and save button hidden. Argument keys read in
 * onCreateView pick one of three loads, which start in onActivityCreated once the observers are
 * registered. Results come back as LiveData and fill RoadsideServicesAdapter; every result or
 * error hides the spinner. Saving sends the adapter's selected ids through the view model; on
 * success the screen pops back and the returned user is stored.
 */
package sa.ixroro.winchprovider.Ui.MyServices.Roadside;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.ServiceModel;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.RoadsideServicesAdapter;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class MyServicesRoadsideFragment extends Fragment implements View.OnClickListener {

    /**
     * Created in onActivityCreated, so it is null during onCreateView; all loads and the save go
     * through it.
     */
    private MyServicesRoadsideViewModel mViewModel;
    ImageView icArrowBack;
    RoadsideServicesAdapter mRoadsideServicesAdapter;
    List<ServiceModel> services;
    Button btnSave;
    /**
     * True when the arguments contain the key "additionalCategories"; only the key's presence
     * matters, not its value.
     */
    boolean isAdditionalCategories;
    CustomProgressBar progressBar;
    NoInternet noInternet;
    /**
     * Root view kept so the observers and the menu click can find the NavController later.
     */
    View view;
    TextView tvHint;
    LinearLayout llButton;
    String providerId;
    /**
     * True when the arguments contain "isOwnerSeeProvider"; it hides the hint and button row, is
     * handed to the adapter, and adds the owner-home menu item.
     */
    boolean isOwnerSeeProvider;


    public static MyServicesRoadsideFragment newInstance() {
        return new MyServicesRoadsideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_services_roadside_fragment, container, false);
        // Without this, onCreateOptionsMenu is not called and the owner-home action never appears.
        setHasOptionsMenu(true);

        // Must run before initView, because initView passes isOwnerSeeProvider to the adapter; in
        // the other order the adapter would get false.
        checkIfIsAdditionalCategories();
        initView(view);
        // Stays visible until a list, a parent service or an error arrives, since each observer
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        setUiForOwner();

        return view;
    }

    private void setUiForOwner() {

        if (isOwnerSeeProvider) {

            tvHint.setVisibility(View.GONE);
            llButton.setVisibility(View.GONE);
        }
    }

    private void checkIfIsAdditionalCategories() {

        Bundle bundle = getArguments();

        // With no arguments both flags stay false and providerId stays null, so the default
        // services request runs.
        if (bundle != null) {

            isAdditionalCategories = bundle.containsKey("additionalCategories");

            isOwnerSeeProvider = bundle.containsKey("isOwnerSeeProvider");

            if (isOwnerSeeProvider) {
                // Read only in owner mode and used as the path value for getCategoriesByOwner; it
                // is null if the key is absent.
                providerId = bundle.getString("providerId");
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(MyServicesRoadsideViewModel.class);

        observeServices();
        observeOnUpdate();

        // The additional-categories flag wins: if both keys are present, additional categories
        // load while the owner UI is still applied.
        if (isAdditionalCategories) {
            mViewModel.getAdditionalCategories();
        } else if (isOwnerSeeProvider) {
            mViewModel.getCategoriesByOwner(providerId);
        } else {
            mViewModel.getServiceApi();
        }

    }

    private void observeOnUpdate() {
        mViewModel.OnUpdate().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {

                // Fires after a successful save: it leaves this screen and persists the user
                // object the server sent back.
                Navigation.findNavController(view).popBackStack();
                SharedPreferenceManager.getInstance().storeUser(getContext(), user);

            }
        });
    }

    private void observeServices() {
        mViewModel.getService().observe(getViewLifecycleOwner(), new Observer<ServiceModel>() {
            @Override
            public void onChanged(ServiceModel services) {
                progressBar.setVisibility(View.GONE);
                // The default load yields a single parent service, and its children become the
                // list rows.
                mRoadsideServicesAdapter.setServiceList(services.getChildren());
            }
        });

        mViewModel.getServiceList().observe(getViewLifecycleOwner(), new Observer<List<ServiceModel>>() {
            @Override
            public void onChanged(List<ServiceModel> serviceModels) {
                progressBar.setVisibility(View.GONE);
                // Additional-category and owner loads deliver the whole list directly.
                mRoadsideServicesAdapter.setServiceList(serviceModels);
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                // Only these two error types get extra handling; any other type just hides the
                // spinner.
                switch (errorModel.getType()) {

                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);

                        // Retry repeats the additional-categories request when that flag is set,
                        // and getServiceApi in every other case.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                if (isAdditionalCategories) {
                                    mViewModel.getAdditionalCategories();
                                } else {
                                    mViewModel.getServiceApi();
                                }
                            }
                        });
                        break;

                    case NO_INTERNET_REQUEST:

                        Toast.makeText(getContext(), getString(R.string.no_internet),
                                Toast.LENGTH_LONG).show();

                        break;
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears items already in the menu, so a provider sees none and an owner sees only the
        // owner-home action.
        menu.clear();
        if (isOwnerSeeProvider) {
            getActivity().getMenuInflater().inflate(R.menu.owner_home, menu);

            final MenuItem menuItem = menu.findItem(R.id.action_owner_home);

            View actionView = menuItem.getActionView();
            // An action view takes the click itself, so the item is forwarded to
            // onOptionsItemSelected by hand before navigating.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionsItemSelected(menuItem);
                    // Uses the fragment's stored root view, because the listener's own parameter
                    // named view shadows it.
                    Navigation.findNavController(MyServicesRoadsideFragment.this.view)
                            .navigate(R.id.action_global_homeOwnerFragment);
                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.my_services));
    }

    private void initView(View view) {

        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        icArrowBack = view.findViewById(R.id.ic_arrow_back);

        tvHint = view.findViewById(R.id.tv_hint);

        btnSave = view.findViewById(R.id.btnSave);
        llButton = view.findViewById(R.id.ll_button);

        RecyclerView rvServices = view.findViewById(R.id.rvServices);
        // A span count of 1 lays the grid out as a single column.
        rvServices.setLayoutManager(new GridLayoutManager(getContext(), 1));

        mRoadsideServicesAdapter = new RoadsideServicesAdapter();
        mRoadsideServicesAdapter.setUiForOwner(isOwnerSeeProvider);
        rvServices.setAdapter(mRoadsideServicesAdapter);

        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btnSave:

                // An empty selection is blocked only for main categories; additional categories
                // may be saved empty, which sends an empty value.
                if (mRoadsideServicesAdapter.getSelectedCategory().isEmpty() &&
                        !isAdditionalCategories) {

                    Toast.makeText(getContext(), getString(R.string.at_least_one_service),
                            Toast.LENGTH_SHORT).show();
                } else {

                    progressBar.setVisibility(View.VISIBLE);
                    mViewModel.setSelectedServices(mRoadsideServicesAdapter.getSelectedCategory(),
                            isAdditionalCategories);
                }
                break;

        }
    }
}
