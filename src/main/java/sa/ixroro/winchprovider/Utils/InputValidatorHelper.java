package sa.ixroro.winchprovider.Utils;

import android.util.Patterns;

/**
 * Checks on what the user typed.
 */
public class InputValidatorHelper {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Letters of any script, spaces, dots, apostrophes and hyphens; at least two characters.
     */
    public static boolean isPersonName(String name) {
        return name != null && name.trim().matches("[\\p{L} .'-]{2,}");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * A local number without the country code: 8 to 10 digits (a leading 0 may stay).
     */
    public static boolean isValidLocalPhone(String phone) {
        return phone != null && phone.matches("[0-9]{8,10}");
    }
}
