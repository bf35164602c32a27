// Stand-in for Google Play billing (the Play Store's billing service), which these machines lack.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    /**
     * UNSPECIFIED_STATE (0) is missing here, though the real PurchaseState defines it.
     */
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    final List<String> products;
    final String type;
    final int state;
    final String token;
    final String orderId;
    boolean acknowledged = false;

    Purchase(String productId, String type, int state, String token, String orderId) {
        this.products = Collections.singletonList(productId);
        this.type = type;
        this.state = state;
        this.token = token;
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return token;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPurchaseState() {
        return state;
    }

    public List<String> getProducts() {
        return products;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
