// Stand-in for the payment SDK (com.oppwa.mobile.connect), which no registry serves.
package com.oppwa.mobile.connect.provider;

/** Which of the payment service's systems the provider talks to. */
public final class Connect {
    private Connect() {
    }

    public enum ProviderMode {
        LIVE
    }
}
