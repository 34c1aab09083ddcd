/*
 * Lets the user pick one service during sign-up. The list is fetched through the activity-scoped
 * SignUpPersonalViewModel and shown in a single-column list by ServicesAdapter. onActivityCreated
 * shows the progress bar, registers the observers and then calls getServiceApi; the list observer
 * fills the adapter, and the error observer reacts by error type. Adapter callbacks keep at most
 * one selected id plus its parent id, or navigate straight away for the roadside and furniture
 * cases. Continue requires a selection, stores it in the ViewModel and moves to personal sign-up
 * with this fragment's arguments.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.ServiceModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.ServicesAdapter;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpPersonalViewModel;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class ChooseServiceFragment extends Fragment implements View.OnClickListener {

    private SignUpPersonalViewModel mViewModel;
    NoInternet noInternet;
    CustomProgressBar progressBar;
    ImageView icArrowBack;
    View view;
    ServicesAdapter mServicesAdapter;
    /**
     * Holds at most one id, because each selection clears the list before adding.
     */
    List<Integer> selectedServices;
    /**
     * Parent service id of the latest selection, read only when Continue is pressed.
     */
    int idFirstParentService;

    public static ChooseServiceFragment newInstance() {
        return new ChooseServiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.choose_service_fragment, container, false);
        // Created anew with every view, so a rebuilt view starts with no selection.
        selectedServices = new ArrayList<>();
        initView(view);
        // Must follow initView, because mServicesAdapter is assigned there.
        onServiceSelected();
        return view;
    }

    private void onServiceSelected() {

        mServicesAdapter.setOnItemSelectedListener(new ServicesAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(boolean isSelected, int id, int idFirstParentService) {
                // Replaces the previous choice. For example, selecting id 5 and then id 7 leaves
                // [7].
                ChooseServiceFragment.this.idFirstParentService = idFirstParentService;
                selectedServices.clear();
                selectedServices.add(id);
            }

            @Override
            public void removeOldSelected(boolean isSelected) {
                // Clears the selection only when the adapter reports true.
                if (isSelected) {
                    selectedServices.clear();
                }
            }

            @Override
            public void onRoadsideAssistance(ArrayList<ServiceModel> selectedItems) {
                // Writes the selected items as JSON under "services" into this fragment's own
                // arguments bundle, then navigates with it. The added key stays in that bundle
                // afterwards.
                Bundle bundle = getArguments();
                bundle.putString("services", GsonWrapper.toJson(selectedItems));
                Navigation.findNavController(view).navigate(R.id.action_global_roadsideChooseServiceFragment, bundle);
            }

            @Override
            public void onFurniture(int serviceId) {
                // Marks "furnitureServices" on the fragment's own arguments, so the flag remains
                // set if the user comes back to this screen.
                getArguments().putBoolean("furnitureServices", true);
                Navigation.findNavController(view).navigate(R.id.action_global_signUpPersonalFragment, getArguments());
            }

        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Activity-scoped, so the services chosen here are visible to the later sign-up screens.
        mViewModel = new ViewModelProvider(getActivity()).get(SignUpPersonalViewModel.class);
        // The progress bar stays visible until the first service list or an error is delivered
        // to the observers.
        progressBar.setVisibility(View.VISIBLE);
        // Observers are registered before the request, so the first delivery clears the progress
        // bar.
        observeServices();
        mViewModel.getServiceApi();
    }

    private void observeServices() {

        // Tied to the view lifecycle, so observers registered on a rebuilt view replace those of
        // the destroyed one instead of piling up.
        mViewModel.getService().observe(getViewLifecycleOwner(), new Observer<List<ServiceModel>>() {
            @Override
            public void onChanged(List<ServiceModel> serviceModels) {
                progressBar.setVisibility(View.GONE);
                mServicesAdapter.setServiceList(serviceModels);
            }
        });
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                // Every error hides the progress bar. NO_INTERNET shows the retry panel, whose
                // retry button shows the progress bar again and repeats getServiceApi. Other error
                // types show a toast, and types not listed only hide the bar.
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                        noInternet.setVisibility(View.VISIBLE);
                        noInternet.setOnRetryClickListener(new NoInternet.OnRetryClickListener() {
                            @Override
                            public void onClick() {
                                progressBar.setVisibility(View.VISIBLE);
                                mViewModel.getServiceApi();
                            }
                        });
                        break;

                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        break;

                    case ERROR_RESPONSE:
                        Toast.makeText(getContext(), errorModel.getMessage(), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });
    }

    private void initView(View view) {

        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        icArrowBack = view.findViewById(R.id.ic_arrow_back);
        RecyclerView rvServices = view.findViewById(R.id.rvServices);
        Button btnContinue = view.findViewById(R.id.btn_continue);

        // A span count of 1 lays the services out in a single column.
        rvServices.setLayoutManager(new GridLayoutManager(getContext(), 1));
        rvServices.setAdapter((mServicesAdapter = new ServicesAdapter()));

        icArrowBack.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.ic_arrow_back:
                // Goes to the sign-in screen through a global action rather than popping the back
                // stack.
                Navigation.findNavController(view).navigate(R.id.action_global_signInFragment);
                break;

            case R.id.btn_continue:
                if (selectedServices.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.select_one_service), Toast.LENGTH_SHORT).show();
                } else {
                    // Hands the ViewModel this fragment's list object.
                    mViewModel.setSelectedServices(selectedServices);
                    if (idFirstParentService == 2) {
                        Navigation.findNavController(view).navigate(R.id.action_global_signUpPersonalFragment, getArguments());
                    } else {
                        Navigation.findNavController(view).navigate(R.id.action_global_signUpPersonalFragment, getArguments());
                    }
                }
                break;
        }

    }

}
