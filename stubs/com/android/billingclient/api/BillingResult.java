// Stand-in for Google Play billing (the Play Store's billing service), which these machines lack.
package com.android.billingclient.api;

/**
 * There is no debug message and no public builder, unlike the real BillingResult.
 */
public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
