/*
 * Phone-number sign-in screen for winch owners. It runs in one of two modes, fixed when the view
 * is created: employee mode when a stored employee exists, owner mode otherwise. onCreateView runs
 * initView, checkEmployee and populateCountries, and onActivityCreated then creates only the view
 * model and observers for the chosen mode, so every later call must use the matching field.
 * onResume fetches the Firebase instance-id token into newToken, and login sends it together with
 * the spinner's country code and the typed phone. The results drive navigation: owners go on to
 * the code-entry screen, while employees are either stored and restarted into StartActivity or
 * sent to sign-up screens.
 */
package sa.ixroro.winchprovider.Owner.Start;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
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
import sa.ixroro.winchprovider.Utils.CountriesPhone;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Ui.CountrySpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class SignInOwnerFragment extends Fragment implements View.OnClickListener {

    private SignInOwnerViewModel mViewModel;
    private MultiAccountsListViewModel mViewModelEmp;
    private Spinner spinner;
    private CountrySpinnerAdapter spinnerAdapter;
    private EditText etPhone;
    private CustomProgressBar progressBar;
    /**
     * This is the same list instance that backs the spinner adapter, so a spinner position indexes
     * straight into it.
     */
    private List<Country> countries = new ArrayList<>();
    /**
     * countryCode starts as the first country's code, and newToken stays null until the Firebase
     * token request succeeds.
     */
    private String countryCode, newToken;

    /**
     * Set in login() before the request and read later by the result observers, so navigation
     * carries the number as it was sent, without its leading zero.
     */
    String phone;
    View view;
    boolean isEmployee = false;

    public static SignInOwnerFragment newInstance() {
        return new SignInOwnerFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sign_in_owner_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        initView(view);
        checkEmployee();
        populateCountries();
        listenerCountrySpinner();
        MyApplication.clearUserType();
        return view;
    }

    private void checkEmployee() {
        // The mode is chosen once per view, from whether shared preferences hold an employee.
        // isEmployee then picks the view model, the observers, the login request and the back
        // action.
        if (SharedPreferenceManager.getInstance().getEmployee(getContext()) != null)
            isEmployee = true;
        else
            isEmployee = false;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isEmployee) {
            // Scoped to this fragment, so each new fragment gets its own instance, which lives
            // only as long as that fragment.
            mViewModelEmp = new ViewModelProvider(this).get(MultiAccountsListViewModel.class);
            observeLoginByEmployee();
        } else {
            mViewModel = new ViewModelProvider(this).get(SignInOwnerViewModel.class);
            observeLogin();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is fetched again on every resume and arrives asynchronously, so a tap on
        // sign-in before it arrives sends a null newToken. The listener is tied to the activity,
        // so it is removed when the activity stops.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        newToken = instanceIdResult.getToken();
                    }
                });
    }

    private void initView(View view) {
        ImageView ivBack = view.findViewById(R.id.ic_arrow_back);
        etPhone = view.findViewById(R.id.et_phone);
        Button btnSignIn = view.findViewById(R.id.btn_sign_in);
        spinner = view.findViewById(R.id.country_spinner);
        progressBar = view.findViewById(R.id.bar);
        TextView tvForgetPassword = view.findViewById(R.id.tv_forget_password);
        TextView tvSignUp = view.findViewById(R.id.tv_sign_up);
        TextView tvWinchOwner = view.findViewById(R.id.tv_winch_owner);
        btnSignIn.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvWinchOwner.setOnClickListener(this);
        Utils.setMaxPhoneDigit(etPhone);
    }

    private void login() {
        phone = etPhone.getText().toString();
        // Only one leading zero is removed: "0123" becomes "123", while "00123" becomes "0123" and
        // is validated as it is.
        if (phone.startsWith("0")) {
            phone = phone.replaceFirst("0", "");
        }
        // Invalid input sends no request and shows the error on the phone field instead.
        if (!InputValidatorHelper.isNullOrEmpty(phone) && InputValidatorHelper.isValidLocalPhone(phone)) {
            progressBar.setVisibility(View.VISIBLE);
            if (isEmployee) {
                // The employee result arrives through observeLoginByEmployee; the owner call below
                // reports through observeLogin.
                mViewModelEmp.getTokenForUser(newToken, -1, countryCode, phone, "");
            } else
                mViewModel.login(countryCode, phone, "", newToken);

        } else {
            etPhone.requestFocus();
            etPhone.setError(getString(R.string.valid_phone));
        }
    }

    private void populateCountries() {
        countries = CountriesPhone.getCountriesSigned();
        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        spinner.setAdapter(spinnerAdapter);
        // Assumes the signed-countries list is not empty. The first entry is the default, so
        // sign-in works before the user touches the spinner.
        countryCode = countries.get(0).code;
    }

    private void listenerCountrySpinner() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
        int id = v.getId();
        switch (id) {
            case R.id.btn_sign_in:
                login();
                break;
            case R.id.ic_arrow_back:
                // On back, employees leave the whole activity, while owners are sent to the skip
                // screen instead of popping.
                if (isEmployee) {
                    if (getActivity() != null)
                        getActivity().finish();
                } else
                    Navigation.findNavController(view).navigate(R.id.skipFragment);
                break;
            case R.id.tv_terms_conditions:
                Navigation.findNavController(view).navigate(R.id.action_signInFragment_to_termsFragment);
                break;
        }
    }

    private void observeLogin() {
        // On success the returned User is not read. The observer opens code entry with the trimmed
        // phone, the code, and both joined by a space as fullPhone: for example code "CC" and
        // phone "123" give "CC 123".
        mViewModel.onLogin().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                progressBar.setVisibility(View.GONE);
                Bundle b = new Bundle();
                b.putString("fullPhone", countryCode + " " + phone);
                b.putString("phone", phone);
                b.putString("cc", countryCode);
                b.putString("where", "winchOwner");
                Navigation.findNavController(view).navigate(R.id.action_global_receiveCodeFragment, b);

            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {
                    // Invalid-token errors are dropped silently. The two no-internet types and the
                    // two server-rejection types each show a dialog, and the rejection dialog
                    // shows the server's own message.
                    case ERROR_INVALID_TOKEN:
                        break;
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
                // With a non-null token the user is stored and the app restarts from
                // StartActivity, finishing this activity. Without one, the sign-up-done screen
                // opens with the winch id and the indicator hidden.
                if (user.getToken() != null) {
                    SharedPreferenceManager.getInstance().storeUser(getContext(), user);
                    startActivity(new Intent(getActivity(), StartActivity.class));
                    getActivity().finish();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hideIndicator", true);
                    bundle.putString("id", user.getWinchId());
                    bundle.putBoolean("isEmployee", true);
                    Navigation.findNavController(view).navigate(R.id.action_global_signUpDoneFragment, bundle);
                }
            }
        });

        mViewModelEmp.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {
                    case ERROR_INVALID_TOKEN:
                        break;
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                    // Unlike owner mode, a server rejection shows no message here and opens owner
                    // sign-up prefilled with the entered number.
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        goToSignUpByEmployee();
                        break;
                }
            }
        });
    }

    /**
     * Builds the same phone bundle as the owner success path, but tagged where="requestLogin" and
     * flagged isEmployee.
     */
    private void goToSignUpByEmployee() {
        Bundle b = new Bundle();
        b.putString("fullPhone", countryCode + " " + phone);
        b.putString("phone", phone);
        b.putString("cc", countryCode);
        b.putString("where", "requestLogin");
        b.putBoolean("isEmployee", true);
        Navigation.findNavController(view).navigate(R.id.action_global_signUpOwnerFragment, b);
    }
}
