// Stand-in for the payment SDK (com.oppwa.mobile.connect), which no registry serves.
package com.oppwa.mobile.connect.exception;

/** Thrown when payment parameters or a transaction cannot be built. */
public class PaymentException extends Exception {
    public PaymentException(PaymentError error) {
        super(error.getErrorMessage());
    }
}
