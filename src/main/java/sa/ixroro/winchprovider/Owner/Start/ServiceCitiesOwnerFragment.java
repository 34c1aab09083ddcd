/*
 * Lets the owner pick service cities from a searchable country-and-city list and hands the
 * selection back to the screen that opened it. The "where" argument chooses the mode:
 * "editProfile" uses the activity-scoped EditProfileOwnerViewModel, and anything else uses the
 * activity-scoped SignUpOwnerViewModel together with MultiAccountsListViewModel. onCreateView must
 * run initView before onItemClick and makeSearch, because both use the adapter and search box that
 * initView creates. onActivityCreated then attaches the observers that fill the adapter. On Done
 * the adapter's selected cities are written to that mode's view models, and the fragment pops
 * itself off the back stack.
 */
package sa.ixroro.winchprovider.Owner.Start;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.CountryWithCity;
import sa.ixroro.winchprovider.Owner.Main.EditProfileOwnerViewModel;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.MultiAccount.MultiAccountsListViewModel;
import sa.ixroro.winchprovider.Ui.TransportRoute.CountryCityAdapter;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class ServiceCitiesOwnerFragment extends Fragment implements View.OnClickListener{

    private SignUpOwnerViewModel mViewModel;
    private EditProfileOwnerViewModel mViewModelProfile;

    RecyclerView rvCities;
    CountryCityAdapter mCityAdapter;
    Button btnDone;
    EditText  etSearch;
    ImageView icClearText;
    CustomProgressBar progressBar;
    String where;
    RelativeLayout llTitle;
    ImageView back;
    TextView tvTittle;
    /**
     * True only when the "where" argument equals "editProfile"; onActivityCreated and onClick read
     * it to choose which view models to use.
     */
    boolean isEditProfile;
    private MultiAccountsListViewModel mViewModelEmp;

    View view;
    public static ServiceCitiesOwnerFragment newInstance() {
        return new ServiceCitiesOwnerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because initView runs again from the observers and looks every view up
        // again from this root.
        view = inflater.inflate(R.layout.service_cities_owner_fragment, container, false);
        // Needed for onCreateOptionsMenu to be called, where the menu is cleared so the host's
        // items don't show on this screen.
        setHasOptionsMenu(true);
        initView();
        checkWhere();
        onItemClick();
        // The bar stays visible until an observer receives either the city list or an error.
        progressBar.setVisibility(View.VISIBLE);
        makeSearch();
        return view;
    }

    private void checkWhere() {
        // With arguments but no "where" key, where becomes "default"; with no arguments it stays
        // null. In both cases isEditProfile keeps its false default, so the sign-up mode is used.
        if (getArguments() != null) {
            where = getArguments().getString("where", "default");
        }
        if (where != null) {
            if (where.equals("editProfile")){
                isEditProfile = true;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both branches scope their view models to the activity, so they outlive this fragment and
        // still hold the selection written on Done after the fragment is popped.
        if (isEditProfile) {
            mViewModelProfile = new ViewModelProvider(getActivity()).get(EditProfileOwnerViewModel.class);
            observeCitiesProfile();
            // The profile path requests the list again every time the fragment is created.
            mViewModelProfile.getCountriesCities();
        } else {
            mViewModel = new ViewModelProvider(getActivity()).get(SignUpOwnerViewModel.class);
            mViewModelEmp = new ViewModelProvider(getActivity()).get(MultiAccountsListViewModel.class);
            observeCities();
            // The sign-up path fetches only when no list is cached yet, so returning to this
            // screen reuses the earlier list and sends no new request.
            if (mViewModel.getCities().getValue() == null)
                mViewModel.getCountriesCities();
        }
    }

    private void makeSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text. Each edit re-filters the adapter
                // with the whole current text, including an empty string after the last character
                // is deleted.
                if (s.toString().length() > 0) {
                    icClearText.setVisibility(View.VISIBLE);
                } else {
                    icClearText.setVisibility(View.GONE);
                }
                mCityAdapter.filter(s.toString());
            }
        });
    }

    private void observeCities() {

        mViewModel.getCities().observe(getViewLifecycleOwner(), new Observer<List<CountryWithCity>>() {
            @Override
            public void onChanged(List<CountryWithCity> countries) {
                progressBar.setVisibility(View.GONE);
                // Each delivery re-runs initView, which builds a new adapter and re-binds every
                // view and click listener. The search watcher reads mCityAdapter at call time, so
                // it filters the new adapter; the text already typed is applied to it here. The
                // listener set in onItemClick stays on the replaced adapter.
                initView();
                mCityAdapter.setCountryWithCity(countries);
                mCityAdapter.filter(etSearch.getText().toString());
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                // ERROR_INVALID_TOKEN is ignored here, and any type not listed only hides the
                // progress bar.
                switch (errorModel.getType()) {
                    case ERROR_INVALID_TOKEN:
                        break;
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        break;
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Toast.makeText(getContext(), errorModel.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    private void observeCitiesProfile() {

        // Same flow as observeCities, but on the profile view model, which onActivityCreated
        // always asks for a fresh list.
        mViewModelProfile.getCities().observe(getViewLifecycleOwner(), new Observer<List<CountryWithCity>>() {
            @Override
            public void onChanged(List<CountryWithCity> countries) {
                progressBar.setVisibility(View.GONE);
                // A new adapter for each list: the adapter appends every list to its backup.
                initView();
                mCityAdapter.setCountryWithCity(countries);
                mCityAdapter.filter(etSearch.getText().toString());
            }
        });

        mViewModelProfile.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                // Error handling matches the sign-up observer case for case.
                switch (errorModel.getType()) {
                    case ERROR_INVALID_TOKEN:
                        break;
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        break;
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Toast.makeText(getContext(), errorModel.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    private void onItemClick() {
        mCityAdapter.setOnItemClickListener(new CountryCityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CountryWithCity country) {

            }

        });
    }

    /**
     * Looks up every view from the saved root and installs a new, empty adapter on the list each
     * time it runs. The observers call it again on every list delivery, which also registers this
     * fragment again as click listener on Done, clear and back.
     */
    private void initView() {
        btnDone = view.findViewById(R.id.btn_done);
        rvCities = view.findViewById(R.id.rv_country_cities);
        rvCities.setLayoutManager(new LinearLayoutManager(getContext()));
        mCityAdapter = new CountryCityAdapter();
        etSearch = view.findViewById(R.id.et_search);
        icClearText = view.findViewById(R.id.ic_clear_text);
        rvCities.setAdapter(mCityAdapter);
        progressBar = view.findViewById(R.id.bar);
        llTitle = view.findViewById(R.id.ll_title);
        back = view.findViewById(R.id.ic_arrow_back);
        tvTittle = view.findViewById(R.id.tv_title);
        btnDone.setOnClickListener(this);
        icClearText.setOnClickListener(this);
        back.setOnClickListener(this);
        // Outside MainActivity the fragment shows its own title row. Inside it, onResume has
        // MainActivity's bar show the title and back button instead.
        if (!( getActivity() instanceof MainActivity)) {
            String title = getString(R.string.select_service_cities);
            tvTittle.setText(title);
            llTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if ( getActivity() instanceof MainActivity)
            ((MainActivity)getActivity()).showBackButton(true, getString(R.string.select_service_cities));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                // The bar is shown, but popBackStack runs as soon as these calls return, so the
                // fragment does not stay to report any result.
                progressBar.setVisibility(View.VISIBLE);
                if (isEditProfile) {
                    mViewModelProfile.setCitiesService(mCityAdapter.getAllSelectedCities());
                } else {
                    // In sign-up mode the same selection goes to both the sign-up view model and
                    // the multi-account view model.
                    mViewModel.setCitiesService(mCityAdapter.getAllSelectedCities());
                    mViewModelEmp.setCitiesService(mCityAdapter.getAllSelectedCities());
                }
                Navigation.findNavController(view).popBackStack();
                break;

            case R.id.ic_clear_text:
                icClearText.setVisibility(View.GONE);
                // Setting empty text fires afterTextChanged, which hides the icon again and
                // re-filters the adapter with no query.
                etSearch.setText("");
                break;

            case R.id.ic_arrow_back:
                // popBackStack returns false when no destination was popped; in that case the
                // owner sign-up screen is opened instead.
                if (!Navigation.findNavController(view).popBackStack()) {
                    Navigation.findNavController(view).navigate(R.id.signUpOwnerFragment);
                }
                break;
        }
    }
}
