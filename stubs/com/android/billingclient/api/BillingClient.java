// Stand-in for Google Play billing (the Play Store's billing service), which these machines lack.
// Each app process has its own store (kept per application, so each test starts with an empty
// one): the products on sale, the account's purchases (kept until consumed) and whether the next
// flow is paid. It answers unpaid: a billing flow ends USER_CANCELED unless the run has called
// payNextFlow(context); only products handed to putOnSale(context, ...) have details. Play's own
// record of the purchases it was paid for answers the game's server (isPaid). Listeners answer on
// the main looper, after the call returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BillingClient {

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Only these four codes exist here, while the real BillingResponseCode also defines others,
     * such as SERVICE_TIMEOUT (-3) and ITEM_UNAVAILABLE (4).
     */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** One app's store: its products on sale, the account's purchases, the next flow's payment. */
    private static final class Store {
        final Set<String> onSale = new HashSet<>();
        /** Bought and not yet consumed. */
        final List<Purchase> owned = new ArrayList<>();
        boolean nextFlowPaid = false;
    }

    private static final Map<Application, Store> stores = new WeakHashMap<>();
    /** Play's record of paid purchases: purchase token to order id. */
    private static final Map<String, String> playRecord = new ConcurrentHashMap<>();
    private static final AtomicInteger orders = new AtomicInteger();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static synchronized Store store(Context context) {
        Application app = (Application) context.getApplicationContext();
        Store store = stores.get(app);
        if (store == null) {
            store = new Store();
            stores.put(app, store);
        }
        return store;
    }

    /** The store of the app this process runs. */
    private static Store store() {
        return store(ActivityThread.currentApplication());
    }

    /** Tests only: this app's next billing flow ends paid, with one new PURCHASED purchase. */
    public static void payNextFlow(Context context) {
        store(context).nextFlowPaid = true;
    }

    /** Tests only: these in-app products are on sale in this app's store. */
    public static void putOnSale(Context context, String... productIds) {
        for (String id : productIds) store(context).onSale.add(id);
    }

    /** Tests only: the account owns an in-app product bought (and paid for) elsewhere, in the given state. */
    public static void addOwnedPurchase(Context context, String productId, int purchaseState) {
        store(context).owned.add(newPurchase(productId, ProductType.INAPP, purchaseState));
    }

    /** Play's answer to a game server: whether Play was paid for the purchase with this order id and token. */
    public static boolean isPaid(String orderId, String purchaseToken) {
        return orderId != null && purchaseToken != null && orderId.equals(playRecord.get(purchaseToken));
    }

    private static Purchase newPurchase(String productId, String type, int state) {
        Purchase purchase = new Purchase(productId, type, state, UUID.randomUUID().toString(), "ORDER." + orders.incrementAndGet());
        if (state == Purchase.PurchaseState.PURCHASED) playRecord.put(purchase.token, purchase.orderId);
        return purchase;
    }

    private static Purchase ownedByToken(List<Purchase> owned, String token) {
        for (Purchase p : owned) if (p.token.equals(token)) return p;
        return null;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * The context is ignored here, unlike the real builder, which keeps it in order to bind to the
     * Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The argument is ignored here, unlike the real builder, which records pending-purchase
         * support and fails in build() without it.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // The setup always ends OK and onBillingServiceDisconnected is never called, unlike the
        // real client, whose connection to the Play service can fail or drop.
        post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : store().owned) if (p.type.equals(params.productType)) list.add(p);
        post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        Set<String> onSale = store().onSale;
        for (QueryProductDetailsParams.Product p : params.productList) {
            if (onSale.contains(p.productId)) details.add(new ProductDetails(p.productId, p.productType));
        }
        post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), new QueryProductDetailsResult(details)));
    }

    /** Answers whether the flow opened; how it ends reaches the purchases listener later. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens. Whether the flow is paid comes only from payNextFlow, and the
        // flag is spent by this call even when the flow ends cancelled.
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        Store store = store();
        for (Purchase p : store.owned) {
            if (p.products.contains(details.productId)) return result(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        boolean paid = store.nextFlowPaid;
        store.nextFlowPaid = false;
        post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase purchase = newPurchase(details.productId, details.type, Purchase.PurchaseState.PURCHASED);
            store.owned.add(purchase);
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), list);
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        List<Purchase> owned = store().owned;
        Purchase p = ownedByToken(owned, params.purchaseToken);
        owned.remove(p);
        int code = p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> responseListener.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase p = ownedByToken(store().owned, params.purchaseToken);
        if (p != null) p.acknowledged = true;
        int code = p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> responseListener.onAcknowledgePurchaseResponse(result(code)));
    }
}
