/*
 * Runs the last step of a password reset: it validates two password fields, then sends the new
 * password, a Firebase instance token and the request fields passed in under "map" to
 * NewPasswordViewModel. The token is fetched in the background when the view is built and lands in
 * a field that the submit reads later. After the ViewModel replies, the success observer picks the
 * next screen from the returned User, and the error observer turns the screen back on and shows a
 * dialog. Back presses are swallowed for as long as the view is started.
 */
package sa.ixroro.winchprovider.Ui.Start.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Start.ViewModel.NewPasswordViewModel;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class NewPasswordFragment extends Fragment implements View.OnClickListener {

    private NewPasswordViewModel mViewModel;
    View view;

    EditText etPassword, etConfirmPassword;
    Button btnContinue;
    CustomProgressBar progressBar;
    OnBackPressedCallback callback;

    /**
     * Request fields handed over by the previous screen; they are passed unchanged to
     * resetPassword together with the new password and the token.
     */
    HashMap<String , String> map;

    public static NewPasswordFragment newInstance() {
        return new NewPasswordFragment();
    }

    /**
     * Starts as a single space and is replaced only when the instance id lookup succeeds, so a
     * submit made before that sends the initial value.
     */
    String newToken  = " ";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.new_password_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        
        // The arguments must be present and hold a serializable HashMap under "map", or this line
        // throws; the cast is unchecked.
        map = (HashMap<String, String>) getArguments().getSerializable("map");
        
        initView();
        // The lookup is asynchronous, and binding the listener to the activity means it is dropped
        // when that activity stops.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String newToken = instanceIdResult.getToken();
                        NewPasswordFragment.this.newToken = newToken ;

                    }
                });
        return  view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observers are registered here because onActivityCreated runs after onCreateView, so
        // getViewLifecycleOwner already has a view to bind to.
        mViewModel = new ViewModelProvider(this).get(NewPasswordViewModel.class);
        observeRestPassword();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each onStart builds a new callback, so any earlier one is removed first to keep
        // callbacks from stacking up after repeated starts.
        if (callback != null) {
            callback.remove();
        }
        callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                // Back navigation is swallowed on this screen.
            }
        };

        // The view is the lifecycle owner, so the callback is active only while this screen is
        // started.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);

    }

    private void initView() {
        etPassword = view.findViewById(R.id.et_password);
        etConfirmPassword = view.findViewById(R.id.et_confirm_password);
        btnContinue = view.findViewById(R.id.btn_continue);
        progressBar = view.findViewById(R.id.bar);
        btnContinue.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_continue: {
                newPassword(etPassword.getText().toString(), etConfirmPassword.getText().toString());
                break;
            }

        }
    }

    /**
     * The checks run in order and only the first failure gets an error: empty password, then empty
     * confirmation, then a mismatch.
     */
    private void newPassword(String password, String confirmPassword) {
        if (InputValidatorHelper.isNullOrEmpty(password)) {
            etPassword.requestFocus();
            etPassword.setError(getString(R.string.valid_password));
        } else if (InputValidatorHelper.isNullOrEmpty(confirmPassword)) {
            etConfirmPassword.requestFocus();
            etConfirmPassword.setError(getString(R.string.valid_password));

        } else if (!password.equals(confirmPassword)) {
            etConfirmPassword.requestFocus();
            etConfirmPassword.setError(getString(R.string.password_not_equal));

        } else {
            // Disabling the button blocks duplicate submits; only the error observer turns it back
            // on and hides the progress bar.
            btnContinue.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            mViewModel.resetPassword(map,password , newToken);

        }
    }

    private void observeRestPassword() {

        mViewModel.onSuccess().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                // The phone fields are forwarded on every success path so the next screen receives
                // them whichever branch is taken.
                Bundle bundle = new Bundle();
                bundle.putString("fullPhone", user.getFullMobile());
                bundle.putString("phone", user.getMobile());
                bundle.putString("cc", user.getCc());
                // A null token sends the user back into the sign-up steps: missing driver or
                // nationality code goes first, then a missing vehicle or plate, and otherwise the
                // done screen with the winch id.
                if (user.getToken() == null) {
                    bundle.putString("updateToken", user.getUpdateToken());

                    if (user.getDriver() == null || user.getDriver().getNationality().getCode() == null) {
                        Navigation.findNavController(view).navigate(R.id.action_newPasswordFragment_to_chooseServiceFragment, bundle);
                    } else if (user.getVehicle() == null || user.getVehicle().getPlateNumber() == null) {
                        Navigation.findNavController(view).navigate(R.id.action_newPasswordFragment_to_signUpCarFragment, bundle);

                    } else if (user.getVehicle() != null) {
                        bundle.putString("id", user.getWinchId());
                        Navigation.findNavController(view).navigate(R.id.action_newPasswordFragment_to_signUpDoneFragment, bundle);
                    }
                } else {
                    // With a token, the user is stored before the main activity opens, and the
                    // current activity is finished so the start screens close.
                    SharedPreferenceManager.getInstance().storeUser(getContext(), user);
                    Navigation.findNavController(view).navigate(R.id.action_global_mainActivity, bundle);
                    getActivity().finish();
                }

            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                btnContinue.setEnabled(true);

                // Error types not listed here only restore the button and progress bar and show no
                // dialog.
                switch (errorModel.getType()) {
                    case STATUS_FALSE:
                    case ERROR_RESPONSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;

                    case WEEK_INTERNET:
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                }
            }
        });
    }

}
