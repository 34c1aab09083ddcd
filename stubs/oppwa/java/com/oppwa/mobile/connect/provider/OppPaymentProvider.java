// Stand-in for the payment SDK (com.oppwa.mobile.connect), which no registry serves.
package com.oppwa.mobile.connect.provider;

import android.content.Context;

import com.oppwa.mobile.connect.exception.PaymentError;
import com.oppwa.mobile.connect.exception.PaymentException;
import com.oppwa.mobile.connect.payment.CheckoutInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends checkout look-ups, payments and card registrations to the payment service
 * ({@link PaymentService}) and answers the listener on a worker thread, as the SDK does.
 */
public class OppPaymentProvider {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "payment-provider");
        t.setDaemon(true);
        return t;
    });

    private final Connect.ProviderMode mode;

    public OppPaymentProvider(Context context, Connect.ProviderMode mode) {
        this.mode = mode;
    }

    public void requestCheckoutInfo(String checkoutId, ITransactionListener listener) {
        WORKER.execute(() -> {
            CheckoutInfo info = PaymentService.checkoutInfo(checkoutId);
            if (info == null)
                listener.paymentConfigRequestFailed(new PaymentError("Invalid checkout id",
                        "The payment service has no checkout " + checkoutId + "."));
            else
                listener.paymentConfigRequestSucceeded(info);
        });
    }

    /** Pays a checkout. */
    public void submitTransaction(Transaction transaction, ITransactionListener listener) throws PaymentException {
        send(transaction, false, listener);
    }

    /** Stores a card for a checkout opened for a registration. */
    public void registerTransaction(Transaction transaction, ITransactionListener listener) throws PaymentException {
        send(transaction, true, listener);
    }

    private void send(Transaction transaction, boolean registration, ITransactionListener listener) throws PaymentException {
        if (transaction == null)
            throw new PaymentException(new PaymentError("Invalid transaction", "No transaction was given."));
        WORKER.execute(() -> {
            PaymentError error = PaymentService.process(transaction.getPaymentParams(), registration);
            transaction.setTransactionType(TransactionType.SYNC);
            if (error != null) listener.transactionFailed(transaction, error);
            else listener.transactionCompleted(transaction);
        });
    }
}
