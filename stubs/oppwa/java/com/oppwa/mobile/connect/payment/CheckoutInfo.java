// Stand-in for the payment SDK (com.oppwa.mobile.connect), which no registry serves.
package com.oppwa.mobile.connect.payment;

import com.oppwa.mobile.connect.payment.token.Token;

/** A checkout as the payment service holds it: where its result is read, and the shopper's stored cards. */
public class CheckoutInfo {
    private final String resourcePath;
    private final Token[] tokens;

    public CheckoutInfo(String resourcePath, Token[] tokens) {
        this.resourcePath = resourcePath;
        this.tokens = tokens;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public Token[] getTokens() {
        return tokens.clone();
    }
}
