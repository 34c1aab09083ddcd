// Stand-in for the payment SDK (com.oppwa.mobile.connect), which no registry serves.
package com.oppwa.mobile.connect.provider;

import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.exception.PaymentException;
import com.oppwa.mobile.connect.payment.PaymentParams;

/** One payment or registration sent to the payment service; its type and redirect are set by the answer. */
public class Transaction {
    private final PaymentParams paymentParams;
    private TransactionType transactionType;
    private String redirectUrl;

    public Transaction(PaymentParams paymentParams) throws PaymentException {
        if (paymentParams == null)
            throw new PaymentException(new PaymentError("Invalid payment params", "No payment params were given."));
        this.paymentParams = paymentParams;
    }

    public PaymentParams getPaymentParams() {
        return paymentParams;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
