/*
 * Signs a user in by phone number, with a country-code spinner, in one of two modes chosen by the
 * "isEmployee" argument. In owner mode SignInViewModel.login is called; success opens the
 * receive-code screen with the phone details, and failures show a dialog. In employee mode
 * MultiAccountsListViewModel.getTokenForUser is called. A returned token is stored and
 * StartActivity is relaunched, a user without a token goes to the sign-up done screen, and an
 * error response sends the user to owner sign-up in employee mode. checkEmployee runs in
 * onCreateView so the flag is set before onActivityCreated picks the view model and its observers.
 * On each resume the Firebase instance token is fetched and later sent with the request.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.content.Intent;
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

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.Country;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.MultiAccount.MultiAccountsListViewModel;
import sa.ixroro.winchprovider.Ui.Start.Activity.StartActivity;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.SignInViewModel;
import sa.ixroro.winchprovider.Utils.CountriesPhone;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Ui.CountrySpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class SignInFragment extends Fragment implements View.OnClickListener {

    private SignInViewModel mViewModel;
    private MultiAccountsListViewModel mViewModelEmp;
    private EditText etPhone, etPassword;
    private View view;
    private CustomProgressBar progressBar;
    /**
     * Firebase instance token filled in asynchronously by onResume; it stays null if login is
     * pressed before the first fetch succeeds.
     */
    private String newToken;
    /**
     * Dialing code of the selected spinner country; it starts as the first country's code.
     */
    private String countryCode;
    private Spinner spinner;
    private List<Country> countries = new ArrayList<>();
    private CountrySpinnerAdapter spinnerAdapter;
    /**
     * Normalized phone saved by login so the observers can put it in navigation bundles once the
     * response arrives.
     */
    String phone;
    /**
     * Decides which view model is created and which observers run; set only from the arguments.
     */
    boolean isEmployee = false;

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Returning the cached view keeps the typed phone, the spinner choice and the listeners
        // when the fragment comes back from the back stack.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.sign_in_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        initView(view);
        // Must run before onActivityCreated, which branches on isEmployee.
        checkEmployee();
        populateCountries();
        listenerCountrySpinner();
        MyApplication.clearUserType();
        return view;
    }

    private void checkEmployee() {
        Bundle bundle = getArguments();
        // A missing bundle or key leaves the default false, so the screen runs in owner mode.
        if (bundle != null && bundle.containsKey("isEmployee")) {
            isEmployee = bundle.getBoolean("isEmployee", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only one of the two view models is created; the other stays null, so login branches on
        // the same flag to avoid touching it.
        if (isEmployee) {
            mViewModelEmp = new ViewModelProvider(this).get(MultiAccountsListViewModel.class);
            observeLoginByEmployee();
        } else {
            mViewModel = new ViewModelProvider(this).get(SignInViewModel.class);
            observeLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is fetched again on every resume; the listener is bound to the activity, and a
        // failed fetch leaves the previous value in place.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                newToken = instanceIdResult.getToken();

            }
        });
    }

    private void initView(View root) {
        ImageView icArrowBack;
        Button btnSignIn;
        TextView tvTermsConditions;
        icArrowBack = root.findViewById(R.id.ic_arrow_back);
        etPhone = root.findViewById(R.id.et_phone);
        etPassword = root.findViewById(R.id.et_password);
        btnSignIn = root.findViewById(R.id.btn_sign_in);
        spinner = root.findViewById(R.id.country_spinner);
        progressBar = root.findViewById(R.id.bar);
        tvTermsConditions = root.findViewById(R.id.tv_terms_conditions);

        btnSignIn.setOnClickListener(this);
        tvTermsConditions.setOnClickListener(this);
        icArrowBack.setOnClickListener(this);
        Utils.setMaxPhoneDigit(etPhone);
    }

    private void login() {
        phone = etPhone.getText().toString();
        // A single leading zero is dropped before validation, e.g. "0501234567" becomes
        // "501234567".
        if (phone.startsWith("0")) {
            phone = phone.replaceFirst("0", "");
        }
        // On failure the field is focused and shows an error, and no request is sent.
        if (InputValidatorHelper.isNullOrEmpty(phone) || !InputValidatorHelper.isValidLocalPhone(phone)) {
            etPhone.requestFocus();
            etPhone.setError(getString(R.string.valid_phone));
        } else {
            // The progress bar stays visible until one of the observers hides it on a result or an
            // error.
            progressBar.setVisibility(View.VISIBLE);
            if (isEmployee) {
                mViewModelEmp.getTokenForUser(newToken, -1, countryCode, phone, "");
            } else {
                mViewModel.login(countryCode, phone, "", newToken);
            }
        }
    }

    private void populateCountries() {
        countries = CountriesPhone.getCountriesSigned();
        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        spinner.setAdapter(spinnerAdapter);
        // Default so a login works even if the user never touches the spinner; this requires
        // getCountriesSigned to return at least one country.
        countryCode = countries.get(0).code;
    }

    private void listenerCountrySpinner() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list given to the adapter, so it maps directly to
                // a country.
                Country country = countries.get(position);
                countryCode = country.code;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ic_arrow_back:
                // Back navigates forward to skipFragment instead of popping the stack.
                Navigation.findNavController(view).navigate(R.id.skipFragment);
                break;
            case R.id.btn_sign_in:
                login();
                break;
            case R.id.btn_sign_up:
                Navigation.findNavController(view).navigate(R.id.action_signInFragment_to_signUpFragment);
                break;
            case R.id.tv_terms_conditions:
                NavController navController = Navigation.findNavController(view);
                navController.navigate(R.id.action_global_termsFragment);
                break;
        }
    }

    private void observeLogin() {
        mViewModel.onLogin().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                progressBar.setVisibility(View.GONE);
                Bundle bundle = new Bundle();
                // fullPhone joins the country code and the normalized number with a space; phone
                // and cc are also passed separately for the code screen.
                bundle.putString("fullPhone", countryCode + " " + phone);
                bundle.putString("phone", phone);
                bundle.putString("cc", countryCode);
                // Marks the request as a login so the receive-code screen can tell it apart from
                // other sources.
                bundle.putString("where", "requestLogin");
                NavController navController = Navigation.findNavController(view);
                navController.navigate(R.id.action_signInFragment_to_receiveCodeFragment, bundle);
            }
        });
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                // Error types other than the four handled only hide the progress bar.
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

    private void observeLoginByEmployee() {
        mViewModelEmp.userData().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                progressBar.setVisibility(View.GONE);
                // A returned token means the employee is signed in: the user is saved and
                // StartActivity replaces this activity, so back does not return here.
                if (user.getToken() != null) {
                    SharedPreferenceManager.getInstance().storeUser(getContext(), user);
                    Intent intent = new Intent(getActivity(), StartActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    Bundle bundle = new Bundle();
                    // Without a token the done screen is shown with its step indicator hidden and
                    // the user's winch id inserted into its message.
                    bundle.putBoolean("hideIndicator", true);
                    bundle.putString("id", user.getWinchId());
                    bundle.putBoolean("isEmployee", true);
                    NavController navController = Navigation.findNavController(view);
                    navController.navigate(R.id.action_global_signUpDoneFragment, bundle);
                }
            }
        });
        mViewModelEmp.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        // In employee mode an error response or a false status is not shown to the
                        // user; it leads to owner sign-up with the entered phone.
                        goToSignUpByEmployee();
                        break;
                }
            }
        });
    }

    /**
     * Builds the same phone bundle as the owner login path and adds isEmployee so the owner
     * sign-up screen continues in employee mode.
     */
    private void goToSignUpByEmployee() {
        Bundle bundle = new Bundle();
        bundle.putString("fullPhone", countryCode + " " + phone);
        bundle.putString("phone", phone);
        bundle.putString("cc", countryCode);
        bundle.putString("where", "requestLogin");
        bundle.putBoolean("isEmployee", true);
        NavController navController = Navigation.findNavController(view);
        navController.navigate(R.id.action_global_signUpOwnerFragment, bundle);
    }
}
