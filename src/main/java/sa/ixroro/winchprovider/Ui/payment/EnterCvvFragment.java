/*
 * Shows a dialog asking for the CVV of one saved card, with its masked number and a brand icon.
 * The card reaches the dialog through newInstance, is written to the saved state and read back in
 * onCreate, and must be set before onCreateView, which dereferences it. Pay with an empty CVV
 * shows a toast and keeps the dialog open; otherwise the card and CVV go to the
 * OnEnteredCVVListener and the dialog closes. onActivityCreated styles the window with a bottom
 * animation, a transparent background and a width just under the screen's.
 */
package sa.ixroro.winchprovider.Ui.payment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import sa.ixroro.winchprovider.Model.CardData;
import sa.ixroro.winchprovider.Model.CreditCard;
import sa.ixroro.winchprovider.R;
import sa.ixroro.winchprovider.Utils.InputValidatorHelper;
import sa.ixroro.winchprovider.Utils.PaymentUtils;
import sa.ixroro.winchprovider.Utils.Utils;
import sa.ixroro.winchprovider.Widget.CustomProgressBar;

public class EnterCvvFragment extends DialogFragment implements View.OnClickListener {

    static String WHERE;
    static CreditCard CARD;
    private static final String STATE_CARD = "STATE_CARD";
    OnEnteredCVVListener listener;
    View view;
    //components
    CustomProgressBar bar;
    ImageView icX, cardType;
    TextView cardNumber;
    EditText etCVV;
    Button btnPay;

    /**
     * The card is held in static fields, not fragment arguments, so every instance uses whichever
     * card was passed to the latest newInstance call. It is kept in the saved state too, for a
     * dialog restored after the process was killed.
     */
    public static EnterCvvFragment newInstance(String where, CreditCard card) {
        EnterCvvFragment fragment = new EnterCvvFragment();
        WHERE = where;
        CARD = card;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            CARD = savedInstanceState.getParcelable(STATE_CARD);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CARD, CARD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.enter_cvv_fragment, container, false);
        initView();

        prepareCardData();
        return view;
    }

    /**
     * The masked-number string is HTML, parsed with FROM_HTML_MODE_LEGACY on API 24 and up and
     * with the older one-argument overload below that.
     */
    private void prepareCardData() {

        CardData cardData = CARD.getCard_data();
        String encryptedCardNumber = String.format(getString(R.string.encrypted_card_format), cardData.getLast4Digits());
        Spanned spannedCardNumber;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedCardNumber = Html.fromHtml(encryptedCardNumber, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spannedCardNumber = Html.fromHtml(encryptedCardNumber);
        }
        cardNumber.setText(spannedCardNumber);


        // Only the credit_card and mada types set an icon; any other type keeps whatever the
        // layout shows. Brands are lower-cased first, so VISA and Visa both match visa.
        if (CARD.getType().equals("credit_card")) {
            if (CARD.getBrand().toLowerCase().equals("visa")) {
                cardType.setImageResource(R.drawable.ic_card_type_visa);
            } else if (CARD.getBrand().toLowerCase().equals("master")) {
                cardType.setImageResource(R.drawable.ic_card_type_mastercard);
            }
        } else if (CARD.getType().equals("mada")) {
            // The mada sub-type comes from the card's BIN; both co-badged results show the same
            // mada icon, a null result clears the image to transparent, and any other result
            // leaves it unchanged.
            String madaType = PaymentUtils.madaCoBadged(cardData.getBin());
            if (madaType != null) {
                if (madaType.equals("mada_visa")) {
                    cardType.setImageResource(R.drawable.ic_card_type_mada);
                } else if (madaType.equals("mada_master_card")) {
                    cardType.setImageResource(R.drawable.ic_card_type_mada);
                }

            } else {
                cardType.setImageResource(android.R.color.transparent);
            }
        }
    }

    private void initView() {
        bar = view.findViewById(R.id.bar);
        icX = view.findViewById(R.id.icX);
        cardType = view.findViewById(R.id.cardType);
        etCVV = view.findViewById(R.id.etCVV);
        btnPay = view.findViewById(R.id.btnPay);
        cardNumber = view.findViewById(R.id.cardNumber);

        icX.setOnClickListener(this);
        btnPay.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window is styled only when the fragment is shown as a dialog; without a dialog or
        // window there is nothing to style.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }

        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimationBottom;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Width is the screen width less Utils.dpToPx(32): on a 1080 px screen where that returns
        // 96, the dialog is 984 px wide, and its height wraps its content.
        int width = getResources().getDisplayMetrics().widthPixels;
        int margin = Utils.dpToPx(32);
        getDialog().getWindow().setLayout(width - margin, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPay:
                sendCVV();
                break;
            case R.id.icX:
                dismiss();
                break;

        }
    }

    private void sendCVV() {
        String cvv = etCVV.getText().toString();
        // An empty CVV only shows a toast and returns, leaving the dialog open; no length or digit
        // check is made here.
        if (InputValidatorHelper.isNullOrEmpty(cvv)) {
            Toast.makeText(getContext(), getString(R.string.please_enter_cvv), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is dismissed even when no listener is set, in which case the entered CVV goes
        // nowhere.
        if (listener != null && CARD != null) {
            listener.onEnterCVV(CARD, cvv);

        }
        dismiss();

    }

    public void setOnEnteredCVVListener(OnEnteredCVVListener listener) {
        this.listener = listener;
    }

    public interface OnEnteredCVVListener {
        void onEnterCVV(CreditCard card, String cvv);

    }
}
