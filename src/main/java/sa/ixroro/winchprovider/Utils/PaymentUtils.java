package sa.ixroro.winchprovider.Utils;

import java.util.HashMap;

import sa.ixroro.winchprovider.Model.CreditCard;
import sa.ixroro.winchprovider.R;

/**
 * Card helpers for the payment screens: the brand patterns matched against the first six digits
 * of a card number, mada co-badging by BIN, and the card type and icon of a saved card.
 */
public class PaymentUtils {

    /** mada BINs co-badged with Visa and with Mastercard, and mada-only BINs. */
    private static final String MADA_VISA_BINS = "440647|440795|446404|457865|417633|468540|468541|468542|468543|446393|409201|458456|484783|462220|455708|410621|455036|486094|486095|486096|440533|489318|489319|445564|410685|406996|432328|428671|428672|428673|446672|434107|407197|407395|412565|431361|422817|422818|422819|428331|483010|483011|483012|419593|439954|420132";
    private static final String MADA_MASTER_BINS = "543357|521076|529415|535825|543085|524130|554180|549760|524514|529741|537767|535989|536023|513213|520058|558563|531095|530906|532013|530060|531196";
    private static final String MADA_ONLY_BINS = "588845|968208|636120|968201|504300|968211|968206|604906|588850|968202|968209|588848|588982|589005|968204|589206|968207";

    /**
     * Puts, per brand key, a pattern for the digits typed so far (at most the first six): a mada
     * BIN is matched only by the mada keys, so the order of the map does not matter.
     */
    public static void prepareCardPattern(HashMap<String, String> map) {
        String mada = MADA_VISA_BINS + "|" + MADA_MASTER_BINS + "|" + MADA_ONLY_BINS;
        map.put("mada_visa", "(" + MADA_VISA_BINS + ")");
        map.put("mada_master_card", "(" + MADA_MASTER_BINS + "|" + MADA_ONLY_BINS + ")");
        map.put("visa", "(?!(" + mada + "))4[0-9]{0,5}");
        map.put("master_card", "(?!(" + mada + "))(5[1-5]|2[2-7])[0-9]{0,4}");
        map.put("AmeExp", "3[47][0-9]{0,4}");
    }

    /** "mada_visa" or "mada_master_card" for a co-badged mada BIN, else null. */
    public static String madaCoBadged(String bin) {
        if (bin == null || bin.length() < 6) return null;
        String six = bin.substring(0, 6);
        if (six.matches(MADA_VISA_BINS)) return "mada_visa";
        if (six.matches(MADA_MASTER_BINS)) return "mada_master_card";
        return null;
    }

    /** The type the backend files the card's payments under: "mada" or "credit_card". */
    public static String getCardTypeForBackend(CreditCard creditCard) {
        return "mada".equals(creditCard.getType()) ? "mada" : "credit_card";
    }

    /** The icon of the card's scheme; transparent when unknown. */
    public static int getIDImageForCardType(CreditCard creditCard) {
        if ("mada".equals(creditCard.getType())) return R.drawable.ic_card_type_mada;
        String brand = creditCard.getBrand() == null ? "" : creditCard.getBrand().toLowerCase();
        switch (brand) {
            case "visa":
                return R.drawable.ic_card_type_visa;
            case "master":
                return R.drawable.ic_card_type_mastercard;
            case "amex":
                return R.drawable.ic_card_type_american_express;
            default:
                return android.R.color.transparent;
        }
    }
}
