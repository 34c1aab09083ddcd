/*
 * Shows a one-column list of roadside services parsed from the JSON "services" argument and keeps
 * a set of the service ids the user has toggled on. When Continue is pressed with at least one
 * service chosen, the selection goes to the activity-scoped SignUpPersonalViewModel and the
 * fragment navigates to personal sign-up, passing along its own arguments. The inflated view is
 * kept in a field, so returning through the back stack reuses it and the selection survives.
 * Inside onCreateView the services must be parsed before initView, which hands them to the
 * adapter. onServiceSelected must run after initView, because it needs the adapter that initView
 * creates.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.GsonWrapper;
import sa.ixroro.winchprovider.Model.ServiceModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.RoadsideServicesAdapter;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpPersonalViewModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class RoadsideChooseServiceFragment extends Fragment implements View.OnClickListener {
    /**
     * Obtained from the activity's ViewModelProvider, so any other fragment in the same activity
     * gets this same instance and can read the selected services.
     */
    private SignUpPersonalViewModel mViewModel;
    ImageView icArrowBack;
    Button btnContinue;
    CustomProgressBar progressBar;
    View view;
    NoInternet noInternet;
    RoadsideServicesAdapter mRoadsideServicesAdapter;
    List<ServiceModel> services;
    /**
     * Ids of the currently chosen services; an id is added only when absent, so the list never
     * holds duplicates.
     */
    List<Integer> selectedServices;

    public static RoadsideChooseServiceFragment newInstance() {
        return new RoadsideChooseServiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the view built on the first pass, which keeps the adapter, listeners and
        // selectedServices instead of parsing the arguments again.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.roadside_choose_service_fragment, container, false);
        String s = getArguments().getString("services");
        // The anonymous TypeToken subclass carries the generic type List<ServiceModel>, which a
        // plain class literal cannot express.
        services = GsonWrapper.fromJson(s, new TypeToken<List<ServiceModel>>() {
        }.getType());
        selectedServices = new ArrayList<>();
        initView(view);
        onServiceSelected();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = new ViewModelProvider(getActivity()).get(SignUpPersonalViewModel.class);
    }

    private void onServiceSelected() {
        mRoadsideServicesAdapter.setOnItemSelectedListener(new RoadsideServicesAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(boolean isActive, int id) {
                // Each callback toggles the id by its current membership: a first tap on id 3 adds
                // it and a second tap removes it.
                if (selectedServices.contains(id)) {
                    // The Integer cast selects remove(Object); without it remove(int) would treat
                    // 3 as an index and throw on a one-element list.
                    selectedServices.remove((Integer) id);
                } else {
                    selectedServices.add(id);
                }
            }
        });
    }

    private void initView(View root) {
        noInternet = root.findViewById(R.id.no_internet);
        progressBar = root.findViewById(R.id.bar);
        icArrowBack = root.findViewById(R.id.ic_arrow_back);
        btnContinue = root.findViewById(R.id.btn_continue);
        RecyclerView rvServices = root.findViewById(R.id.rvServices);
        // A span count of 1 lays the grid out as a single vertical column.
        rvServices.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRoadsideServicesAdapter = new RoadsideServicesAdapter();
        rvServices.setAdapter(mRoadsideServicesAdapter);
        icArrowBack.setOnClickListener(this);
        btnContinue.setOnClickListener(this);
        mRoadsideServicesAdapter.setServiceList(services);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_continue:
                // Continue is blocked with a toast until at least one service is selected.
                if (selectedServices.isEmpty()) {
                    Toast.makeText(getContext(), getString(R.string.at_least_one_service), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The selection is stored before navigating, so the next screen can read it from
                // the shared view model.
                mViewModel.setSelectedServices(selectedServices);
                NavController navController = Navigation.findNavController(view);
                // Forwards this fragment's own argument bundle, including the "services" JSON, to
                // the personal sign-up screen.
                navController.navigate(R.id.action_global_signUpPersonalFragment, getArguments());
                break;
            case R.id.ic_arrow_back:
                NavController navController1 = Navigation.findNavController(view);
                // Back returns to the previous destination on the navigation stack.
                navController1.popBackStack();
                break;
        }
    }
}
