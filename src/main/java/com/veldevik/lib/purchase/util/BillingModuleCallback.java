/*
 * Receives the billing module's results: product lookup, store connection, failed or cancelled
 * purchases, and consumption.
 */
package com.veldevik.lib.purchase.util;

import com.android.billingclient.api.Purchase;

public interface BillingModuleCallback {

    public enum ConsumeProduct {
        CONSUME_OK, CONSUME_FAIL
    }
    public enum PurchaseProduct {
        PURCHASE_UNKNOWN_PURCHASE, PURCHASE_USER_CANCEL
    }

    public enum OpenStore {
        CONNECTION_FAIL, CONNECTION_OK, CONNECTION_CANCEL
    }

    public enum CheckProduct {
        PRODUCT_NULL, PRODUCT_EMPTY, PRODUCT_GET, CONNECTION_FAIL
    }

    void onCheckProduct(BillingModule module, CheckProduct result);
    void onStoreConnection(BillingModule module, OpenStore result);
    /**
     * BillingModule always passes null as the purchase here.
     */
    void onPurchaseFinished(PurchaseProduct result, Purchase purchase);
    /**
     * orderId and token come from the consumed purchase.
     */
    void onConsumeFinished(ConsumeProduct result, String orderId, String token);
}
