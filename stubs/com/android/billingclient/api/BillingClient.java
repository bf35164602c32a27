// Stand-in for Google Play billing (the Play Store's billing service), which these machines lack.
// Purchases of the account on this device are kept until consumed. It answers unpaid: a billing
// flow ends USER_CANCELED unless a test has called payNextFlow(). Listeners answer on the main
// looper, after the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Bought and not yet consumed. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean nextFlowPaid = false;
    private static int orders = 0;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Tests only: the next billing flow ends paid, with one new PURCHASED purchase. */
    public static void payNextFlow() {
        nextFlowPaid = true;
    }

    /** Tests only: the account owns an in-app product bought elsewhere, in the given state. */
    public static void addOwnedPurchase(String productId, int purchaseState) {
        owned.add(newPurchase(productId, ProductType.INAPP, purchaseState));
    }

    private static Purchase newPurchase(String productId, String type, int state) {
        orders++;
        return new Purchase(productId, type, state, UUID.randomUUID().toString(), "ORDER." + orders);
    }

    private static Purchase ownedByToken(String token) {
        for (Purchase p : owned) if (p.token.equals(token)) return p;
        return null;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) if (p.type.equals(params.productType)) list.add(p);
        post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : params.productList) {
            // Only an id a store can hold has details: lower-case letters, digits, '_' and '.'.
            if (p.productId.matches("[a-z0-9][a-z0-9_.]*")) details.add(new ProductDetails(p.productId, p.productType));
        }
        post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), new QueryProductDetailsResult(details)));
    }

    /** Answers whether the flow opened; how it ends reaches the purchases listener later. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        for (Purchase p : owned) {
            if (p.products.contains(details.productId)) return result(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        boolean paid = nextFlowPaid;
        nextFlowPaid = false;
        post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase purchase = newPurchase(details.productId, details.type, Purchase.PurchaseState.PURCHASED);
            owned.add(purchase);
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), list);
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase p = ownedByToken(params.purchaseToken);
        owned.remove(p);
        int code = p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> responseListener.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase p = ownedByToken(params.purchaseToken);
        if (p != null) p.acknowledged = true;
        int code = p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> responseListener.onAcknowledgePurchaseResponse(result(code)));
    }
}
