/*
 * Lets the user change their password using three fields (current, new and confirmed password) and
 * a save button. changePassword validates the fields locally, then disables the button, shows the
 * progress bar and passes the old and new passwords to ProfileViewModel. observeChangePassword,
 * started in onActivityCreated once the ViewModel exists, handles the result. On success it shows
 * a toast and pops back; on an error it re-enables the form and shows a dialog for network or
 * server failures.
 */
package sa.ixroro.winchprovider.Ui.Profile.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Profile.ViewModel.ProfileViewModel;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {

    private ProfileViewModel mViewModel;
    /**
     * Root view from onCreateView; initView and the back navigation both rely on it.
     */
    View view;
    CustomProgressBar progressBar;
    EditText etCurrentPassword, etPassword, etConfirmPassword;
    Button btnSave;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.change_password_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());

        // Together with onCreateOptionsMenu clearing the menu, this removes any menu items while
        // this screen is shown.
        setHasOptionsMenu(true);
        initView();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so its state lasts only as long as this fragment instance.
        mViewModel = new ViewModelProvider(this).get(ProfileViewModel.class);

        // The observers need mViewModel, which is only set on the line above, so they are attached
        // here rather than in onCreateView.
        observeChangePassword();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    private void initView() {
        etCurrentPassword = view.findViewById(R.id.et_current_password);
        etPassword = view.findViewById(R.id.et_password);
        etConfirmPassword = view.findViewById(R.id.et_confirm_password);
        btnSave = view.findViewById(R.id.btn_save);
        progressBar = view.findViewById(R.id.bar);

        btnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save)
            changePassword();
    }

    private void changePassword() {
        String oldPassword = etCurrentPassword.getText().toString();
        String password = etPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();

        // Checks run in field order and return at the first failure, so only one field gets focus
        // and an error message at a time.
        if (InputValidatorHelper.isNullOrEmpty(oldPassword)) {
            etCurrentPassword.requestFocus();
            etCurrentPassword.setError(getString(R.string.valid_password));
            return;
        }

        if (InputValidatorHelper.isNullOrEmpty(password)) {
            etPassword.requestFocus();
            etPassword.setError(getString(R.string.valid_password));
            return;

        }

        if (InputValidatorHelper.isNullOrEmpty(confirmPassword)) {
            etConfirmPassword.requestFocus();
            etConfirmPassword.setError(getString(R.string.valid_password));
            return;

        }

        // Only the new and confirmed passwords must match; the current password is not compared
        // with them.
        if (!password.equals(confirmPassword)) {
            etConfirmPassword.requestFocus();
            etConfirmPassword.setError(getString(R.string.password_not_equal));
            return;

        }

        // Disabling the button blocks repeat submissions until the error observer enables it
        // again; on success the screen is popped instead.
        btnSave.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        mViewModel.changePassword(oldPassword, password);

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.change_password));
    }

    private void observeChangePassword() {
        // Any emission counts as success here, whatever its Boolean value.
        mViewModel.isChangePassword().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                Toast.makeText(getContext(), getString(R.string.change_password_done),
                        Toast.LENGTH_LONG).show();
                Navigation.findNavController(view).popBackStack();
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                btnSave.setEnabled(true);

                // Types not listed here, such as NO_ERROR, only restore the form and show no
                // dialog.
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong),
                                getString(R.string.no_internet));
                        break;
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong),
                                errorModel.getMessage());
                        break;
                }
            }
        });
    }
}
