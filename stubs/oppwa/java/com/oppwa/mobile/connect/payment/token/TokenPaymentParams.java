// Stand-in for the payment SDK (com.oppwa.mobile.connect), which no registry serves.
package com.oppwa.mobile.connect.payment.token;

import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.exception.PaymentException;
import com.oppwa.mobile.connect.payment.PaymentParams;

/** Pays with a stored card (a registration token). */
public class TokenPaymentParams extends PaymentParams {
    private final String tokenId;

    public TokenPaymentParams(String checkoutId, String tokenId, String paymentBrand) throws PaymentException {
        super(checkoutId, paymentBrand);
        if (tokenId == null || tokenId.trim().isEmpty())
            throw new PaymentException(new PaymentError("Invalid token", "The token id is empty."));
        this.tokenId = tokenId;
    }

    public String getTokenId() {
        return tokenId;
    }
}
