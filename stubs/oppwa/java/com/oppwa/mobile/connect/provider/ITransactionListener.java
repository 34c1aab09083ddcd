// Stand-in for the payment SDK (com.oppwa.mobile.connect), which no registry serves.
package com.oppwa.mobile.connect.provider;

import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.payment.BrandsValidation;
import com.oppwa.mobile.connect.payment.CheckoutInfo;
import com.oppwa.mobile.connect.payment.ImagesRequest;

/** Answers of the payment provider; they arrive on a worker thread, not the main thread. */
public interface ITransactionListener {
    void brandsValidationRequestSucceeded(BrandsValidation brandsValidation);

    void brandsValidationRequestFailed(PaymentError paymentError);

    void imagesRequestSucceeded(ImagesRequest imagesRequest);

    void imagesRequestFailed();

    void paymentConfigRequestSucceeded(CheckoutInfo checkoutInfo);

    void paymentConfigRequestFailed(PaymentError paymentError);

    void transactionCompleted(Transaction transaction);

    void transactionFailed(Transaction transaction, PaymentError paymentError);
}
