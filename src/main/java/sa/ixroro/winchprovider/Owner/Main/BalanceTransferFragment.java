/*
 * Screen for sending wallet balance to another user by phone number. It shows the stored user's
 * balance, coloured by sign, and lets the user pick a country code and enter a phone number and an
 * amount. Submitting validates the inputs and opens a confirm dialog. Only confirming calls the
 * view model, with the phone text that the dialog showed. The view model's success and error
 * events then either open a done dialog that leaves the screen, or re-enable the form and report
 * the error. One dialog field is shared by the confirm and done dialogs.
 */
package sa.ixroro.winchprovider.Owner.Main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;

import java.util.ArrayList;
import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.Country;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.CountriesPhone;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Ui.CountrySpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

/**
 * The fragment is its own click listener, and only the submit button is handled in onClick.
 */
public class BalanceTransferFragment extends Fragment implements View.OnClickListener {

    TextView tvWalletValue, tvCurrency;
    Button btnSubmit;
    EditText etPhone, etAmount;
    CustomProgressBar progressBar;
    AlertDialog mDialog;
    private BalanceTransferViewModel mViewModel;
    View view;
    String countryCode;
    private Spinner spinner;
    private CountrySpinnerAdapter spinnerAdapter;
    /**
     * Starts as an empty list so initView can build an adapter before populateCountries replaces
     * both the list and the adapter.
     */
    private List<Country> countries = new ArrayList<>();

    public static BalanceTransferFragment newInstance() {
        return new BalanceTransferFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.balance_transfer_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        setHasOptionsMenu(true);
        // Order matters here: initView finds the spinner, populateCountries needs that spinner and
        // fills the list, and the selection listener reads that same list.
        initView();
        populateCountries();
        listenerCountrySpinner();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment. observeTransfer is called after it because
        // both observers read mViewModel.
        mViewModel = new ViewModelProvider(this).get(BalanceTransferViewModel.class);
        observeTransfer();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops any items already in the menu. Only the "owners" user type gets the owner home
        // action; other types end up with no menu items.
        menu.clear();
        if (MyApplication.UserType().equals("owners")) {
            getActivity().getMenuInflater().inflate(R.menu.owner_home, menu);
            final MenuItem menuItem = menu.findItem(R.id.action_owner_home);
            View actionView = menuItem.getActionView();
            // The item uses a custom action view, which does not route clicks to the menu. So this
            // listener forwards the click to onOptionsItemSelected itself and then navigates to
            // the owner home screen.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                    Navigation.findNavController(view).navigate(R.id.action_global_homeOwnerFragment);
                }
            });
        }
    }

    private void initView() {
        tvWalletValue = view.findViewById(R.id.tv_wallet_value);
        tvCurrency = view.findViewById(R.id.tv_currency);
        etPhone = view.findViewById(R.id.et_phone);
        etAmount = view.findViewById(R.id.et_amount);
        btnSubmit = view.findViewById(R.id.btn_submit);
        progressBar = view.findViewById(R.id.bar);
        spinner = view.findViewById(R.id.country_spinner);
        // This adapter wraps the initial empty list and is replaced in populateCountries.
        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        spinner.setAdapter(spinnerAdapter);
        User user = SharedPreferenceManager.getInstance().getUser(getContext());
        // The balance is turned into text and parsed back to a double to choose a colour: 12.5
        // gives green, -3 gives red, and exactly 0 gives black. The amount and its currency label
        // always get the same colour.
        String balance = String.valueOf(user.getCurrentBalance());
        tvWalletValue.setText(Utils.prettyDouble(user.getCurrentBalance()));
        if (Double.valueOf(balance) > 0) {
            tvWalletValue.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            tvCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.green));

        } else if (Double.valueOf(balance) < 0) {
            tvWalletValue.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            tvCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.red));

        } else {
            tvWalletValue.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            tvCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }

        btnSubmit.setOnClickListener(this);

        Utils.setMaxPhoneDigit(etPhone);

    }

    private void populateCountries() {
        countries = CountriesPhone.getCountriesSigned();
        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        spinner.setAdapter(spinnerAdapter);
        // Takes the first country as the default, so a code is set even if no selection callback
        // runs. The list must not be empty.
        countryCode = countries.get(0).code;
    }

    private void listenerCountrySpinner() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for this list because populateCountries gave the adapter
                // and this field the same list.
                Country country = countries.get(position);
                countryCode = country.code;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.balance_transfer));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            String phone = etPhone.getText().toString();
            String amount = etAmount.getText().toString();

            String phoneWithoutZero;
            // Only the first character is removed, because the text starts with "0". For example,
            // "0501234567" becomes "501234567", and "00123" becomes "0123".
            if (phone.startsWith("0"))
                phoneWithoutZero = phone.replaceFirst("0", "");
            else phoneWithoutZero = phone;
            transfer(countryCode, phoneWithoutZero, amount);
        }
    }

    private void transfer(String countryCode, String phone, String amount) {
        // The phone is checked before the amount. Each failure focuses the field, shows an error
        // on it and stops, so only the first problem is reported. The amount is only checked for
        // emptiness.
        if (InputValidatorHelper.isNullOrEmpty(phone) || !InputValidatorHelper.isValidLocalPhone(phone)) {
            etPhone.requestFocus();
            etPhone.setError(getString(R.string.valid_phone));
            return;
        }
        if (InputValidatorHelper.isNullOrEmpty(amount)) {
            etAmount.requestFocus();
            etAmount.setError(getString(R.string.enter_amount_transfer_balance));
            return;
        }
        // The phone is combined with the selected code into display text, for example "20" and
        // "1001234567" give "+20 1001234567". This same combined text is later sent as the mobile
        // number.
        showDialogConfirm("+" + countryCode + " " +  phone, amount);
    }

    private void observeTransfer() {
        mViewModel.onSuccess().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // The done dialog opens only for a true value; false is ignored.
                if (aBoolean)
                    showDialogDone();
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                // Any error undoes the busy state set on confirm, so the user can retry. Error
                // types other than the four listed still re-enable the form but show no dialog.
                btnSubmit.setEnabled(true);
                progressBar.setVisibility(View.GONE);

                switch (errorModel.getType()) {
                    case ERROR_RESPONSE:
                    case STATUS_FALSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                }
            }
        });
    }

    /**
     * Builds a fresh dialog on each call and stores it in mDialog. The button listeners cancel
     * whatever mDialog holds when they are clicked.
     */
    public void showDialogConfirm(String phone, String amount) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog, null);
        builder.setView(dialogView);

        TextView tvTitle = dialogView.findViewById(R.id.tv_tittle);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        Button btOK = dialogView.findViewById(R.id.btn_ok);
        Button btnCancel = dialogView.findViewById(R.id.btn_no);
        btnCancel.setVisibility(View.VISIBLE);


        btOK.setText(R.string.yes);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        btOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit is disabled and progress shown before the request, to block a second
                // transfer while this one is pending. Only the error observer turns them back.
                mDialog.cancel();
                btnSubmit.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.transfer(phone, amount);

            }
        });

        tvTitle.setText(getString(R.string.balance_transfer));
        // The format string takes the amount first and the phone second. Forcing left-to-right
        // direction keeps "+code number" in order in right-to-left locales.
        tvMessage.setText(String.format(getString(R.string.balance_transfer_confirm), amount, phone));
        tvMessage.setTextDirection(View.TEXT_DIRECTION_LTR);

        mDialog = builder.create();
        // The confirm dialog can be dismissed by tapping outside, which sends nothing.
        mDialog.setCanceledOnTouchOutside(true);
        final WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();


    }

    public void showDialogDone() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_done, null);
        builder.setView(dialogView);

        TextView tvText = dialogView.findViewById(R.id.tvText);
        ImageView icon = dialogView.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_pop_up_money);
        Button btnDone = dialogView.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                // Leaves this screen once the transfer is done. The success path never re-enables
                // the submit button, so it relies on this step.
                Navigation.findNavController(view).popBackStack();
            }
        });
        tvText.setText(getString(R.string.transfer_done));

        mDialog = builder.create();
        // Tapping outside is blocked, so the done button, which also pops the back stack, is the
        // way to close this dialog.
        mDialog.setCanceledOnTouchOutside(false);
        final WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }
}
