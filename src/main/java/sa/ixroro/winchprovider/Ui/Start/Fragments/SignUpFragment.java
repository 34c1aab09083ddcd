/*
 * Collects a country code and phone number, checks the phone locally and asks SignUpViewModel to
 * register it. On success it moves to the code-entry screen and passes along the update token and
 * the phone details. Views, the country list and the spinner listener are set up in onCreateView.
 * The view model and its observers are attached later, in onActivityCreated, so register depends
 * on that call having run. The validated phone is kept in a field so the success observer can
 * build the navigation bundle from it.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.Country;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignUpViewModel;
import sa.ixroro.winchprovider.Utils.CountriesPhone;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Ui.CountrySpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class SignUpFragment extends Fragment implements View.OnClickListener {
    private SignUpViewModel mViewModel;
    private EditText etPassword, etConfirmPassword, etPhone;
    private Button btnSignUp;
    private Spinner spinner;
    View view;
    private CountrySpinnerAdapter spinnerAdapter;
    /**
     * Replaced in populateCountries by the list the spinner adapter is built from, so a spinner
     * position indexes straight into it.
     */
    private List<Country> countries = new ArrayList<>();
    /**
     * Holds the code of the selected country and is seeded from the first list entry, so a value
     * exists before any selection event arrives.
     */
    private String countryCode;
    private CustomProgressBar progressBar;
    /**
     * Last phone that passed validation, with one leading zero removed; read by the register
     * success observer when it builds the bundle.
     */
    String phone;


    public static SignUpFragment newInstance() {
        return new SignUpFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because onClick's parameter is also named view, so navigation there has
        // to go through this.view.
        view = inflater.inflate(R.layout.sign_up_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        initView(view);
        // Must run before listenerCountrySpinner, because the listener indexes into the list this
        // call installs.
        populateCountries();
        listenerCountrySpinner();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so each SignUpFragment instance gets its own view model.
        mViewModel = new ViewModelProvider(this).get(SignUpViewModel.class);
        observeRegister();

    }

    private void initView(View view) {
        ImageView icArrowBack = view.findViewById(R.id.ic_arrow_back);
        TextView tvTermsConditions = view.findViewById(R.id.tv_terms_conditions);
        etPassword = view.findViewById(R.id.et_password);
        etConfirmPassword = view.findViewById(R.id.et_confirm_password);
        etPhone = view.findViewById(R.id.et_phone);
        btnSignUp = view.findViewById(R.id.btn_sign_up);
        spinner = view.findViewById(R.id.country_spinner);
        progressBar = view.findViewById(R.id.bar);

        icArrowBack.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        tvTermsConditions.setOnClickListener(this);
        Utils.setMaxPhoneDigit(etPhone);
    }

    //fill country spinner
    private void populateCountries() {
        countries = CountriesPhone.getCountriesSigned();
        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        spinner.setAdapter(spinnerAdapter);
        // Requires a non-empty list; an empty one would throw IndexOutOfBoundsException here.
        countryCode = countries.get(0).code;
    }

    private void listenerCountrySpinner() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The position is valid for countries because the adapter was built from this same
                // list.
                Country country = countries.get(position);
                countryCode = country.code;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_arrow_back:
                // Uses the field rather than the clicked view, which the parameter shadows.
                Navigation.findNavController(this.view).popBackStack();
                break;
            case R.id.tv_terms_conditions:
                Navigation.findNavController(this.view).navigate(R.id.action_global_termsFragment);
                break;
            case R.id.btn_sign_up:
                String phone = etPhone.getText().toString();
                String password = etPassword.getText().toString();
                String confirmPassword = etConfirmPassword.getText().toString();
                //if user add 0 when enter phone
                if (phone.startsWith("0"))
                    phone = phone.replaceFirst("0", "");
                register(countryCode, phone, password, confirmPassword);
                break;
        }
    }


    private void register(String countryCode, String phone, String password, String confirmPassword) {
        // On an empty or invalid phone the field gets focus and an error, no request is sent and
        // the button stays enabled.
        if (InputValidatorHelper.isNullOrEmpty(phone) || !InputValidatorHelper.isValidLocalPhone(phone)) {
            etPhone.requestFocus();
            etPhone.setError(getString(R.string.valid_phone));
            return;
        }
        this.phone = phone;
        // Disabled to block duplicate requests while one is pending; only the error observer turns
        // it back on.
        btnSignUp.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        mViewModel.register(countryCode, phone,"");
    }

    private void observeRegister() {
        // Bound to the view lifecycle, so no callback runs after the view is destroyed.
        mViewModel.onRegister().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                Bundle bundle = new Bundle();
                bundle.putString("updateToken",user.getUpdateToken());
                // Joins the code and the number with a single space, e.g. code plus 501234567
                // gives "<code> 501234567".
                bundle.putString("fullPhone",countryCode+" "+phone);
                bundle.putString("phone",phone);
                bundle.putString("cc",countryCode);
                bundle.putString("where","signUp");
                // The button is not re-enabled on success, because the screen is left behind.
                Navigation.findNavController(view).navigate(R.id.action_signUpFragment_to_receiveCodeFragment,bundle);

            }
        });
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                // Reset before the switch, so error types without a case still restore the button
                // and hide the progress bar, only without a dialog.
                btnSignUp.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {

                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;
                }
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
