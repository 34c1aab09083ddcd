// Stand-in for the payment SDK (com.oppwa.mobile.connect), which no registry serves.
package com.oppwa.mobile.connect.provider;

/** SYNC: the result is final at once; ASYNC: the shopper must first visit the redirect URL. */
public enum TransactionType {
    SYNC,
    ASYNC
}
