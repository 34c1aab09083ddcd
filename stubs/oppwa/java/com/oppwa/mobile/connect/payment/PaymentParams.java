// Stand-in for the payment SDK (com.oppwa.mobile.connect), which no registry serves.
package com.oppwa.mobile.connect.payment;

import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.exception.PaymentException;

/** What a transaction pays with, for one checkout. */
public abstract class PaymentParams {
    private final String checkoutId;
    private final String paymentBrand;
    private String shopperResultUrl;

    protected PaymentParams(String checkoutId, String paymentBrand) throws PaymentException {
        if (checkoutId == null || checkoutId.trim().isEmpty())
            throw new PaymentException(new PaymentError("Invalid checkout id", "The checkout id is empty."));
        if (paymentBrand == null || paymentBrand.trim().isEmpty())
            throw new PaymentException(new PaymentError("Invalid payment brand", "The payment brand is empty."));
        this.checkoutId = checkoutId;
        this.paymentBrand = paymentBrand;
    }

    public String getCheckoutId() {
        return checkoutId;
    }

    public String getPaymentBrand() {
        return paymentBrand;
    }

    /** Where the shopper comes back after an asynchronous (3-D Secure) step. */
    public void setShopperResultUrl(String shopperResultUrl) {
        this.shopperResultUrl = shopperResultUrl;
    }
}
