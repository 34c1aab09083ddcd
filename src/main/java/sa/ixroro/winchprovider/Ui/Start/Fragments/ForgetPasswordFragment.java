/*
 * Collects a country code and a local phone number, checks the number, and asks
 * ForgetPasswordViewModel to send a reset code. onCreateView builds the views and the country
 * spinner, and onActivityCreated creates the fragment-scoped model and attaches its observers. A
 * send-code event navigates to the code screen with the number in the arguments. An error
 * re-enables the send button and shows a dialog chosen by the error type. countryCode and phone
 * are fields shared by the click handler and the success observer, so the arguments carry the
 * values set by the last send click.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Model.Country;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.ForgetPasswordViewModel;
import sa.ixroro.winchprovider.Utils.CountriesPhone;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Ui.CountrySpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class ForgetPasswordFragment extends Fragment implements View.OnClickListener {

    private ForgetPasswordViewModel mViewModel;
    View view;
    ImageView icBack;
    EditText etPhone;
    CustomProgressBar progressBar;
    Button btnSend;

    private Spinner spinner;

    private CountrySpinnerAdapter spinnerAdapter;
    /**
     * The empty list is only a placeholder. populateCountries replaces it, and the spinner
     * callbacks index into whatever list it holds.
     */
    private List<Country> countries = new ArrayList<>();

    String countryCode;
    String phone;


    public static ForgetPasswordFragment newInstance() {
        return new ForgetPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.forget_password_fragment, container, false);
        //set up keyboard
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());

        initView();
        populateCountries();

        listenerCountrySpinner();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, unlike the sign-up dialogs' activity-wide model.
        mViewModel = new ViewModelProvider(this).get(ForgetPasswordViewModel.class);

        // Observers are attached here, after the view exists, so getViewLifecycleOwner is
        // available.
        observeForgetPassword();
    }

    private void initView() {
        icBack = view.findViewById(R.id.ic_arrow_back);
        etPhone = view.findViewById(R.id.et_phone);
        btnSend = view.findViewById(R.id.btn_send);
        progressBar = view.findViewById(R.id.bar);
        spinner = view.findViewById(R.id.country_spinner);

        icBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        // set max phone digit
        Utils.setMaxPhoneDigit(etPhone);

    }

//#region  spinner
    private void populateCountries() {

        countries = CountriesPhone.getCountriesSigned();

        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        spinner.setAdapter(spinnerAdapter);
        // This sets a default before the spinner reports any selection, so a send click always has
        // a code. The list must not be empty.
        countryCode = countries.get(0).code;

    }

    private void listenerCountrySpinner() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list given to the adapter, so the two lists must
                // stay the same.
                Country country = countries.get(position);
                countryCode = country.code;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }


//#endregion


    private void forgetPassword(String cc, String phone) {
        // An empty number and an invalid one both get the same field error, and no request is
        // made.
        if (!InputValidatorHelper.isNullOrEmpty(phone)) {
            if (InputValidatorHelper.isValidLocalPhone(phone)) {
                // The button stays disabled while the request runs. Only the error observer turns
                // it back on.
                btnSend.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.forgetPassword(cc, phone);

            } else {
                etPhone.requestFocus();
                etPhone.setError(getString(R.string.valid_phone));
            }
        } else {
            etPhone.requestFocus();
            etPhone.setError(getString(R.string.valid_phone));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_arrow_back:
                Navigation.findNavController(view).popBackStack();
                break;
            case R.id.btn_send:
                phone = etPhone.getText().toString();

                // replaceFirst removes only one zero, the leading one: "0123" becomes "123", and
                // "00123" becomes "0123". The stripped value is kept in the phone field for the
                // success observer.
                if (phone.startsWith("0")) {
                    phone = phone.replaceFirst("0", "");
                }
                forgetPassword(countryCode, phone);

                break;


        }
    }

    private void observeForgetPassword() {
        // The new screen opens on every emission, whatever the Boolean holds.
        mViewModel.sendCode().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

                // The number as it was sent, without its leading zero. fullPhone joins the code and
                // the number with one space.
                Bundle args = new Bundle();
                args.putString("fullPhone", countryCode + " " + phone);
                args.putString("phone", phone);
                args.putString("cc", countryCode);
                // A fixed tag naming this flow is passed under "where" next to the number.
                args.putString("where", "forgetPassword");
                Navigation.findNavController(view).navigate(R.id.action_forgetPasswordFragment_to_receiveCodeFragment, args);
            }
        });


        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {

                //stop progress bar after finish
                progressBar.setVisibility(View.GONE);
                btnSend.setEnabled(true);
                // Error types not listed here show no dialog, but the bar is still hidden and the
                // button re-enabled.
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                    case WEEK_INTERNET:
                        // All three network cases share one fixed message.
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                    case STATUS_FALSE:
                    case ERROR_RESPONSE:
                        // Server-side failures show the message carried by the ErrorModel, as it
                        // is.
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;
                }

            }
        });
    }
}
