/*
 * Lets the user search a country/city list, pick cities and hand that selection back through the
 * activity-scoped FurnitureOrdersViewModel. onCreateView inflates the layout, wires the views and
 * the search watcher, and shows the spinner. onActivityCreated then attaches to the shared view
 * model, observes its city list and error events, and requests data only when no list is cached.
 * Each city emission rebuilds the adapter, reattaches its click listener, reapplies the current
 * search text and hides the spinner. Done stores the adapter's selected cities in the view model
 * and pops this screen off the back stack.
 */
package sa.ixroro.winchprovider.Ui.Furniture;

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
import sa.ixroro.winchprovider.Ui.TransportRoute.CountryCityAdapter;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class FilterCityFragment extends Fragment implements View.OnClickListener {

    /**
     * Scoped to the activity rather than this fragment, so the loaded cities and the chosen filter
     * outlive this screen and are seen by other fragments of the same activity.
     */
    private FurnitureOrdersViewModel mViewModel;

    Button btnDone;
    CountryCityAdapter mCityAdapter;
    RecyclerView rvCities;
    RelativeLayout llTitle;
    ImageView back;
    TextView tvTittle;
    EditText etSearch;
    ImageView icClearText;
    CustomProgressBar progressBar;
    /**
     * Root view kept so initView can look up children again on each data update, and so onClick
     * can reach the NavController through this.view because its parameter shadows this name.
     */
    View view;

    public static FilterCityFragment newInstance() {
        return new FilterCityFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.filter_city_fragment, container, false);
        // Without this call onCreateOptionsMenu below is never invoked for this fragment.
        setHasOptionsMenu(true);
        initView();
        onItemClick();
        // Stays visible until the city observer or the error observer hides it.
        progressBar.setVisibility(View.VISIBLE);
        makeSearch();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes any items the activity or other fragments added, so this screen shows
        // an empty menu.
        menu.clear();
    }

    private void makeSearch() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while there is text; emptying the field, including via
                // the clear icon, hides it again.
                if (editable.toString().length() > 0) {
                    icClearText.setVisibility(View.VISIBLE);
                } else {
                    icClearText.setVisibility(View.GONE);
                }
                // Runs on every edit, so clearing the field passes an empty string and the adapter
                // filters on "".
                mCityAdapter.filter(editable.toString());
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity() is the owner, which is why this happens here, once the fragment is
        // attached to its activity.
        mViewModel = new ViewModelProvider(getActivity()).get(FurnitureOrdersViewModel.class);
        observeCities();
        // Observing a LiveData that already holds a list replays it at once, so returning to this
        // screen shows the cached cities without a new request.
        if (mViewModel.getCities().getValue() == null) //don't make refresh if we have data
            mViewModel.getCountriesCities();

    }

    private void observeCities() {
        mViewModel.getCities().observe(getViewLifecycleOwner(), new Observer<List<CountryWithCity>>() {
            @Override
            public void onChanged(List<CountryWithCity> countries) {
                progressBar.setVisibility(View.GONE);
                // initView builds a fresh CountryCityAdapter and sets it on the RecyclerView, so
                // the next lines must set the data, reattach the click listener and reapply the
                // typed search text, or the new list would appear unfiltered.
                initView();
                mCityAdapter.setCountryWithCity(countries);
                onItemClick();
                mCityAdapter.filter(etSearch.getText().toString());
            }
        });
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel model) {
                progressBar.setVisibility(View.GONE);
                // Error types not listed here only hide the spinner, with no message.
                switch (model.getType()) {
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Toast.makeText(getContext(), model.getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        });
    }

    private void onItemClick() {
        mCityAdapter.setOnItemClickListener(new CountryCityAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CountryWithCity countryWithCity) {
            }
        });
    }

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
        // Outside MainActivity the layout's own title bar is shown with the title; inside
        // MainActivity, onResume puts the same title in the activity's toolbar instead.
        if (!(getActivity() instanceof MainActivity)) {

            String title = getString(R.string.unloading_cities);
            tvTittle.setText(title);
            llTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showBackButton(true, getString(R.string.unloading_cities));
        }
    }

    @Override
    public void onClick(View view) {
        // view here is the clicked view, not the root field, which is reached as this.view.
        switch (view.getId()) {
            case R.id.btn_done:
                progressBar.setVisibility(View.VISIBLE);
                // Reads the selection from whichever adapter is current, that is the one built by
                // the latest city emission.
                mViewModel.setCitiesFromFilter(mCityAdapter.getAllSelectedCities());
                Navigation.findNavController(this.view).popBackStack();
                break;
            case R.id.ic_clear_text:
                icClearText.setVisibility(View.GONE);
                etSearch.setText("");
                break;
            case R.id.ic_arrow_back:
                // popBackStack returns false when there is nothing to pop, and the code then
                // navigates to the multi-order list instead.
                if (!Navigation.findNavController(this.view).popBackStack()) {
                    Navigation.findNavController(this.view).navigate(R.id.multiOrderListFragment);
                }
                break;
        }
    }
}
