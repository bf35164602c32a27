// Stand-in for Google Play billing (the Play Store's billing service), which these machines lack.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
