/*
 * Shows a single-column list of refrigerator types for one service category, chosen by the
 * "service_type" argument, and lets the user tick entries and save them. The view model is scoped
 * to the activity, so the list is read from data another screen in the same activity has already
 * loaded; if nothing is loaded yet, it starts a fetch and navigates up. Saving shows progress,
 * disables the button and calls the view model. The isSaved observer then hides progress and pops
 * back, while the error observer re-enables the button and shows a toast. SERVICE_TYPE is static,
 * so it is shared by every instance of this fragment.
 */
package sa.ixroro.winchprovider.Ui.MyServices.Refrigerated;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;
import sa.ixroro.winchprovider.Widget.NoInternet;

public class RefrigeratedListFragment extends Fragment implements View.OnClickListener {
    View view ;
    private MyServicesRefrigeratorViewModel mViewModel;
    /**
     * Set from the arguments in onCreateView and compared with REFRIGERATED and FROZEN in onResume
     * and getData; any other value leaves both the toolbar title and the list unset.
     */
    public static String SERVICE_TYPE="";
    public static String REFRIGERATED ="refrigerated";
    public static String FROZEN ="frozen";
    RecyclerView rvTypeList;
    RefrigeratorTypesAdapter mRefrigeratorTypesAdapter;
    NoInternet noInternet;
    CustomProgressBar progressBar;
    TextView tvTitle ;
    Button btnSave;
    ScrollView scrollView;
    ImageView back;

    public static RefrigeratedListFragment newInstance() {
        return new RefrigeratedListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept in a field, so returning from the back stack reuses it, and
        // inflation, initView and the argument read run only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.refrigerated_list_fragment, container, false);
            setHasOptionsMenu(true);
            initView(view);
            SERVICE_TYPE=getArguments().getString("service_type");
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the activity or earlier fragments, so only this screen's menu
        // shows.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.refrigerated, menu);
        MenuItem menuItem = menu.findItem(R.id.action_term);
        // A custom action view takes the click itself, so onOptionsItemSelected is not called for
        // it unless it is invoked by hand as done here.
        menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
                // go to term page
                Navigation.findNavController(view).navigate(R.id.action_global_refrigeratorTermFragment);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The toolbar title follows the category, so a fragment opened for frozen shows the frozen
        // title.
        if(SERVICE_TYPE.equals(REFRIGERATED)){
            ((MainActivity) getActivity()).showBackButton(true,getString(R.string.refrigerated));
        }else if (SERVICE_TYPE.equals(FROZEN)){
            ((MainActivity) getActivity()).showBackButton(true,getString(R.string.frozen));
        }

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping to the activity rather than the fragment means the loaded services data and the
        // save results are shared with other fragments of the same activity.
        mViewModel = new ViewModelProvider(getActivity()).get(MyServicesRefrigeratorViewModel.class);
        getData();
        observe();
    }


    private void getData() {

        // getValue reads the current value without waiting for a load, so a null here means
        // nothing is cached; the screen then requests the data and leaves, because it has nothing
        // to show.
        if (mViewModel.myServicesRefrigerator().getValue() != null) {
           if(SERVICE_TYPE.equals(REFRIGERATED)){
               mRefrigeratorTypesAdapter.setTypesList(Objects.requireNonNull(mViewModel.myServicesRefrigerator().getValue()).getRefrigerated());
           }else if (SERVICE_TYPE.equals(FROZEN)){
               mRefrigeratorTypesAdapter.setTypesList(Objects.requireNonNull(mViewModel.myServicesRefrigerator().getValue()).getFrozen());
           }
       } else {
            mViewModel.getMyServicesRefrigerator();
            // Uses the view field, which is already set because onCreateView runs before
            // onActivityCreated.
            Navigation.findNavController(view).navigateUp();
        }

    }

    private void initView(View view){
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.bar);
        tvTitle = view.findViewById(R.id.tv_title);
        btnSave = view.findViewById(R.id.btn_done);
        scrollView = view.findViewById(R.id.scrollView);
        ImageView icTerm = view.findViewById(R.id.ic_term);



        rvTypeList = view.findViewById(R.id.rvTypeList);
        rvTypeList.setLayoutManager(new GridLayoutManager(getContext(), 1));
        mRefrigeratorTypesAdapter = new RefrigeratorTypesAdapter();
        rvTypeList.setAdapter(mRefrigeratorTypesAdapter);
        btnSave.setOnClickListener(this);
        icTerm.setOnClickListener(this);

    }



    private void observe() {

        // Any value posted to isSaved hides progress, confirms the save with a toast and pops
        // back; the Boolean itself is not checked.
        mViewModel.isSaved().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.refri_selected_done), Toast.LENGTH_SHORT).show();
                Navigation.findNavController(view).popBackStack();
            }
        });

        // Re-enabling the save button lets the user retry after a failure. Both no-internet types
        // show the generic message, server and status failures show the server's message, and any
        // other type only hides progress.
        mViewModel.onErrorGet().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);

                btnSave.setEnabled(true);
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(),getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                        break;
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Toast.makeText(getContext(),errorModel.getMessage(),Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btn_done:
                progressBar.setVisibility(View.VISIBLE);
                btnSave.setEnabled(false);
                // The button stays disabled until the isSaved or onErrorGet observer fires, which
                // blocks repeated saves while one is in flight.
                mViewModel.setMyServicesRefrigertor("data_changed");
                break;

            // Leads to the same terms screen as the menu action view.
            case R.id.ic_term:
                Navigation.findNavController(view).navigate(R.id.action_global_refrigeratorTermFragment);
                break;

        }
    }


}
