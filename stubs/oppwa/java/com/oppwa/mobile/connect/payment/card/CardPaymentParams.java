// Stand-in for the payment SDK (com.oppwa.mobile.connect), which no registry serves.
package com.oppwa.mobile.connect.payment.card;

import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.exception.PaymentException;
import com.oppwa.mobile.connect.payment.PaymentParams;

import java.util.Calendar;

/**
 * Pays with (or registers) a card typed by the shopper. The static checks judge the card data as
 * the payment service would: number by length and Luhn checksum, holder, two-digit month,
 * four-digit year, expiry against today, CVV of 3 or 4 digits. Spaces in the number are ignored.
 */
public class CardPaymentParams extends PaymentParams {
    private final String number, holder, expiryMonth, expiryYear;

    public CardPaymentParams(String checkoutId, String paymentBrand, String number, String holder,
                             String expiryMonth, String expiryYear, String cvv) throws PaymentException {
        super(checkoutId, paymentBrand);
        if (!isNumberValid(number)) throw invalid("Invalid card number", "The card number is not valid.");
        if (!isHolderValid(holder)) throw invalid("Invalid card holder", "The card holder is not valid.");
        if (!isExpiryMonthValid(expiryMonth) || !isExpiryYearValid(expiryYear))
            throw invalid("Invalid expiry date", "The expiry date is not valid.");
        if (isCardExpired(expiryMonth, expiryYear)) throw invalid("Card expired", "The card has expired.");
        if (!isCvvValid(cvv)) throw invalid("Invalid CVV", "The CVV is not valid.");
        this.number = digits(number);
        this.holder = holder.trim();
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
    }

    private static PaymentException invalid(String message, String info) {
        return new PaymentException(new PaymentError(message, info));
    }

    private static String digits(String number) {
        return number == null ? "" : number.replace(" ", "");
    }

    public String getNumber() {
        return number;
    }

    public String getHolder() {
        return holder;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    /** 12 to 19 digits whose Luhn checksum holds. */
    public static boolean isNumberValid(String number) {
        String n = digits(number);
        if (!n.matches("[0-9]{12,19}")) return false;
        int sum = 0;
        boolean twice = false;
        for (int i = n.length() - 1; i >= 0; i--) {
            int d = n.charAt(i) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /** Letters, spaces, apostrophes, hyphens and dots; 3 to 128 characters. */
    public static boolean isHolderValid(String holder) {
        return holder != null && holder.trim().matches("[\\p{L} '.\\-]{3,128}");
    }

    /** Two digits, 01 to 12. */
    public static boolean isExpiryMonthValid(String month) {
        return month != null && month.matches("0[1-9]|1[0-2]");
    }

    /** Four digits. */
    public static boolean isExpiryYearValid(String year) {
        return year != null && year.matches("[0-9]{4}");
    }

    /** True once the expiry month is over; false for a month or year that does not parse. */
    public static boolean isCardExpired(String month, String year) {
        int m, y;
        try {
            m = Integer.parseInt(month);
            y = Integer.parseInt(year);
        } catch (NumberFormatException e) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR), thisMonth = now.get(Calendar.MONTH) + 1;
        return y < thisYear || (y == thisYear && m < thisMonth);
    }

    /** Three or four digits. */
    public static boolean isCvvValid(String cvv) {
        return cvv != null && cvv.matches("[0-9]{3,4}");
    }
}
