// Stand-in for the payment SDK (com.oppwa.mobile.connect), which no registry serves.
package com.oppwa.mobile.connect.payment;

/** A brand images answer; the app only names the type. */
public class ImagesRequest {
}
