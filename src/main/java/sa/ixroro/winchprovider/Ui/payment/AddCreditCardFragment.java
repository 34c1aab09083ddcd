/*
 * Lets the user type a payment card, copies each field onto an on-screen card preview that flips
 * to its back while the CVV has focus, and registers the card through OppPaymentProvider. Saving
 * follows a fixed chain. The button validates the input and asks AddCreditCardViewModel for a
 * checkout id. The checkoutId observer then requests checkout info, paymentConfigRequestSucceeded
 * stores the resource path and calls pay, and pay registers a Transaction whose callbacks arrive
 * on this fragment. A SYNC result goes straight to the view model's registrationStatus; any other
 * type opens Payment3DSecureWebviewActivity with the redirect URL and waits for handleSchema. A
 * saved card finishes the host activity with RESULT_OK, and an error re-enables the save button
 * and hides the progress bar.
 */
package sa.ixroro.winchprovider.Ui.payment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.exception.PaymentException;
import com.oppwa.mobile.connect.payment.BrandsValidation;
import com.oppwa.mobile.connect.payment.CheckoutInfo;
import com.oppwa.mobile.connect.payment.ImagesRequest;
import com.oppwa.mobile.connect.payment.PaymentParams;
import com.oppwa.mobile.connect.payment.card.CardPaymentParams;
import com.oppwa.mobile.connect.provider.ITransactionListener;
import com.oppwa.mobile.connect.provider.OppPaymentProvider;
import com.oppwa.mobile.connect.provider.Transaction;
import com.oppwa.mobile.connect.provider.TransactionType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import sa.ixroro.winchprovider.BuildConfig;
import sa.ixroro.winchprovider.Model.CreditCard;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.PaymentUtils;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

/**
 * Serves as the click listener for the save button and as the ITransactionListener for every SDK
 * request it makes, so its SDK callbacks post view changes through runOnUiThread before touching
 * views.
 */
public class AddCreditCardFragment extends Fragment implements View.OnClickListener, ITransactionListener {

    /**
     * Checkout id from the view model, kept so the checkout-info callback can pass it to pay.
     */
    private String checkoutId;

    /**
     * Last parameters built by createPaymentParams; pay works from the value that method returns.
     */
    PaymentParams paymentParams;
    /**
     * Replaced in onResume; every checkout-info and transaction request goes through the current
     * instance.
     */
    private OppPaymentProvider paymentProvider;

    /**
     * Bundle key under which resourcePath survives recreation of the fragment.
     */
    private static final String STATE_RESOURCE_PATH = "STATE_RESOURCE_PATH";
    /**
     * Resource path from the checkout info; registrationStatus is queried with it, and
     * handleSchema does nothing while it is null.
     */
    protected String resourcePath;
    ImageView icCardType, icCardTypeInner;
    TextView tvCardNumber, tvCardHolder, tvExpires, tvCVV;
    EditText etCardHolder, etCreditCardNumber, etMonth, etYear, etCVV;
    ConstraintLayout card, cardBack;
    Button btnSave;
    /**
     * Captured when the view is created; the year watcher compares entries against its year.
     */
    Calendar calendar;
    /**
     * SDK brand name (MASTER, MADA, VISA or AMEX) set by the number watcher and passed to
     * CardPaymentParams.
     */
    String cardBrand;
    final ArrayList<String> listOfPatternCard = new ArrayList<>();
    /**
     * Maps a card-type key to a regex, filled by PaymentUtils.prepareCardPattern; the number
     * watcher matches up to the first six digits against each value.
     */
    HashMap<String, String> map = new HashMap<>();
    /**
     * Backend category, mada or credit_card, or empty when no pattern matched; validateData
     * rejects the card when InputValidatorHelper.isNullOrEmpty reports it, and both
     * registrationStatus calls send it.
     */
    String cardTypeForBackend;

    CustomProgressBar progressBar;
    View view;

    @Override
    public void brandsValidationRequestSucceeded(BrandsValidation brandsValidation) {

    }

    /**
     * Ends the save attempt and shows the SDK's message, skipping the dialog when that message is
     * empty.
     */
    @Override
    public void brandsValidationRequestFailed(PaymentError paymentError) {
        hideProgress();
        if (!paymentError.getErrorMessage().isEmpty()) {
            showDialogError(paymentError.getErrorMessage());
        }
    }

    @Override
    public void imagesRequestSucceeded(ImagesRequest imagesRequest) {

    }

    @Override
    public void imagesRequestFailed() {

    }


    /**
     * Second step of the save chain: only the resource path is taken from the checkout info, and
     * it is stored before pay so the sync and callback status checks can use it.
     */
    @Override
    public void paymentConfigRequestSucceeded(CheckoutInfo checkoutInfo) {

        resourcePath = checkoutInfo.getResourcePath();
        Log.d("resourcePath", "" + resourcePath);

        // Validation in pay reads views and may show toasts, so it runs on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pay(checkoutId);
            }
        });
    }

    /**
     * Ends the save attempt when checkout info cannot be fetched; an empty message leaves only the
     * re-enabled button as feedback.
     */
    @Override
    public void paymentConfigRequestFailed(PaymentError paymentError) {
        hideProgress();
        if (!paymentError.getErrorMessage().isEmpty()) {
            showDialogError(paymentError.getErrorMessage());
        }
    }

    /**
     * Final SDK step. A SYNC transaction has its status checked at once, and the progress stays
     * visible until the view model's card or error observer reacts. Any other type sends the
     * shopper to the redirect URL, so progress is hidden and the status check waits for
     * handleSchema.
     */
    @Override
    public void transactionCompleted(Transaction transaction) {
        if (transaction == null) {
            return;
        }
        if (transaction.getTransactionType() == TransactionType.SYNC) {
            mViewModel.registrationStatus(resourcePath, cardTypeForBackend);
        } else {
            // asynchronous flow
            Intent intent = new Intent(getActivity(), Payment3DSecureWebviewActivity.class);
            intent.putExtra("url", transaction.getRedirectUrl());
            startActivity(intent);

            hideProgress();
        }
    }

    /**
     * Shows the error info text rather than the message; an empty info string leaves only the
     * re-enabled button as feedback.
     */
    @Override
    public void transactionFailed(Transaction transaction, PaymentError paymentError) {
        hideProgress();
        if (!paymentError.getErrorInfo().isEmpty()) {
            showDialogError(paymentError.getErrorInfo());
        }
    }

    /**
     * Wraps Dialog.showDialog in runOnUiThread so SDK callbacks can call it from any thread.
     */
    private void showDialogError(String paymentError) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog.showDialog(getContext(), getString(R.string.something_wrong), paymentError);
            }
        });
    }

    /**
     * Builds the card parameters, which re-runs validation, then hands a Transaction to the
     * provider; results come back in transactionCompleted or transactionFailed. A null from
     * createPaymentParams means validation failed, so the progress is cleared and nothing is sent.
     */
    private void pay(String checkoutId) {
        try {
            PaymentParams paymentParams = createPaymentParams(checkoutId);

            if (paymentParams == null) {
                hideProgress();
                return;
            }

            // The shopper result URL is the custom scheme plus ://callback; hasCallbackScheme
            // recognises returns by that same string resource, so both must stay in step.
            paymentParams.setShopperResultUrl(getString(R.string.custom_ui_add_callback_scheme) + "://callback");

            Transaction transaction = new Transaction(paymentParams);

            paymentProvider.registerTransaction(transaction, this);

        } catch (PaymentException e) {
            // Applies the same reset as hideProgress, then shows the exception message if there is
            // one.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    btnSave.setEnabled(true);
                }
            });
            if (e.getMessage() != null) {
                showDialogError(e.getMessage());
            }
        }
    }

    /**
     * Returns the form to its idle state; it is posted to the UI thread because SDK callbacks call
     * it.
     */
    private void hideProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                btnSave.setEnabled(true);
            }
        });
    }


    /**
     * Obtained in onActivityCreated; the save chain, the SDK callbacks and handleSchema all call
     * into it.
     */
    private AddCreditCardViewModel mViewModel;

    public static AddCreditCardFragment newInstance() {
        return new AddCreditCardFragment();
    }

    /**
     * Inflates the form, restores resourcePath after recreation, wires the views and watchers, and
     * fills the card-pattern map so the number watcher has patterns to test.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.add_credit_card_fragment, container, false);
        Utils.setupUIForKeyBoard(view.findViewById(R.id.parent), getActivity());

        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            resourcePath = savedInstanceState.getString(STATE_RESOURCE_PATH);
        }
        initView(view);
        calendar = Calendar.getInstance();
        PaymentUtils.prepareCardPattern(map);

        return view;
    }

    private void setDummyData() {
        etCardHolder.setText("holder name");
        etCreditCardNumber.setText("4111111111111111");
        etMonth.setText("05");
        etYear.setText("21");
        etCVV.setText("123");

    }

    /**
     * Persists resourcePath so a callback that arrives after recreation still reaches
     * registrationStatus through handleSchema.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_RESOURCE_PATH, resourcePath);
    }

    /**
     * True only when the intent's scheme equals the scheme used to build the shopper result URL in
     * pay.
     */
    protected boolean hasCallbackScheme(Intent intent) {
        String scheme = intent.getScheme();
        return getString(R.string.custom_ui_add_callback_scheme).equals(scheme);
    }

    /**
     * Queries registration status for an intent on the callback scheme, provided a resource path
     * is known; any other intent is ignored.
     */
    public void handleSchema(Intent intent) {
        if (resourcePath != null && hasCallbackScheme(intent)) {
            mViewModel.registrationStatus(resourcePath, cardTypeForBackend);
        }
    }

    /**
     * Looks up every view before animationFlip and listenerWriteData attach listeners that use
     * them.
     */
    private void initView(View view) {
        etCardHolder = view.findViewById(R.id.etCardHolder);
        etCreditCardNumber = view.findViewById(R.id.etCreditCardNumber);
        etMonth = view.findViewById(R.id.etMonth);
        etYear = view.findViewById(R.id.etYear);
        etCVV = view.findViewById(R.id.etCVV);
        tvCardNumber = view.findViewById(R.id.tvCardNumber);
        tvCardHolder = view.findViewById(R.id.tvCardHolder);
        tvExpires = view.findViewById(R.id.tvExpires);
        tvCVV = view.findViewById(R.id.tvCVV);
        icCardType = view.findViewById(R.id.icCardType);
        icCardTypeInner = view.findViewById(R.id.icCardTypeInner);
        btnSave = view.findViewById(R.id.btnSave);
        card = view.findViewById(R.id.card);
        cardBack = view.findViewById(R.id.cardBack);
        progressBar = view.findViewById(R.id.bar);

        animationFlip();
        listenerWriteData();

        btnSave.setOnClickListener(this);

    }

    /**
     * Attaches watchers that copy each field onto the preview; the month and year watchers also
     * clear out-of-range values, and the number watcher also formats the text and detects the card
     * type.
     */
    private void listenerWriteData() {
        etCardHolder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvCardHolder.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etCVV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tvCVV.setText(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Reads both fields rather than the Editable so the expiry label can be rebuilt
                // whole.
                String month = etMonth.getText().toString();
                String year = etYear.getText().toString();

                // Padding affects only the label: a typed 5 shows as 05/ on the card while the
                // field keeps 5.
                if (month.length() == 1) {
                    month = "0" + month;
                }

                if (!year.isEmpty()) {
                    tvExpires.setText(month + "/" + year);
                } else {
                    tvExpires.setText(month + "/");
                }

                // Clears months above 12, such as 13; the clear re-runs this watcher with an empty
                // month, which the isEmpty check lets through.
                if (!month.isEmpty() && Integer.parseInt(month) > 12) {
                    etMonth.setText("");
                }
            }
        });

        etYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String month = etMonth.getText().toString();
                String year = etYear.getText().toString();

                if (month.length() == 1) {
                    month = "0" + month;
                }

                if (!month.isEmpty()) {
                    tvExpires.setText(month + "/" + year);
                } else {
                    tvExpires.setText("/" + year);
                }

                // Two-digit year earlier than the current year is cleared
                if (!year.isEmpty() && year.length() != 1 && Integer.parseInt(year) < calendar.get(Calendar.YEAR) % 100) {

                    // Calendar.YEAR % 100 gives the last two digits of the current year, and a
                    // two-digit entry below them is cleared; a single digit is skipped so the user
                    // can type the second one. Clearing re-enters this watcher with an empty year,
                    // which the isEmpty check stops.
                    etYear.setText("");
                }
            }
        });


        // Edits the Editable in place, which re-enters this watcher; the nested pass sees a length
        // that is not a multiple of five, so the formatting steps do not repeat.
        etCreditCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Keep the number grouped in blocks of four digits separated by spaces
                if (editable.length() > 0 && (editable.length() % 5) == 0) {
                    // A space at a length that is a multiple of five is removed, so backspacing
                    // 1234 5 to 1234 followed by a space leaves 1234.
                    final char c = editable.charAt(editable.length() - 1);
                    if (' ' == c) {
                        editable.delete(editable.length() - 1, editable.length());
                    }
                }
                if (editable.length() > 0 && (editable.length() % 5) == 0) {
                    // A digit arriving as the fifth character of a block gets a space inserted
                    // before it, so 12345 becomes 1234 5. The split limit stops this after three
                    // spaces: at length 20 the text already has four groups, so no fourth
                    // separator is added.
                    char c = editable.charAt(editable.length() - 1);
                    if (Character.isDigit(c) && TextUtils.split(editable.toString(), String.valueOf(' ')).length <= 3) {
                        editable.insert(editable.length() - 1, String.valueOf(' '));
                    }
                }

                tvCardNumber.setText(editable.toString());

                // Strips the spaces and keeps at most the first six digits, the prefix the card
                // patterns are tested against; shorter input is tested as it is.
                String ccNum = editable.toString().replaceAll(" ", "");
                if (ccNum.length() >= 6){
                    ccNum = ccNum.substring(0, 6);
                }

                Log.d("ccNum", ccNum);

                // The first matching pattern sets the icons, brand and backend type and stops the
                // loop; HashMap order is unspecified, so if two patterns match the same prefix
                // either may win. Each non-matching entry visited hides the icons and empties
                // cardTypeForBackend, so with no match the card counts as unsupported while
                // cardBrand keeps its earlier value.
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    if (ccNum.matches(entry.getValue())) {
                        String key = entry.getKey();
                        switch (key) {
                            // Both mada keys give the mada backend type and the MADA brand; the
                            // other keys give credit_card with their own brand.
                            case "master_card": {
                                icCardType.setVisibility(View.VISIBLE);
                                icCardType.setImageResource(R.drawable.ic_card_type_mastercard);
                                icCardTypeInner.setVisibility(View.VISIBLE);
                                icCardTypeInner.setImageResource(R.drawable.ic_card_type_mastercard);
                                cardTypeForBackend = "credit_card";
                                cardBrand = "MASTER";
                                break;
                            }
                            case "mada_visa": {
                                icCardType.setVisibility(View.VISIBLE);
                                icCardType.setImageResource(R.drawable.ic_card_type_mada);
                                icCardTypeInner.setVisibility(View.VISIBLE);
                                icCardTypeInner.setImageResource(R.drawable.ic_card_type_mada);
                                cardTypeForBackend = "mada";
                                cardBrand = "MADA";
                                break;
                            }
                            case "visa": {
                                icCardType.setVisibility(View.VISIBLE);
                                icCardType.setImageResource(R.drawable.ic_card_type_visa);
                                icCardTypeInner.setVisibility(View.VISIBLE);
                                icCardTypeInner.setImageResource(R.drawable.ic_card_type_visa);
                                cardTypeForBackend = "credit_card";
                                cardBrand = "VISA";
                                break;
                            }
                            case "AmeExp": {
                                icCardType.setVisibility(View.VISIBLE);
                                icCardType.setImageResource(R.drawable.ic_card_type_american_express);
                                icCardTypeInner.setVisibility(View.VISIBLE);
                                icCardTypeInner.setImageResource(R.drawable.ic_card_type_american_express);
                                cardTypeForBackend = "credit_card";
                                cardBrand = "AMEX";
                                break;
                            }
                            case "mada_master_card": {
                                icCardType.setVisibility(View.VISIBLE);
                                icCardType.setImageResource(R.drawable.ic_card_type_mada);
                                icCardTypeInner.setVisibility(View.VISIBLE);
                                icCardTypeInner.setImageResource(R.drawable.ic_card_type_mada);
                                cardTypeForBackend = "mada";
                                cardBrand = "MADA";
                                break;
                            }
                            // A matched key without a case hides the icons but leaves the brand
                            // and backend type as they were.
                            default: {
                                icCardType.setVisibility(View.GONE);
                                icCardTypeInner.setVisibility(View.GONE);
                            }
                        }
                        break;
                    } else {
                        icCardType.setVisibility(View.GONE);
                        icCardTypeInner.setVisibility(View.GONE);
                        cardTypeForBackend = "";
                    }
                }
            }
        });

    }

    /**
     * Flips the preview by squashing one face's scaleX to zero, swapping visibility when that
     * ends, then growing the other face from zero. Gaining CVV focus shows the back, and losing it
     * shows the front.
     */
    private void animationFlip() {

        etCVV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    final ObjectAnimator oa1 = ObjectAnimator.ofFloat(card, "scaleX", 1f, 0f);
                    final ObjectAnimator oa2 = ObjectAnimator.ofFloat(cardBack, "scaleX", 0f, 1f);
                    oa1.setInterpolator(new DecelerateInterpolator());
                    oa2.setInterpolator(new AccelerateDecelerateInterpolator());
                    oa1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            card.setVisibility(View.GONE);
                            cardBack.setVisibility(View.VISIBLE);
                            oa2.start();
                        }
                    });
                    oa1.start();
                } else {
                    final ObjectAnimator oa1 = ObjectAnimator.ofFloat(cardBack, "scaleX", 1f, 0f);
                    final ObjectAnimator oa2 = ObjectAnimator.ofFloat(card, "scaleX", 0f, 1f);
                    oa1.setInterpolator(new DecelerateInterpolator());
                    oa2.setInterpolator(new AccelerateDecelerateInterpolator());
                    oa1.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            card.setVisibility(View.VISIBLE);
                            cardBack.setVisibility(View.GONE);
                            oa2.start();
                        }
                    });
                    oa1.start();
                }

            }
        });

    }

    /**
     * Clears the menu so this screen shows no option items.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    /**
     * The view model and observers are set up here, once the view exists, because the observers
     * are bound to getViewLifecycleOwner.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewModel = new ViewModelProvider(this).get(AddCreditCardViewModel.class);

        observeOnError();
        observeCheckoutId();
        observeCardSaved();
    }

    /**
     * Any card emitted means registration succeeded, so the host activity is finished with
     * RESULT_OK.
     */
    private void observeCardSaved() {
        mViewModel.card().observe(getViewLifecycleOwner(), new Observer<CreditCard>() {
            @Override
            public void onChanged(CreditCard creditCard) {
                progressBar.setVisibility(View.GONE);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
    }

    /**
     * Receives the id requested by prepareCheckoutId and starts the SDK leg by requesting checkout
     * info, which is answered in paymentConfigRequestSucceeded or paymentConfigRequestFailed.
     */
    private void observeCheckoutId() {
        mViewModel.checkoutId().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String checkoutId) {
                Log.d("checkoutId", checkoutId);

                AddCreditCardFragment.this.checkoutId = checkoutId;
                paymentProvider.requestCheckoutInfo(AddCreditCardFragment.this.checkoutId, AddCreditCardFragment.this);

            }
        });
    }

    /**
     * Resets the form for any view-model error; only the no-internet, error-response and
     * status-false types also show a message.
     */
    private void observeOnError() {
        mViewModel.onError().observe(getViewLifecycleOwner(), new Observer<ErrorModel>() {
            @Override
            public void onChanged(ErrorModel errorModel) {
                progressBar.setVisibility(View.GONE);
                btnSave.setEnabled(true);

                switch (errorModel.getType()) {
                    case NO_INTERNET:
                    case NO_INTERNET_REQUEST:
                        Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        break;
                    case ERROR_RESPONSE:
                    case STATUS_FALSE: {
                        Dialog.showDialog(getContext(), getString(R.string.something_wrong),
                                errorModel.getMessage());
                        break;
                    }
                }
            }
        });
    }

    /**
     * Only btnSave is handled; other ids fall through with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave: {

                if (validateData()) {
                    prepareCheckoutId();
                }

                break;
            }
        }
    }

    /**
     * Checks the fields in order, focusing and marking the first bad one and returning false, so
     * the order decides which error the user sees. A malformed number reports the number error
     * before the unsupported-type error. A two-digit year gets a 20 prefix, so 30 is checked as
     * 2030. An expired card gives a toast instead of a field error.
     */
    private boolean validateData() {

        final String ccNumber = etCreditCardNumber.getText().toString();
        final String holder = etCardHolder.getText().toString();
        final String month = etMonth.getText().toString();
        final String year = etYear.getText().toString();
        final String cvv = etCVV.getText().toString();

        if (!CardPaymentParams.isNumberValid(ccNumber)) {
            etCreditCardNumber.requestFocus();
            etCreditCardNumber.setError(getString(R.string.card_number_error));
            return false;
        }

        if (InputValidatorHelper.isNullOrEmpty(cardTypeForBackend)) {
            etCreditCardNumber.requestFocus();
            etCreditCardNumber.setError(getString(R.string.card_type_not_supported));

            return false;
        }

        if (!CardPaymentParams.isCvvValid(cvv)) {
            etCVV.requestFocus();
            etCVV.setError(getString(R.string.feild_required));
            return false;
        }

        if (!CardPaymentParams.isHolderValid(holder)) {
            etCardHolder.requestFocus();
            etCardHolder.setError(getString(R.string.feild_required));
            return false;
        }

        if (!CardPaymentParams.isExpiryMonthValid(month)) {
            etMonth.requestFocus();
            etMonth.setError(getString(R.string.feild_required));
            return false;
        }

        if (!CardPaymentParams.isExpiryYearValid("20" + year)) {
            etYear.requestFocus();
            etYear.setError(getString(R.string.feild_required));
            return false;
        }

        if (CardPaymentParams.isCardExpired(month, "20" + year)) {
            Toast.makeText(getContext(), getString(R.string.credit_card_expired), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


    /**
     * Locks the button and shows progress before the request so a second tap cannot start another
     * checkout; the error observer or a failed SDK step unlocks it.
     */
    private void prepareCheckoutId() {
        btnSave.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        Log.d("cardTypeForBackend", cardTypeForBackend);
        mViewModel.prepareCheckoutId(cardTypeForBackend);
    }


    /**
     * Reads the fields and runs validateData again, because they can change while the checkout id
     * is fetched; it returns null when validation fails. The year is expanded with the same 20
     * prefix used in validation.
     */
    private PaymentParams createPaymentParams(String checkoutId) throws PaymentException {
        final String ccNumber = etCreditCardNumber.getText().toString();
        final String holder = etCardHolder.getText().toString();
        final String month = etMonth.getText().toString();
        final String year = etYear.getText().toString();
        final String cvv = etCVV.getText().toString();

        if (validateData()) {
            paymentParams = new CardPaymentParams(checkoutId, cardBrand, ccNumber, holder, month, "20" + year, cvv);
        } else {
            return null;
        }

        return paymentParams;
    }


    /**
     * Replaces the provider on every resume using the build's payment mode; the checkout observer
     * and pay use whichever instance is current.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AddCreditCardActivity) getActivity()).showBackButton(true, getString(R.string.add_credit_card));
        paymentProvider = new OppPaymentProvider(getContext(), BuildConfig.PAYMENT_MODE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
