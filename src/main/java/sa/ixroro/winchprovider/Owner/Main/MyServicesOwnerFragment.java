/*
 * Shows the owner's roadside services in a one-column list, lets the user pick some and save them,
 * and returns to the previous screen once the view model reports the update. onCreateView inflates
 * the layout, wires the views and shows the progress bar. onActivityCreated then builds the view
 * model, registers every observer and only afterwards requests the owner's services. Two result
 * streams, a single service whose children are listed or a plain list, both hide the bar and
 * refill the same adapter. Errors either toast or show a retry panel that repeats the request, and
 * Save hands the adapter's selection to the view model.
 */
package sa.ixroro.winchprovider.Owner.Main;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.ServiceModel;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.MyServices.Roadside.MyServicesRoadsideViewModel;
import sa.ixroro.winchprovider.Ui.Start.RoadsideServicesAdapter;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class MyServicesOwnerFragment extends Fragment implements View.OnClickListener {

    /**
     * Scoped to this fragment and created in onActivityCreated, so it is null while onCreateView
     * runs.
     */
    private MyServicesRoadsideViewModel mViewModel;
    NoInternet noInternet;
    ImageView icArrowBack;
    CustomProgressBar progressBar;
    /**
     * Shared by both service observers and by the save handler; its current selection is exactly
     * what gets saved.
     */
    RoadsideServicesAdapter mOwnerServicesAdapter;
    TextView tvHint;
    Button btnSave;
    LinearLayout llButton;
    /**
     * Root view kept so the menu click and the update observer can look up the navigation
     * controller from it.
     */
    View view;

    public static MyServicesOwnerFragment newInstance() {
        return new MyServicesOwnerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.my_services_roadside_fragment, container, false);
        setHasOptionsMenu(true);
        initView(view);
        // The bar stays visible until a service result or an error arrives; each of those
        // observers hides it again.
        progressBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(MyServicesRoadsideViewModel.class);

        observeServices();
        observeOnUpdate();

        // Requested only after the observers above are registered, so the reply always has a
        // receiver.
        mViewModel.getOwnerServices();
    }

    private void initView(View view) {
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        icArrowBack = view.findViewById(R.id.ic_arrow_back);
        tvHint = view.findViewById(R.id.tv_hint);
        btnSave = view.findViewById(R.id.btnSave);


        llButton = view.findViewById(R.id.ll_button);

        RecyclerView recyclerView = view.findViewById(R.id.rvServices);
        // A span count of 1 makes the grid behave as a plain vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mOwnerServicesAdapter = new RoadsideServicesAdapter();
        recyclerView.setAdapter(mOwnerServicesAdapter);

        btnSave.setOnClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items put there by the activity or other fragments, so only the
        // owner home menu shows here.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.owner_home, menu);
        MenuItem menuItem = menu.findItem(R.id.action_owner_home);
        // Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so the
        // listener calls it and then navigates to the owner home screen.
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(menuItem);
                Navigation.findNavController(MyServicesOwnerFragment.this.view).navigate(R.id.action_global_homeOwnerFragment);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.my_services));
    }

    private void observeServices() {
        // For a single service result only its children are listed, not the service itself.
        mViewModel.getService().observe(getViewLifecycleOwner(), new Observer<ServiceModel>() {
            @Override
            public void onChanged(ServiceModel serviceModel) {
                progressBar.setVisibility(View.GONE);
                mOwnerServicesAdapter.setServiceList(serviceModel.getChildren());
            }
        });

        mViewModel.getServiceList().observe(getViewLifecycleOwner(), new Observer<List<ServiceModel>>() {
            @Override
            public void onChanged(List<ServiceModel> serviceModels) {
                progressBar.setVisibility(View.GONE);
                mOwnerServicesAdapter.setServiceList(serviceModels);
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                // Error types other than the two below leave the screen unchanged apart from
                // hiding the progress bar.
                switch (errorModel.getType()) {
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;
                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);

                        // The retry listener is replaced on each NO_INTERNET error; pressing retry
                        // shows the bar and repeats the same request.
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getOwnerServices();
                            }
                        });
                        break;
                }
            }
        });
    }

    private void observeOnUpdate() {
        // The user value is ignored; any update event simply pops this screen off the back stack.
        mViewModel.OnUpdate().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                Navigation.findNavController(MyServicesOwnerFragment.this.view).popBackStack();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSave) {
            // With nothing selected the user only gets a toast and no request is sent.
            if (mOwnerServicesAdapter.getSelectedCategory().isEmpty()) {
                Toast.makeText(getContext(), getString(R.string.at_least_one_service), Toast.LENGTH_SHORT).show();
            } else {
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.setSelectedServices(mOwnerServicesAdapter.getSelectedCategory(), false);
            }
        }
    }
}
