// Stand-in for the payment service behind the payment SDK (its servers), which can't be had here.
package com.oppwa.mobile.connect.provider;

import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.payment.CheckoutInfo;
import com.oppwa.mobile.connect.payment.PaymentParams;
import com.oppwa.mobile.connect.payment.card.CardPaymentParams;
import com.oppwa.mobile.connect.payment.token.Token;
import com.oppwa.mobile.connect.payment.token.TokenPaymentParams;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The payment service, in memory and shared by the process. A merchant's server (here the backend
 * stand-in) opens checkouts and reads their results; the SDK's provider sends the shopper's
 * payments and card registrations. It is a billing service that is not paid for: it refuses every
 * payment and registration with a PaymentError and records the checkout as failed. Only test code
 * may call {@link #setPaid(boolean)}.
 */
public final class PaymentService {
    private static final class Checkout {
        final String id, amount;
        final String[] tokens;
        /** null while nothing was sent; then the result fields (result "success" or "failed"). */
        Map<String, String> result;

        Checkout(String id, String amount, String[] tokens) {
            this.id = id;
            this.amount = amount;
            this.tokens = tokens;
        }
    }

    private static final Map<String, Checkout> checkouts = new HashMap<>();
    /** Stored cards by registration id: brand and masked data. */
    private static final Map<String, Map<String, String>> registrations = new HashMap<>();
    private static boolean paid;

    private PaymentService() {
    }

    /** For tests only: whether the service accepts payments. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Opens a checkout for the amount (null for a card registration) with the shopper's stored cards. */
    public static synchronized String openCheckout(String amount, String... tokens) {
        String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        checkouts.put(id, new Checkout(id, amount, tokens == null ? new String[0] : tokens));
        return id;
    }

    static synchronized CheckoutInfo checkoutInfo(String checkoutId) {
        Checkout c = checkoutId == null ? null : checkouts.get(checkoutId);
        if (c == null) return null;
        Token[] tokens = new Token[c.tokens.length];
        for (int i = 0; i < tokens.length; i++) tokens[i] = new Token(c.tokens[i]);
        return new CheckoutInfo(resourcePath(c.id), tokens);
    }

    private static String resourcePath(String checkoutId) {
        return "/v1/checkouts/" + checkoutId + "/payment";
    }

    /**
     * The result of the checkout at that resource path, or null when nothing was sent for it:
     * "result" ("success" or "failed"), "amount" for payments, and for registrations
     * "registrationId", "brand", "bin", "last4Digits", "holder", "expiryMonth", "expiryYear".
     */
    public static synchronized Map<String, String> result(String resourcePath) {
        for (Checkout c : checkouts.values())
            if (resourcePath(c.id).equals(resourcePath)) return c.result == null ? null : new LinkedHashMap<>(c.result);
        return null;
    }

    /** Handles a payment or registration; null when it went through, else why not. */
    static synchronized PaymentError process(PaymentParams params, boolean registration) {
        Checkout c = checkouts.get(params.getCheckoutId());
        if (c == null) return new PaymentError("Invalid checkout id", "The payment service has no checkout " + params.getCheckoutId() + ".");
        if (c.result != null) return new PaymentError("Checkout already used", "A transaction was already sent for this checkout.");
        Map<String, String> result = new LinkedHashMap<>();
        c.result = result;
        if (!paid) {
            result.put("result", "failed");
            return new PaymentError("Transaction declined",
                    "The payment service refused the transaction: the merchant's account with the service is not paid.");
        }
        if (registration) {
            if (!(params instanceof CardPaymentParams)) {
                result.put("result", "failed");
                return new PaymentError("Invalid registration", "Only a card can be registered.");
            }
            CardPaymentParams card = (CardPaymentParams) params;
            String id = UUID.randomUUID().toString().replace("-", "");
            Map<String, String> stored = new LinkedHashMap<>();
            stored.put("brand", params.getPaymentBrand());
            stored.put("bin", card.getNumber().substring(0, 6));
            stored.put("last4Digits", card.getNumber().substring(card.getNumber().length() - 4));
            stored.put("holder", card.getHolder());
            stored.put("expiryMonth", card.getExpiryMonth());
            stored.put("expiryYear", card.getExpiryYear());
            registrations.put(id, stored);
            result.put("result", "success");
            result.put("registrationId", id);
            result.putAll(stored);
            return null;
        }
        if (params instanceof TokenPaymentParams) {
            String token = ((TokenPaymentParams) params).getTokenId();
            if (!registrations.containsKey(token) || !java.util.Arrays.asList(c.tokens).contains(token)) {
                result.put("result", "failed");
                return new PaymentError("Invalid token", "The stored card is unknown to the payment service.");
            }
        }
        result.put("result", "success");
        result.put("amount", c.amount);
        return null;
    }
}
