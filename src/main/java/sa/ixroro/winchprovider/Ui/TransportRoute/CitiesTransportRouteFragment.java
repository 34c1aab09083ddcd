/*
 * Shows a searchable list of countries with checkable cities and saves the checked ones as
 * transport routes for the mode given by the "where" argument. onCreateView binds the views and
 * wires the search box, then onActivityCreated gets the activity-scoped TransportRoutesViewModel,
 * registers observers and asks it to load either the between-cities list or the outside-KSA list.
 * Each list delivery hides the progress bar and hands the countries to a CountryCityAdapter, and
 * the done button sends that adapter's selected cities back through the view model. A save result
 * shows a toast and pops the back stack, while an error shows a toast and only hides the progress
 * bar.
 */
package sa.ixroro.winchprovider.Ui.TransportRoute;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.CountryWithCity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class CitiesTransportRouteFragment extends Fragment implements View.OnClickListener {
    CountryCityAdapter mCityAdapter;
    private TransportRoutesViewModel mViewModel;
    /**
     * Mode read from the arguments; only "between" and "outside" choose a title and a data source,
     * so any other value leaves the list empty and the progress bar showing.
     */
    String where;
    CustomProgressBar progressBar;
    Button btnDone;
    RecyclerView rvCities;
    EditText etSearch;
    ImageView icClearText;
    /**
     * Root view inflated in onCreateView; initView and the save observer's navigation both look
     * things up from it, so it must be set before either runs.
     */
    View view;

    public static CitiesTransportRouteFragment newInstance() {
        return new CitiesTransportRouteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cities_transport_route_fragment, container, false);

        setHasOptionsMenu(true);
        where = getArguments().getString("where");
        initView();
        onItemClick();
        progressBar.setVisibility(View.VISIBLE);
        makeSearch();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item added by the activity or other fragments, so this screen shows an
        // empty options menu.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the toolbar title and back button for the mode; the host activity must be
        // MainActivity for the cast to work.
        if (where.equals("between"))
            ((MainActivity) getActivity()).showBackButton(true, getString(R.string.between_cities));
        else if (where.equals("outside"))
            ((MainActivity) getActivity()).showBackButton(true, getString(R.string.outside_ksa));
    }


    private void makeSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    icClearText.setVisibility(View.VISIBLE);
                } else {
                    icClearText.setVisibility(View.GONE);
                }
                // Runs on every edit, including the empty text set by the clear icon, which passes
                // an empty string to filter and so restores the full list.
                mCityAdapter.filter(s.toString());
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the view model and its live data are shared with other
        // fragments of the same activity, while the observers below are tied to this fragment's
        // view lifecycle.
        mViewModel = new ViewModelProvider(getActivity()).get(TransportRoutesViewModel.class);
        observeTransportRoute();
        if (where.equals("between")) {
            observeCities();
            mViewModel.citiesBetween();
        } else if (where.equals("outside")) {
            observeCitiesOutKSA();
            mViewModel.citiesOuterKsa();
        }

    }


    private void observeCities() {
        mViewModel.getCities().observe(getViewLifecycleOwner(), new Observer<List<CountryWithCity>>() {
            @Override
            public void onChanged(List<CountryWithCity> cities) {
                progressBar.setVisibility(View.GONE);
                // Rebuilds the views and a new CountryCityAdapter before each delivery; the search
                // watcher and onClick read the mCityAdapter field when they run, so they use the
                // newest adapter.
                initView();
                mCityAdapter.setCountryWithCity(cities);
            }
        });
    }

    private void observeCitiesOutKSA() {
        mViewModel.getCitiesOutKSA().observe(getViewLifecycleOwner(), new Observer<List<CountryWithCity>>() {
            @Override
            public void onChanged(List<CountryWithCity> cities) {
                progressBar.setVisibility(View.GONE);
                initView();
                mCityAdapter.setCountryWithCity(cities);
            }
        });
    }


    private void onItemClick() {
        mCityAdapter.setOnItemClickListener(new CountryCityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CountryWithCity city) {
            }
        });
    }


    /**
     * Looks up the views from the root view, gives the list a vertical layout and a new adapter,
     * and sends done and clear-icon clicks to onClick.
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
        btnDone.setOnClickListener(this);
        icClearText.setOnClickListener(this);
    }

    private void observeTransportRoute() {
        // Any value posted by saved(), true or false, is handled the same way: the bar hides, a
        // toast shows and the screen pops back.
        mViewModel.saved().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.transport_selected_done), Toast.LENGTH_SHORT).show();
                Navigation.findNavController(view).popBackStack();
            }
        });
        mViewModel.onErrorGet().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                // Error types not listed here only hide the progress bar, with no toast.
                switch (errorModel.getType()) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_clear_text:
                icClearText.setVisibility(View.GONE);
                // Setting empty text triggers afterTextChanged, which also resets the adapter's
                // filter.
                etSearch.setText("");
                break;
            case R.id.btn_done:
                progressBar.setVisibility(View.VISIBLE);
                // Only countries in the adapter's shown list are scanned, so under an active
                // search, selections in hidden countries are not sent; the bar stays until the
                // save or error observer hides it.
                mViewModel.setTransportRoutes(where, mCityAdapter.getAllSelectedCities());
                break;

        }
    }
}
