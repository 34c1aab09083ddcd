/*
 * Shows the user's saved credit cards and either tops up a balance by a chosen amount or, when
 * opened to pick a card, returns the chosen card to the host activity. onActivityCreated binds an
 * activity-scoped view model, requests the saved cards and registers observers for cards, errors,
 * checkout ids and success. A top-up goes through several steps: amount tile, save button, CVV
 * dialog, payWithBackEnd (view model returns a checkout id), requestCheckoutInfo,
 * paymentConfigRequestSucceeded and pay, which submits a token transaction. transactionCompleted
 * then either checks the status or opens a 3D Secure page whose callback intent reaches
 * handleSchema. The steps share resourcePath, checkoutId, cardTypeForBackend and mCreditCard, and
 * the paymentProvider created in onResume.
 */
package sa.ixroro.winchprovider.Ui.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.exception.PaymentException;
import com.oppwa.mobile.connect.payment.BrandsValidation;
import com.oppwa.mobile.connect.payment.CheckoutInfo;
import com.oppwa.mobile.connect.payment.ImagesRequest;
import com.oppwa.mobile.connect.payment.PaymentParams;
import com.oppwa.mobile.connect.payment.token.Token;
import com.oppwa.mobile.connect.payment.token.TokenPaymentParams;
import com.oppwa.mobile.connect.provider.ITransactionListener;
import com.oppwa.mobile.connect.provider.OppPaymentProvider;
import com.oppwa.mobile.connect.provider.Transaction;
import com.oppwa.mobile.connect.provider.TransactionType;

import java.util.HashMap;
import java.util.List;

import sa.ixroro.winchprovider.BuildConfig;
import sa.ixroro.winchprovider.MainActivity;
import sa.ixroro.winchprovider.Model.CreditCard;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.Dialog;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.PaymentUtils;
import sa.ixroro.winchprovider.Volley.ErrorModel;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

/**
 * Implementing ITransactionListener lets the payment SDK deliver checkout-info and transaction
 * results straight to this fragment, which passes itself as the listener in observeCheckoutId and
 * pay.
 */
public class ChargeWithCreditCardFragment extends Fragment implements View.OnClickListener, ITransactionListener {

    TextView tvTittle, tvDesc, tv50sar, tv100sar, tv200sar, tvAnotherAmount;
    LinearLayout llButtons, ll50, ll100, ll200;
    CreditCard mCreditCard;
    Button btnAddCreditCard, btnDelete, btnSave;
    EnterCvvFragment dialogEnterCvvFragment;
    ImageView editIcon;
    RelativeLayout rlAnotherAmount;
    /**
     * selectedAmount is the value sent to the backend, and selectedAmountKey picks the highlighted
     * tile ("50", "100", "200" or "other"); both stay null until the user picks an amount, and
     * canTopUp blocks paying while selectedAmount is empty.
     */
    String selectedAmount, selectedAmountKey;
    /**
     * Set by isWantToSelect when the host was started with where=selectCard; the save button then
     * returns a card instead of paying.
     */
    boolean isWantToSelect;
    /**
     * Filled from the checkout info and later used to query payment status; saved in the instance
     * state so a recreated fragment can still finish the status check after the 3D Secure
     * redirect.
     */
    protected String resourcePath;
    CustomProgressBar progressBar;
    CreditCardAdapter mCreditCardAdapter;
    AlertDialog mDialog;
    /**
     * Request code for AddCreditCardActivity; onActivityResult reloads the cards only for this
     * code with RESULT_OK.
     */
    public static int RESULT_ADD_CREDIT_CARD = 1000;
    View view;
    private OppPaymentProvider paymentProvider;
    private static final String STATE_RESOURCE_PATH = "STATE_RESOURCE_PATH";
    private String checkoutId;
    PaymentParams paymentParams;
    HashMap<String, String> map = new HashMap<>();
    /**
     * Computed in payWithBackEnd before the checkout request, because both status paths
     * (handleSchema and a SYNC transactionCompleted) send it along with resourcePath.
     */
    String cardTypeForBackend;
    private ChargeWithCreditCardViewModel mViewModel;

    public static ChargeWithCreditCardFragment newInstance() {
        return new ChargeWithCreditCardFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must run before isWantToSelect, which hides the amount views that initView
        // looks up.
        view = inflater.inflate(R.layout.charge_with_credit_card_fragment, container, false);
        setHasOptionsMenu(true);
        initView(view);
        isWantToSelect();
        PaymentUtils.prepareCardPattern(map);
        setMyCreditCard();
        OnClickItem();
        return view;
    }

    private void isWantToSelect() {
        // Reads the host activity's intent extras, not this fragment's arguments; with no extras,
        // or with "where" missing (default "charge"), the fragment stays in top-up mode.
        Bundle b = requireActivity().getIntent().getExtras();
        if (b != null) {
            String where = b.getString("where", "charge");
            if (where.equals("selectCard")) {
                isWantToSelect = true;
                tvDesc.setText(getString(R.string.please_select_card_to_pay));
                ll50.setVisibility(View.GONE);
                ll100.setVisibility(View.GONE);
                ll200.setVisibility(View.GONE);
                rlAnotherAmount.setVisibility(View.GONE);
                btnSave.setText(getString(R.string.continue_));
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resourcePath is restored only when the fragment is being recreated; on a first creation
        // it stays null until checkout info arrives.
        if (savedInstanceState != null) {
            resourcePath = savedInstanceState.getString(STATE_RESOURCE_PATH);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_RESOURCE_PATH, resourcePath);
    }

    @Override
    public void imagesRequestSucceeded(@NonNull ImagesRequest request) {
    }

    @Override
    public void imagesRequestFailed() {
    }

    @Override
    public void brandsValidationRequestSucceeded(@NonNull BrandsValidation validation) {

    }

    /**
     * Compares against the same string resource that pay uses to build the shopper result URL, so
     * only the redirect built there matches.
     */
    protected boolean hasCallbackScheme(@NonNull Intent intent) {
        String scheme = intent.getScheme();
        return getString(R.string.custom_ui_callback_scheme).equals(scheme);
    }

    /**
     * Acts only when a checkout has stored resourcePath and the intent carries the callback
     * scheme; any other intent is ignored. Relies on mViewModel, which is set in
     * onActivityCreated.
     */
    public void handleSchema(Intent intent) {
        if (resourcePath != null && hasCallbackScheme(intent)) {
            mViewModel.requestPaymentStatus(resourcePath, cardTypeForBackend);
        }
    }

    private void initView(View view) {
        tvTittle = view.findViewById(R.id.tv_tittle);
        tvDesc = view.findViewById(R.id.tv_desc);
        tv50sar = view.findViewById(R.id.tv_50sar);
        tv100sar = view.findViewById(R.id.tv_100sar);
        tv200sar = view.findViewById(R.id.tv_200sar);
        tvAnotherAmount = view.findViewById(R.id.tv_another_amount);
        llButtons = view.findViewById(R.id.llButtons);
        ll50 = view.findViewById(R.id.ll_50);
        ll100 = view.findViewById(R.id.ll_100);
        ll200 = view.findViewById(R.id.ll_200);
        rlAnotherAmount = view.findViewById(R.id.rl_other_amount);
        editIcon = view.findViewById(R.id.edit_icon);

        btnAddCreditCard = view.findViewById(R.id.btnAddCreditCard);
        btnDelete = view.findViewById(R.id.btnDelete);
        btnSave = view.findViewById(R.id.btnSave);

        RecyclerView rvCreditCard = view.findViewById(R.id.rv_credit_card);
        // Horizontal list with a snap helper, so the list settles on one card; the scroll listener
        // below turns that snapped card into the checked one.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        final SnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView(rvCreditCard);
        rvCreditCard.setLayoutManager(layoutManager);
        rvCreditCard.setHasFixedSize(true);
        mCreditCardAdapter = new CreditCardAdapter();
        rvCreditCard.setAdapter(mCreditCardAdapter);

        rvCreditCard.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Checked only once scrolling stops; findSnapView gives null when no card is
                // showing, and then nothing changes.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View centerView = helper.findSnapView(layoutManager);
                    if (centerView != null) {
                        int pos = layoutManager.getPosition(centerView);
                        mCreditCardAdapter.setCheckedCard(pos);
                    }
                }
            }
        });

        ll50.setOnClickListener(this);
        ll100.setOnClickListener(this);
        ll200.setOnClickListener(this);
        rlAnotherAmount.setOnClickListener(this);
        btnAddCreditCard.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoping the view model to the activity makes it shared with the activity's other
        // fragments; observers use the view lifecycle owner, so they stop when this view is
        // destroyed.
        mViewModel = new ViewModelProvider(getActivity()).get(ChargeWithCreditCardViewModel.class);
        observeOnError();
        observeSavedCared();
        progressBar = view.findViewById(R.id.bar);
        // The progress bar is hidden again by the saved-cards observer or by the error observer.
        progressBar.setVisibility(View.VISIBLE);
        mViewModel.getSavedCreditCard();
        observeCheckoutId();
        observeSuccess();
    }

    //From AddCreditCardActivity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is reloaded only when the add-card screen reports success; cancelling leaves it
        // unchanged.
        if ((requestCode == RESULT_ADD_CREDIT_CARD) && resultCode == Activity.RESULT_OK) {
            progressBar.setVisibility(View.VISIBLE);
            mViewModel.getSavedCreditCard();
        }
    }

    private void observeSuccess() {
        // Every emission, whatever its value, returns to MainActivity with open=wallet.
        mViewModel.success().observe(getViewLifecycleOwner(), aBoolean -> {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            Bundle b = new Bundle();
            b.putString("open", "wallet");
            intent.putExtras(b);
            startActivity(intent);
        });
    }

    private void observeSavedCared() {
        mViewModel.savedCreditCard().observe(getViewLifecycleOwner(), new Observer<List<CreditCard>>() {
            // Captures the layout's original weight sum when the observer is built, so it can be
            // restored after noCreditCard shrinks it to 1; e.g. a sum of 2 becomes 1 with no cards
            // and 2 again once cards return.
            private final float buttonsWeightSum = llButtons.getWeightSum();

            @Override
            public void onChanged(List<CreditCard> creditCards) {
                progressBar.setVisibility(View.GONE);
                btnDelete.setEnabled(true);
                llButtons.setVisibility(View.VISIBLE);
                // With no cards the delete button is hidden and the add button gets the whole row.
                if (creditCards.isEmpty()) noCreditCard();
                else {
                    btnDelete.setVisibility(View.VISIBLE);
                    llButtons.setWeightSum(buttonsWeightSum);
                }
                mCreditCardAdapter.setMyCreditCard(creditCards);
            }

            private void noCreditCard() {
                btnDelete.setVisibility(View.GONE);
                llButtons.setWeightSum(1);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSave:
                // In select mode the save button hands back the current card; otherwise it starts
                // the CVV and payment flow.
                if (isWantToSelect) {
                    sendSelectedCard();
                } else {
                    openEnterCVVDialog();
                }
                break;
            case R.id.btnAddCreditCard:
                Intent intent = new Intent(getActivity(), AddCreditCardActivity.class);
                Bundle b = new Bundle();
                b.putString("where", "add");
                intent.putExtras(b);
                // The result comes back to onActivityResult under RESULT_ADD_CREDIT_CARD.
                startActivityForResult(intent, RESULT_ADD_CREDIT_CARD);
                break;
            case R.id.btnDelete:
                showDialogConfirmDelete();
                break;
            case R.id.ll_50:
                // For the preset tiles the amount and the highlight key are the same string.
                selectedAmount = "50";
                selectedAmountKey = "50";
                changeSelectedAmount();
                break;
            case R.id.ll_100:
                selectedAmount = "100";
                selectedAmountKey = "100";
                changeSelectedAmount();
                break;
            case R.id.ll_200:
                selectedAmount = "200";
                selectedAmountKey = "200";
                changeSelectedAmount();
                break;
            case R.id.rl_other_amount:
                // The listener is attached after show; the typed amount arrives through
                // listenerOtherValue.
                AddOtherAmountFragment dialogAddAmountFragment = AddOtherAmountFragment.newInstance();
                dialogAddAmountFragment.show(getParentFragmentManager(), "addOtherAmountFragment");
                listenerOtherValue(dialogAddAmountFragment);
                break;
        }
    }

    private void sendSelectedCard() {
        // Takes whatever card the adapter has checked, sends it as the Parcelable "card" with
        // RESULT_OK and finishes the host activity.
        mCreditCard = mCreditCardAdapter.getCreditCard();
        Bundle b = new Bundle();
        b.putParcelable("card", mCreditCard);
        Intent intent = new Intent();
        intent.putExtras(b);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void openEnterCVVDialog() {
        if (canTopUp()) {
            // This stored card supplies the brand later, in createPaymentParams.
            mCreditCard = mCreditCardAdapter.getCreditCard();
            dialogEnterCvvFragment = EnterCvvFragment.newInstance("topUp", mCreditCardAdapter.getCreditCard());
            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
            dialogEnterCvvFragment.setArguments(getArguments());
            dialogEnterCvvFragment.show(fragmentTransaction, "dialog");
            listenerForCVV();
        }
    }

    private boolean canTopUp() {
        // Checks run in order and the first failure shows its toast: missing amount first, then an
        // empty card list.
        if (InputValidatorHelper.isNullOrEmpty(selectedAmount)) {
            Toast.makeText(getContext(), getString(R.string.please_select_amount), Toast.LENGTH_SHORT).show();
            return false;
        } else if (mCreditCardAdapter.getItemCount() == 0) {
            Toast.makeText(getContext(), getString(R.string.please_add_credit_card), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The checkout id requested here comes back through observeCheckoutId, which continues the SDK
     * flow.
     */
    private void payWithBackEnd(CreditCard creditCard, String cvv) {
        progressBar.setVisibility(View.VISIBLE);
        cardTypeForBackend = PaymentUtils.getCardTypeForBackend(creditCard);
        Log.d("cardTypeForBackend", cardTypeForBackend);
        mViewModel.prepareCheckoutId(creditCard.getRegistration_id(), selectedAmount, creditCard.getType(), cvv);
    }

    private void listenerForCVV() {
        // The listener is attached only after the dialog has been created and shown in
        // openEnterCVVDialog.
        if (dialogEnterCvvFragment != null)
            dialogEnterCvvFragment.setOnEnteredCVVListener(new EnterCvvFragment.OnEnteredCVVListener() {
                @Override
                public void onEnterCVV(@NonNull CreditCard creditCard, String cvv) {
                    progressBar.setVisibility(View.VISIBLE);
                    payWithBackEnd(creditCard, cvv);
                }
            });
    }

    private void deleteCard() {
        progressBar.setVisibility(View.VISIBLE);
        // Delete stays disabled until the card list reloads or an error arrives, because both the
        // saved-cards observer and the error observer re-enable it.
        btnDelete.setEnabled(false);
        // Both the card id and its adapter position are passed to the view model.
        int selectedIdCard = mCreditCardAdapter.selectedIdCard();
        int selectedPosition = mCreditCardAdapter.selectedPosition();
        mViewModel.deleteCard(selectedIdCard, selectedPosition);
    }

    private void changeSelectedAmount() {
        // All four tiles are reset to grey first, so only the one matching selectedAmountKey ends
        // up yellow; any key other than the three presets, such as "other", highlights the
        // other-amount tile.
        ll50.setBackground(getResources().getDrawable(R.drawable.grey_with_border_grey_for_edit_text));
        ll100.setBackground(getResources().getDrawable(R.drawable.grey_with_border_grey_for_edit_text));
        ll200.setBackground(getResources().getDrawable(R.drawable.grey_with_border_grey_for_edit_text));
        rlAnotherAmount.setBackground(getResources().getDrawable(R.drawable.grey_with_border_grey_for_edit_text));
        switch (selectedAmountKey) {
            case "50":
                ll50.setBackground(getResources().getDrawable(R.drawable.grey_with_border_yellow_for_edit_text));
                break;
            case "100":
                ll100.setBackground(getResources().getDrawable(R.drawable.grey_with_border_yellow_for_edit_text));
                break;
            case "200":
                ll200.setBackground(getResources().getDrawable(R.drawable.grey_with_border_yellow_for_edit_text));
                break;
            default:
                rlAnotherAmount.setBackground(getResources().getDrawable(R.drawable.grey_with_border_yellow_for_edit_text));
                break;
        }
    }

    private void observeCheckoutId() {
        mViewModel.checkoutId().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@NonNull String id) {
                // checkoutId is kept because pay needs it after the asynchronous checkout-info
                // callback. paymentProvider comes from onResume, and the reply arrives in
                // paymentConfigRequestSucceeded or paymentConfigRequestFailed.
                checkoutId = id;
                paymentProvider.requestCheckoutInfo(checkoutId, ChargeWithCreditCardFragment.this);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves this screen with no options items.
        menu.clear();
    }

    private void setMyCreditCard() {

    }

    private void OnClickItem() {
        mCreditCardAdapter.setOnItemClickListener(new CreditCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CreditCard card, int position) {
                // Tapping a card checks it, the same as snapping to it.
                mCreditCardAdapter.setCheckedCard(position);
            }
        });
    }

    private void listenerOtherValue(AddOtherAmountFragment addOtherAmountFragment) {
        addOtherAmountFragment.setOnAddOtherAmountListener(new AddOtherAmountFragment.OnAddOtherAmountListener() {
            @Override
            public void onOtherAmount(String selectedOtherAmount) {
                // The "other" key makes changeSelectedAmount highlight the other-amount tile, and
                // the label shows the amount followed by the currency string.
                selectedAmount = selectedOtherAmount;
                selectedAmountKey = "other";
                changeSelectedAmount();
                editIcon.setImageResource(R.drawable.ic_edit_file);
                tvAnotherAmount.setText(selectedOtherAmount + " " + getString(R.string.sar));
            }
        });
    }

    private void observeOnError() {
        // Every error hides the progress bar and re-enables delete and add; error types not listed
        // in the switch show nothing further.
        mViewModel.onError().observe(getViewLifecycleOwner(), errorModel -> {
            progressBar.setVisibility(View.GONE);
            btnDelete.setEnabled(true);
            btnAddCreditCard.setEnabled(true);
            switch (errorModel.getType()) {
                case NO_INTERNET:
                case NO_INTERNET_REQUEST:
                    Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    break;
                case ERROR_RESPONSE:
                case STATUS_FALSE:
                    Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorModel.getMessage());
                    break;
            }
        });
    }

    public void showDialogConfirmDelete() {
        // The button listeners use mDialog, which is assigned at create just before show, so
        // clicks always reach the dialog that is showing.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 0);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog, null);
        builder.setView(view);

        TextView tv_tittle = view.findViewById(R.id.tv_tittle);
        TextView tv_message = view.findViewById(R.id.tv_message);
        final Button btn_ok = view.findViewById(R.id.btn_ok);
        final Button btn_no = view.findViewById(R.id.btn_no);
        btn_no.setVisibility(View.VISIBLE);
        btn_ok.setText(R.string.yes);

        btn_no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.cancel();

            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.cancel();
                deleteCard();
            }
        });
        tv_tittle.setText(getString(R.string.delete_card));
        String lastFourDigitCard = mCreditCardAdapter.getLast4Digit();
        // The confirmation message is formatted with the last four digits of the adapter's checked
        // card.
        String sms = String.format(getString(R.string.delete_card_message), lastFourDigitCard);
        tv_message.setText(sms);

        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        mDialog.show();
    }

    @Override
    public void brandsValidationRequestFailed(@NonNull PaymentError error) {
        hideProgress();
        // Nothing is shown when the SDK gives an empty error message; the progress bar is hidden
        // either way.
        if (!error.getErrorMessage().isEmpty()) showDialogError(error.getErrorMessage());
    }

    @Override
    public void paymentConfigRequestSucceeded(@NonNull CheckoutInfo checkoutInfo) {
        // resourcePath is stored before paying because the status request after the transaction
        // needs it.
        resourcePath = checkoutInfo.getResourcePath();
        Log.d("resourcePath", "" + resourcePath);
        Token[] tokens = checkoutInfo.getTokens();
        String registrationId;

        // The first token's id is used as the registration id for the token payment.
        registrationId = tokens[0].getTokenId();
        pay(registrationId, checkoutId);
    }

    @Override
    public void paymentConfigRequestFailed(@NonNull PaymentError error) {
        hideProgress();
        // Like the other SDK failure callbacks, this goes through hideProgress and
        // showDialogError, which post to the UI thread with runOnUiThread.
        if (!error.getErrorInfo().isEmpty()) showDialogError(error.getErrorInfo());
    }

    @Override
    public void transactionCompleted(@NonNull Transaction transaction) {
        // A SYNC transaction is checked right away. Otherwise the redirect URL opens in the 3D
        // Secure web view, and the later callback-scheme intent finishes the check in
        // handleSchema.
        if (transaction.getTransactionType() == TransactionType.SYNC) {
            // check the status of synchronous transaction
            mViewModel.requestPaymentStatus(resourcePath, cardTypeForBackend);
        } else {
            // asynchronous transaction: open the 3D Secure page
            Intent intent = new Intent(getActivity(), Payment3DSecureWebviewActivity.class);
            intent.putExtra("url", transaction.getRedirectUrl());
            startActivity(intent);
            hideProgress();
        }
    }

    @Override
    public void transactionFailed(@NonNull Transaction transaction, @NonNull PaymentError error) {
        hideProgress();
        // errorInfo is preferred and errorMessage is the fallback; when both are empty no dialog
        // appears, but the progress bar is still hidden.
        if (!error.getErrorInfo().isEmpty()) showDialogError(error.getErrorInfo());
        else if (!error.getErrorMessage().isEmpty()) showDialogError(error.getErrorMessage());
    }

    private void showDialogError(final String errorMessage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog.showDialog(getContext(), getString(R.string.something_wrong), errorMessage);
            }
        });
    }

    private void hideProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                // Also re-enables the save button so the user can try again.
                btnSave.setEnabled(true);
            }
        });
    }

    private void pay(String registrationId, String checkoutId) {

        try {
            // Set up the payment params.
            PaymentParams paymentParams = createPaymentParams(registrationId, checkoutId);

            // createPaymentParams returns null when no card was stored by openEnterCVVDialog, and
            // then nothing is submitted.
            if (paymentParams == null) {
                return;
            }

            // Set shopper result URL.
            paymentParams.setShopperResultUrl(getString(R.string.custom_ui_callback_scheme) + "://callback");

            // Create a transaction.
            Transaction transaction = new Transaction(paymentParams);

            // Submit the transaction.
            paymentProvider.submitTransaction(transaction, ChargeWithCreditCardFragment.this);
        } catch (PaymentException e) {
            // If building or submitting the transaction throws, only the progress bar is hidden.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private PaymentParams createPaymentParams(String registrationId, String checkoutId) throws PaymentException {

        // The card brand comes from mCreditCard, so a card must have been chosen through the CVV
        // flow.
        if (mCreditCard == null) return null;

        // The params are also kept in the paymentParams field, in addition to being returned.
        paymentParams = new TokenPaymentParams(checkoutId, registrationId, mCreditCard.getBrand());
        return paymentParams;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((PaymentActivity) getActivity()).showBackButton(true, getString(R.string.credit_card));
        // A new provider is built on each resume with the build's payment mode; observeCheckoutId
        // and pay both use it.
        paymentProvider = new OppPaymentProvider(getContext(), BuildConfig.PAYMENT_MODE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
