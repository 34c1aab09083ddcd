// Stand-in for the payment SDK (com.oppwa.mobile.connect), which no registry serves.
package com.oppwa.mobile.connect.exception;

/** Why a request to the payment service failed: a short message and a longer explanation. */
public class PaymentError {
    private final String errorMessage;
    private final String errorInfo;

    public PaymentError(String errorMessage, String errorInfo) {
        this.errorMessage = errorMessage == null ? "" : errorMessage;
        this.errorInfo = errorInfo == null ? "" : errorInfo;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
