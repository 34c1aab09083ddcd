/*
 * Collects a withdrawal from the wallet balance by one of two methods, STC_PAY (amount, name,
 * country code, phone) or BANK_TRANSFER (amount, holder name, IBAN, bank), checks the input, asks
 * for confirmation and passes the request to WithdrawBalanceViewModel. onCreateView inflates and
 * binds the views, fills in the balance and any saved withdraw details, wires the radio pair that
 * swaps the two form containers, and loads the country spinner. onActivityCreated then creates the
 * view models and subscribes to their LiveData. Submit picks a validator from the withdrawMethod
 * field, and only after the confirm dialog does mViewModel.withdraw run; success shows a done
 * dialog that leaves the screen, and an error re-enables submit. Pull-to-refresh reloads the
 * profile, stores it and redraws the balance.
 */
package sa.ixroro.winchprovider.Ui.Wallet.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.Navigation;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Manger.SharedPreferenceManager;
import sa.ixroro.winchprovider.Model.Bank;
import sa.ixroro.winchprovider.Model.Country;
import sa.ixroro.winchprovider.Model.User;
import sa.ixroro.winchprovider.Model.WithdrawRequest;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Ui.Profile.ViewModel.ProfileViewModel;
import sa.ixroro.winchprovider.Utils.CountriesPhone;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.MyApplication;
import sa.ixroro.winchprovider.Utils.Ui.CountrySpinnerAdapter;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class WithdrawBalanceFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    TextView tvWalletValue, tvHintBank, tvCurrency, withdrawBalanceHint;
    EditText etAmount, etHolderName, etIban, etPhone, etAmountStc, etNameStc;
    RelativeLayout rlBank, main;
    Button btnSubmit;
    CustomProgressBar progressBar;
    /**
     * Starts as STC_PAY, but listenerCheckedMethod checks the bank transfer radio during
     * onCreateView, so the screen effectively opens on BANK_TRANSFER. The value is also sent as
     * the request's method.
     */
    String withdrawMethod = WithdrawMethod.STC_PAY;
    /**
     * Set from saved withdraw details or from the selected-bank observer. While it is null,
     * withdrawWithBankTransfer stops with a toast.
     */
    Bank userBank;
    /**
     * Balance kept as a string and parsed by both validators to reject amounts above it. It is
     * refreshed each time setBalanceData runs.
     */
    String currentWalletValue;
    /**
     * Holds whichever dialog was created last. The confirm and done dialogs both assign it, and
     * their buttons dismiss through this field.
     */
    AlertDialog mDialog;
    View view;
    private WithdrawBalanceViewModel mViewModel;
    SwipeRefreshLayout swipe;
    private ProfileViewModel mViewModelProfile;
    LinearLayout bankTransferContainer, stcPayContainer, stcPay, bankTransfer;
    RadioButton radioButtonStcPay, radioButtonBankTransfer;
    TextView tvBankTransfer;
    /**
     * Read from the stored configs and parsed as a double in both validators, so it must be
     * numeric text. It is also formatted into the amount hint.
     */
    String minimumWithdrawAmount;
    //Country
    String countryCode;
    private List<Country> countries;
    private CountrySpinnerAdapter spinnerAdapter;
    private Spinner spinner;

    public static WithdrawBalanceFragment newInstance() {
        return new WithdrawBalanceFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initView, populateCountries and the Navigation calls in the
        // dialogs and menu all look things up from it.
        view = inflater.inflate(R.layout.withdraw_balance_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());
        // Without this flag, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        // Has to run first: the steps below write into withdrawBalanceHint and the edit texts, and
        // these are only bound here.
        initView();
        //set min amount to withdraw
        minimumWithdrawAmount = SharedPreferenceManager.getInstance().getConfigs(getContext()).getMinimum_withdraw_amount();
        withdrawBalanceHint.setText(String.format(getString(R.string.hint_withdraw_stc_amount), minimumWithdrawAmount));
        // Fills only the bank transfer fields. The STC_PAY fields always start empty apart from
        // the phone set in setBalanceData.
        setOldDataIfExist();
        // radio button listener
        listenerCheckedMethod();
        populateCountries();
        // Reads the spinner field that populateCountries assigns, so the order of these two calls
        // matters.
        listenerCountrySpinner();
        return view;
    }

    // country phone code spinner
    private void populateCountries() {
        // The list is loaded only once per fragment instance, so it is reused when the view is
        // recreated.
        if (countries == null)
            countries = CountriesPhone.getCountriesSigned();
        spinnerAdapter = new CountrySpinnerAdapter(getContext(), countries);
        spinner = view.findViewById(R.id.country_spinner);
        spinner.setAdapter(spinnerAdapter);
        // Matches the spinner's initial selection, position 0. This needs a non-empty list.
        countryCode = countries.get(0).code;
    }

    // country code listener
    private void listenerCountrySpinner() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // The position indexes the same list that was handed to the adapter, so the
                // entries line up.
                Country country = countries.get(position);
                countryCode = country.code;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void setOldDataIfExist() {
        // A previously stored WithdrawRequest, or null if none exists, in which case the form
        // stays blank.
        WithdrawRequest withdrawRequest = SharedPreferenceManager.getInstance().getWithdrawDetails(getContext());
        if (withdrawRequest != null) {
            etHolderName.setText(withdrawRequest.getHolderName());
            etAmount.setText(withdrawRequest.getAmount());
            if (withdrawRequest.getIban() != null)
                etIban.setText(withdrawRequest.getIban());
            // A Bank is built even when the saved id is null. userBank then becomes non-null, so
            // the bank check in withdrawWithBankTransfer passes with only a name.
            userBank = new Bank();
            if (withdrawRequest.getIdBank() != null)
                userBank.setId(withdrawRequest.getIdBank());
            userBank.setName(withdrawRequest.getBankName());
            tvHintBank.setText(withdrawRequest.getBankName());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so any other component that gets WithdrawBalanceViewModel from
        // the same activity shares its selected bank and results.
        mViewModel = new ViewModelProvider(getActivity()).get(WithdrawBalanceViewModel.class);
        // Scoped to this fragment, so profile refreshes here do not reach other screens through
        // this instance.
        mViewModelProfile = new ViewModelProvider(this).get(ProfileViewModel.class);
        observeTransfer();
        observeBank();
        observeProfile();
        // Shown only once the observers are in place.
        main.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by other screens. Only the "owners" user type gets the home action;
        // every other user type sees an empty menu.
        menu.clear();
        if (MyApplication.UserType().equals("owners")) {
            getActivity().getMenuInflater().inflate(R.menu.owner_home, menu);
            MenuItem menuItem = menu.findItem(R.id.action_owner_home);
            // A click on the action view does not go through onOptionsItemSelected by itself, so
            // it is forwarded by hand before the app navigates home.
            menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onOptionsItemSelected(menuItem);
                    Navigation.findNavController(view).navigate(R.id.action_global_homeOwnerFragment);
                }
            });
        }
    }

    private void initView() {
        main = view.findViewById(R.id.main);
        tvWalletValue = view.findViewById(R.id.tv_wallet_value);
        tvCurrency = view.findViewById(R.id.tv_currency);
        withdrawBalanceHint = view.findViewById(R.id.withdrawBalanceHint);
        tvHintBank = view.findViewById(R.id.tv_hint_bank);
        etAmount = view.findViewById(R.id.et_amount);
        etAmountStc = view.findViewById(R.id.et_amount_stc);
        etHolderName = view.findViewById(R.id.et_holder_name);
        etNameStc = view.findViewById(R.id.et_name_stc);
        etPhone = view.findViewById(R.id.et_phone);
        etIban = view.findViewById(R.id.et_iban);
        btnSubmit = view.findViewById(R.id.btn_submit);
        progressBar = view.findViewById(R.id.bar);
        rlBank = view.findViewById(R.id.rl_bank);
        bankTransferContainer = view.findViewById(R.id.bankTransferContainer);
        stcPayContainer = view.findViewById(R.id.stcPayContainer);
        stcPay = view.findViewById(R.id.stcPay);
        bankTransfer = view.findViewById(R.id.bankTransfer);
        radioButtonStcPay = view.findViewById(R.id.radioButtonStcPay);
        radioButtonBankTransfer = view.findViewById(R.id.radioButtonBankTransfer);
        tvBankTransfer = view.findViewById(R.id.tvBankTransfer);
        // init swipe bar
        swipe = view.findViewById(R.id.swipe_main);
        swipe.setOnRefreshListener(this);
        swipe.setColorSchemeColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.black));
        // Needs tvWalletValue, tvCurrency and etPhone, which are bound above.
        setBalanceData();
        //listener
        btnSubmit.setOnClickListener(this);
        rlBank.setOnClickListener(this);
        stcPay.setOnClickListener(this);
        bankTransfer.setOnClickListener(this);
        radioButtonStcPay.setOnClickListener(this);
        radioButtonBankTransfer.setOnClickListener(this);
        // Installs the IBAN prefix and grouping behaviour before the user can type.
        fixSAIBAN();
        Utils.setMaxPhoneDigit(etPhone);
    }

    /**
     * Colours the balance by sign: 150.0 is green, -20.0 is red and 0.0 is black. It also
     * refreshes currentWalletValue and overwrites the phone field with the user's mobile, so a
     * pull-to-refresh resets any edited phone.
     */
    private void setBalanceData() {
        User user = SharedPreferenceManager.getInstance().getUser(getContext());
        currentWalletValue = String.valueOf(user.getCurrentBalance());
        String tempWalletValue = String.valueOf(user.getCurrentBalance());
        if (Double.valueOf(tempWalletValue) > 0) {
            tvWalletValue.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            tvCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        } else if (Double.valueOf(tempWalletValue) < 0) {
            tvWalletValue.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
            tvCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        } else {
            tvWalletValue.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            tvCurrency.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
        tvWalletValue.setText(Utils.prettyDouble(user.getCurrentBalance()));
        etPhone.setText(user.getMobile());
    }

    // SA IBAN
    private void fixSAIBAN() {
        etIban.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus on an empty field inserts the "SA" prefix. Any focus change while
                // the text is exactly two characters, such as a bare "SA", clears it.
                if (hasFocus && etIban.getText().toString().isEmpty()) {
                    etIban.setText("SA");
                } else if (etIban.getText().toString().length() == 2) {
                    etIban.setText(null);
                }
            }
        });
        // Puts the caret after any existing text.
        Selection.setSelection(etIban.getText(), etIban.getText().length());
        etIban.addTextChangedListener(new TextWatcher() {

            // etIban.setText inside onTextChanged fires this watcher again. The flag makes that
            // nested call do nothing, which stops endless recursion.
            private boolean mInEdit;
            private static final String SPACE_CHARACTER = " ";

            // groups the IBAN as "SAxx xxxx xxxx ..."
            @Override
            public void onTextChanged(CharSequence input, int start, int before, int count) {
                if (!mInEdit) {
                    mInEdit = true;

                    // Removes all spaces first, so regrouping always starts from the raw
                    // characters.
                    String s = input.toString().replaceAll("[" + SPACE_CHARACTER + "]", "");
                    // Matches "SA" (any case, optional leading whitespace) followed by two check
                    // digits. A space is added after that head, and then after every run of four
                    // digits.
                    String rgx1 = "(?i)\\s*(?:" + "SA" + ")s?(\\d){2}";
                    String rgx2 = "(\\d){4}";
                    String s1 = s.replaceAll(rgx1, "$0" + SPACE_CHARACTER);
                    String s2 = s1.replaceAll(rgx2, "$0" + SPACE_CHARACTER);
                    // Trace: typing gives "SA031234", which becomes "SA03 1234 "; the trailing
                    // space lets the next digit start a new group. Deleting from "SA03 12345"
                    // (before 1, count 0) gives "SA03 1234 ", which is cut to "SA03 1234" so the
                    // deleted character does not seem to return as a space.
                    String ret = before > count && s2.endsWith("" + SPACE_CHARACTER.charAt(0)) ? s2.substring(0, s2.length() - 1) : s2;
                    etIban.setText(ret);
                    // setText moves the caret, so it is put back at the end.
                    etIban.setSelection(etIban.length());
                    mInEdit = false;
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // While the field is focused, any text that loses the "SA" prefix is replaced by
                // "SA" alone. The spaced form is what withdrawWithBankTransfer reads and sends.
                if (!editable.toString().startsWith("SA") && etIban.hasFocus()) {
                    etIban.setText("SA");
                    Selection.setSelection(etIban.getText(), etIban.getText().length());
                }
            }

        });
    }

    /**
     * The two radios are kept exclusive by hand: checking one unchecks the other, and the
     * unchecked listener shows the other method's container.
     */
    private void listenerCheckedMethod() {
        radioButtonStcPay.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                radioButtonBankTransfer.setChecked(false);
                stcPay.setBackground(getResources().getDrawable(R.drawable.radio_checked_background));
                withdrawMethod = WithdrawMethod.STC_PAY;
                stcPayContainer.setVisibility(View.VISIBLE);
                bankTransferContainer.setVisibility(View.GONE);
                withdrawBalanceHint.setText(String.format(getString(R.string.hint_withdraw_stc_amount), minimumWithdrawAmount));
            } else {
                stcPay.setBackground(getResources().getDrawable(R.drawable.radio_unchecked_background));
                stcPayContainer.setVisibility(View.GONE);
                bankTransferContainer.setVisibility(View.VISIBLE);
            }
        });
        radioButtonBankTransfer.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                radioButtonStcPay.setChecked(false);
                bankTransfer.setBackground(getResources().getDrawable(R.drawable.radio_checked_background));
                withdrawMethod = WithdrawMethod.BANK_TRANSFER;
                bankTransferContainer.setVisibility(View.VISIBLE);
                stcPayContainer.setVisibility(View.GONE);
                withdrawBalanceHint.setText(String.format(getString(R.string.hint_withdraw_amount), minimumWithdrawAmount));
            } else {
                bankTransfer.setBackground(getResources().getDrawable(R.drawable.radio_unchecked_background));
                bankTransferContainer.setVisibility(View.GONE);
                stcPayContainer.setVisibility(View.VISIBLE);
            }
        });
        // Fires the bank transfer listener, so the screen always opens on BANK_TRANSFER with its
        // container visible.
        radioButtonBankTransfer.setChecked(true);
    }

    private void observeBank() {
        mViewModel.getSelectedBank().observe(getViewLifecycleOwner(), new Observer<Bank>() {
            @Override
            public void onChanged(Bank bank) {
                // Shows the chosen bank's name and stores it for the bank transfer request.
                tvHintBank.setText(bank.getName());
                userBank = bank;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBackButton(true, getString(R.string.withdraw_balance));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radioButtonStcPay:
            case R.id.stcPay:
                // RadioButton.toggle only checks a button that is unchecked, so tapping the option
                // already active changes nothing.
                radioButtonStcPay.toggle();
                break;
            case R.id.radioButtonBankTransfer:
            case R.id.bankTransfer:
                radioButtonBankTransfer.toggle();
                break;
            case R.id.btn_submit:
                // Calls whichever validator matches withdrawMethod. Both end in showDialogConfirm
                // only when every check passes.
                if (withdrawMethod.equals(WithdrawMethod.STC_PAY))
                    withdrawWithSTCPay();
                else if (withdrawMethod.equals(WithdrawMethod.BANK_TRANSFER))
                    withdrawWithBankTransfer();
                break;
            case R.id.rl_bank:
                // Opens the bank picker. This screen learns about a chosen bank only through
                // observeBank.
                BankListBottmSheet banks = new BankListBottmSheet();
                banks.show(getParentFragmentManager(), "BankListBottmSheet");
                break;
        }
    }

    /**
     * Checks run in order and the first one that fails wins. With a minimum of "100", an amount of
     * "50" gets the minimum error. An amount of "500" against a balance of "300.0" shows the
     * balance dialog instead.
     */
    private void withdrawWithSTCPay() {
        String amount = etAmountStc.getText().toString();
        String nameStc = etNameStc.getText().toString();
        String phone = etPhone.getText().toString();

        if (InputValidatorHelper.isNullOrEmpty(amount)) {
            etAmountStc.requestFocus();
            etAmountStc.setError(getString(R.string.enter_amount_transfer));
        } else if (Double.parseDouble(amount) < Double.parseDouble(minimumWithdrawAmount)) {
            etAmountStc.requestFocus();
            etAmountStc.setError(getString(R.string.enter_amount_more_than_minimum));
        } else if (Double.parseDouble(currentWalletValue) < Double.parseDouble(amount))
            Dialog.showDialog(getContext(), getString(R.string.something_wrong), String.format(getString(R.string.balance_not_available), amount));
        else if (InputValidatorHelper.isNullOrEmpty(nameStc)) {
            etNameStc.requestFocus();
            etNameStc.setError(getString(R.string.enter_holder_name));
        } else if (InputValidatorHelper.isNullOrEmpty(phone) || !InputValidatorHelper.isValidLocalPhone(phone)) {
            etPhone.requestFocus();
            etPhone.setError(getString(R.string.valid_phone));
        } else {
            // Carries the country code and phone but no IBAN or bank.
            WithdrawRequest withdrawRequest = new WithdrawRequest();
            withdrawRequest.setAmount(amount);
            withdrawRequest.setHolderName(nameStc);
            withdrawRequest.setCc(countryCode);
            withdrawRequest.setPhone(phone);
            withdrawRequest.setMethod(withdrawMethod);
            showDialogConfirm(withdrawRequest);
        }
    }

    /**
     * Same amount checks as withdrawWithSTCPay, then holder name, IBAN and bank. The IBAN check
     * only tests for empty text, so a bare "SA" passes.
     */
    private void withdrawWithBankTransfer() {
        String amount = etAmount.getText().toString();
        String holderName = etHolderName.getText().toString();
        String iban = etIban.getText().toString();

        if (InputValidatorHelper.isNullOrEmpty(amount)) {
            etAmount.requestFocus();
            etAmount.setError(getString(R.string.enter_amount_transfer));
        } else if (Double.valueOf(amount) < Double.valueOf(minimumWithdrawAmount)) {
            etAmount.requestFocus();
            etAmount.setError(getString(R.string.enter_amount_more_than_minimum));
        } else if (Double.valueOf(currentWalletValue) < Double.valueOf(amount))
            Dialog.showDialog(getContext(), getString(R.string.something_wrong), String.format(getString(R.string.balance_not_available), amount));
        else if (InputValidatorHelper.isNullOrEmpty(holderName)) {
            etHolderName.requestFocus();
            etHolderName.setError(getString(R.string.enter_holder_name));
        } else if (InputValidatorHelper.isNullOrEmpty(iban)) {
            etIban.requestFocus();
            etIban.setError(getString(R.string.please_add_iban));
        } else if (userBank == null)
            Toast.makeText(getContext(), getString(R.string.please_select_bank), Toast.LENGTH_SHORT).show();
        else {
            // Carries the IBAN exactly as displayed, spaces included, along with the bank id and
            // name from userBank.
            WithdrawRequest withdrawRequest = new WithdrawRequest();
            withdrawRequest.setAmount(amount);
            withdrawRequest.setHolderName(holderName);
            withdrawRequest.setIban(iban);
            withdrawRequest.setIdBank(userBank.getId());
            withdrawRequest.setMethod(withdrawMethod);
            withdrawRequest.setBankName(userBank.getName());
            showDialogConfirm(withdrawRequest);
        }
    }

    private void observeTransfer() {
        mViewModel.onSuccess().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Only a true value opens the done dialog. Submit stays disabled on success
                // because the done dialog then leaves the screen.
                if (aBoolean) {
                    showDialogDone();
                }
            }
        });

        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                // Undoes the busy state set by the confirm button. Error types other than the four
                // listed only reset the UI and show no dialog.
                btnSubmit.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), getString(R.string.no_internet));
                        break;
                    case STATUS_FALSE:
                    case ERROR_RESPONSE:
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                        break;
                }
            }
        });
    }

    /**
     * Builds the message from the withdrawMethod field rather than from the request. The two agree
     * because both validators copy that field into the request.
     */
    public void showDialogConfirm(WithdrawRequest withdrawRequest) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog, null);
        builder.setView(dialogView);

        TextView tvTitle = dialogView.findViewById(R.id.tv_tittle);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message);

        Button btnOk = dialogView.findViewById(R.id.btn_ok);
        Button btnNo = dialogView.findViewById(R.id.btn_no);
        btnNo.setVisibility(View.VISIBLE);
        btnOk.setText(R.string.yes);

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed and submit disabled before the request, so a second tap
                // cannot send it twice while it is in progress.
                mDialog.dismiss();
                btnSubmit.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                mViewModel.withdraw(withdrawRequest);
            }
        });
        String confirmMessage = withdrawMethod.equals(WithdrawMethod.STC_PAY) ?
                String.format(getString(R.string.balance_withdraw_stc_confirm), withdrawRequest.getAmount(), withdrawRequest.getFullMobileWithPlus()) :
                withdrawMethod.equals(WithdrawMethod.BANK_TRANSFER) ?
                        String.format(getString(R.string.balance_withdraw_confirm), withdrawRequest.getAmount(), withdrawRequest.getBankName()) :
                        "";
        tvTitle.setText(getString(R.string.withdraw_balance));
        tvMessage.setText(confirmMessage);
        mDialog = builder.create();
        // This dialog can be dismissed by tapping outside it. The done dialog cannot, so its
        // button is the only way out.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    /**
     * Shown after a successful withdraw. Its button dismisses it and pops this fragment off the
     * back stack.
     */
    public void showDialogDone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.dialog_done, null);
        builder.setView(dialogView);

        TextView tvText = dialogView.findViewById(R.id.tvText);
        ImageView icon = dialogView.findViewById(R.id.icon);
        Button btnDone = dialogView.findViewById(R.id.btn_done);

        icon.setImageResource(R.drawable.ic_withdraw_done);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Navigation.findNavController(view).popBackStack();
            }
        });

        tvText.setText(getString(R.string.withdraw_done));
        mDialog = builder.create();
        // Leaving the dialog any other way would keep the user on a screen whose request is
        // already done.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    private void observeProfile() {
        mViewModelProfile.userData().observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User user) {
                // Stops the pull-to-refresh spinner started by onRefresh.
                swipe.setRefreshing(false);
                // The user is stored first because setBalanceData reads it back from
                // SharedPreferenceManager.
                SharedPreferenceManager.getInstance().storeUser(getContext(), user);
                setBalanceData();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Only starts the reload. The result arrives through the observer in observeProfile.
        mViewModelProfile.profile();
    }

    //Withdraw Method
    public interface WithdrawMethod {
        String STC_PAY = "stc_pay";
        String BANK_TRANSFER = "bank_transfer";
    }
}
