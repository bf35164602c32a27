/*
 * Runs one Google Play purchase at a time through a singleton. start() checks its settings, bumps
 * purchaseAttempt, builds the BillingClient once and connects. When setup succeeds, in-app mode
 * queries owned purchases, consumes those for the requested product, loads product details and
 * launches the billing flow. purchaseUpdateListener2 then picks the first matching purchase whose
 * token was not seen before and consumes it (INAPP) or acknowledges it (SUBS). The connection,
 * query and consume callbacks capture the attempt number and drop out through isCurrentAttempt
 * once that attempt has ended or been replaced. Failures go through failPurchase, which clears the
 * flags and reports PURCHASE_UNKNOWN_PURCHASE.
 */
package com.veldevik.lib.purchase.util;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingModule {

    private Activity activity;
    private BillingModuleCallback billingModuleCallback;
    private BillingClient billingClient;
    /**
     * Sent as a whole to queryProductDetailsAsync; start() rejects it when null or empty.
     */
    private ArrayList<QueryProductDetailsParams.Product> product_contents_List;
    private PurchasesUpdatedListener purchaseUpdateListener;

    boolean mDebugLog = false;
    String mDebugTag = "BillingModule";
    /**
     * Chooses whether owned purchases are cleared first and whether the new purchase is consumed
     * or acknowledged; any value other than INAPP or SUBS makes handlePurchase throw.
     */
    private String PRODUCT_TYPE = BillingClient.ProductType.INAPP; // 기본은 인앱
    /**
     * Order id of the last purchase passed to handlePurchaseINAPP; it stays empty until then and
     * is not reset by start().
     */
    private String mOrderId = "";

    /**
     * True from start() until endPurchase; while set, start() returns at once instead of beginning
     * a second attempt.
     */
    private volatile boolean purchaseInProgress = false;
    /**
     * Set just before launchBillingFlow, so purchase updates that arrive earlier in the attempt
     * are ignored.
     */
    private boolean waitingForNewPurchase = false;
    /**
     * Latched once a matching new purchase is accepted, so a repeated update is not handled twice
     * and a later disconnect does not fail the attempt.
     */
    private boolean processingNewPurchase = false;
    /**
     * Incremented by each start(); callbacks keep the value they were created with and compare it
     * through isCurrentAttempt.
     */
    private int purchaseAttempt = 0;
    private String requestedProductId = "";
    /**
     * Tokens from the owned-purchase query plus accepted new purchases; an update only counts as
     * new when its token is absent, and the set is never cleared between attempts.
     */
    private final Set<String> existingPurchaseTokens = new HashSet<>();

    /**
     * The tag is also used by logError and logWarn, which log even when debug logging is off.
     */
    public void  enableDebugLogging (boolean enable, String tag) {
        mDebugLog = enable; mDebugTag = tag;
    }

    /**
     * Private so the only instance is the one from getInstance.
     */
    private BillingModule() {
    }

    public void enableDebugLogging (boolean enable) {
        mDebugLog = enable;
    }

    private void addPurchaseOrderId (String orderId) {
        mOrderId = orderId;
    }

    /**
     * In INAPP mode, queries owned purchases, fails if the requested product has a purchase that
     * is not PURCHASED (for example pending), and otherwise consumes its PURCHASED entries before
     * getProduct; other types go straight to getProduct.
     */
    private void clearExistingPurchases(int attempt) {
        if(!BillingClient.ProductType.INAPP.equals(PRODUCT_TYPE)) {
            getProduct();
            return;
        }

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> purchases) {
                        if(!isCurrentAttempt(attempt)) return;
                        if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            failPurchase("Existing purchase query failed: " + billingResult.getResponseCode());
                            return;
                        }

                        List<Purchase> consumablePurchases = new ArrayList<>();
                        for(Purchase purchase : purchases) {
                            // Recorded before the product filter, so owned purchases of other
                            // products are also never taken for the new purchase.
                            existingPurchaseTokens.add(purchase.getPurchaseToken());
                            if(!isRequestedProduct(purchase)) continue;
                            if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                failPurchase("Requested product has a pending purchase");
                                return;
                            }
                            consumablePurchases.add(purchase);
                        }
                        // An empty list is valid: index 0 >= size 0 leads straight to getProduct.
                        consumeExistingPurchases(consumablePurchases, 0, attempt);
                    }
                }
        );
    }

    /**
     * Consumes one purchase per call and recurses from the callback, so consumes run in order;
     * with two purchases it consumes index 0, then 1, then index 2 reaches getProduct. Any failed
     * consume ends the attempt.
     */
    private void consumeExistingPurchases(List<Purchase> purchases, int index, int attempt) {
        if(!isCurrentAttempt(attempt)) return;
        if(index >= purchases.size()) {
            getProduct();
            return;
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchases.get(index).getPurchaseToken())
                .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if(!isCurrentAttempt(attempt)) return;
                if(billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    failPurchase("Existing purchase consumption failed: " + billingResult.getResponseCode());
                    return;
                }
                consumeExistingPurchases(purchases, index + 1, attempt);
            }
        });
    }

    /**
     * purchaseAttempt is left alone; because purchaseInProgress becomes false, late callbacks from
     * this attempt fail isCurrentAttempt.
     */
    private void endPurchase() {
        waitingForNewPurchase = false;
        processingNewPurchase = false;
        purchaseInProgress = false;
    }

    /**
     * Callers return right after this, so each failure produces one onPurchaseFinished with a null
     * purchase.
     */
    private void failPurchase(String message) {
        logError(message);
        endPurchase();
        if(billingModuleCallback != null) {
            billingModuleCallback.onPurchaseFinished(BillingModuleCallback.PurchaseProduct.PURCHASE_UNKNOWN_PURCHASE, null);
        }
    }

    /**
     * Set as the BillingClient listener in start(); it acts only between launchBillingFlow and the
     * acceptance of one matching purchase.
     */
    private final PurchasesUpdatedListener purchaseUpdateListener2 = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Handle purchase updates here
            if(!purchaseInProgress || !waitingForNewPurchase || processingNewPurchase) return;
            // Walks the OK list for the first purchase with an unseen token and exactly the
            // requested product; if none matches, nothing changes and the attempt keeps waiting.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    if(!existingPurchaseTokens.contains(purchase.getPurchaseToken())
                            && isRequestedProduct(purchase)) {
                        // A matching purchase that is not yet PURCHASED ends the attempt as a
                        // failure.
                        if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            failPurchase("New purchase is not completed");
                            return;
                        }
                        // The token is recorded and the latch set before handlePurchase, so a
                        // repeated delivery of the same purchase is dropped by the guard.
                        existingPurchaseTokens.add(purchase.getPurchaseToken());
                        processingNewPurchase = true;
                        handlePurchase(purchase);
                        return;
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                logDebug("Purchase canceled - Response: " + getResponseDesc(billingResult.getResponseCode()));
                // Cancellation skips failPurchase and reports PURCHASE_USER_CANCEL instead.
                endPurchase();
                if(billingModuleCallback != null) {
                    billingModuleCallback.onPurchaseFinished(BillingModuleCallback.PurchaseProduct.PURCHASE_USER_CANCEL, null);
                }
            } else {
                failPurchase("Purchase failed: " + billingResult.getResponseCode());
            }
        }
    };

    /**
     * Ends the attempt whatever the acknowledge result is; subscriptions get no callback method
     * for the outcome.
     */
    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            endPurchase();
        }
    };
    /**
     * Holder-class idiom: INSTANCE is built when getInstance first loads this class, and JVM class
     * initialisation runs it once.
     */
    private static class BillingPlaceHolder {
        private static final BillingModule INSTANCE = new BillingModule();
    }

    public static BillingModule getInstance(){
        return BillingPlaceHolder.INSTANCE;
    }

    /**
     * The response listener is bound to the purchaseAttempt current at the time of the call.
     */
    private void getProduct() {

        if (product_contents_List == null || product_contents_List.size() == 0)
            return;

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(product_contents_List)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, getProductCallback(purchaseAttempt));
    }

    /**
     * A non-OK result maps to CONNECTION_FAIL, a null list to PRODUCT_NULL, an empty list to
     * PRODUCT_EMPTY, and otherwise PRODUCT_GET; each failure also calls failPurchase, so
     * onCheckProduct comes before onPurchaseFinished.
     */
    private ProductDetailsResponseListener getProductCallback(int attempt) {
        return new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryProductDetailsResult) {
                // check billingResult
                // process returned productDetailsList

                if(!isCurrentAttempt(attempt)) return;

                List<ProductDetails> productDetailsList = queryProductDetailsResult.getProductDetailsList();

                // Process the result
                if(billingResult.getResponseCode() == 0) {
                    if (productDetailsList == null) {
                        if (billingModuleCallback != null) {
                            billingModuleCallback.onCheckProduct(BillingModule.this, BillingModuleCallback.CheckProduct.PRODUCT_NULL);
                        }
                        failPurchase("Product details are null");
                        return;
                    }

                    if (productDetailsList.size() == 0) {
                        if (billingModuleCallback != null) {
                            billingModuleCallback.onCheckProduct(BillingModule.this, BillingModuleCallback.CheckProduct.PRODUCT_EMPTY);
                        }
                        failPurchase("Product details are empty");
                        return;
                    }

                    // 상품 정보를 성공적으로 받아왔을 때
                    if (billingModuleCallback != null) {
                        billingModuleCallback.onCheckProduct(BillingModule.this, BillingModuleCallback.CheckProduct.PRODUCT_GET);
                    }

                    // PRODUCT_GET has already been reported even if requestedProductId is missing
                    // from the results, which then ends in failPurchase.
                    for(ProductDetails productDetails : productDetailsList) {
                        if(requestedProductId.equals(productDetails.getProductId())) {
                            showBilling(productDetails);
                            return;
                        }
                    }
                    failPurchase("Requested product details not found");
                    return;
                } else {
                    if (billingModuleCallback != null) {
                        billingModuleCallback.onCheckProduct(BillingModule.this, BillingModuleCallback.CheckProduct.CONNECTION_FAIL);
                    }
                    failPurchase("Product query failed: " + billingResult.getResponseCode());
                }
            }
        };
    }

    // Returns a human-readable description for the response code.
    public static String getResponseDesc(int code) {
        String[] iab_msgs = {"-3:Service Timeout", "-2:Feature Not Supported", "-1:Service_Disconnected", "0:OK",
                "1:User Canceled", "2:Service Unavailable", "3:Billing Unavailable", "4:Item unavailable",
                "5:Developer Error", "6:Error", "7:Item Already Owned", "8:Item not owned"};
        // codes -3..8 map to indices 0..11
        if (code >= -3 && code <= 8) {
            // For example code 7 gives index 10, "7:Item Already Owned".
            return iab_msgs[code + 3];
        }
        // Codes outside -3..8, such as 12, give "12:Unknown".
        return String.valueOf(code) + ":Unknown";
    }

    /**
     * Called on every start(), even when the client already exists; the attempt is captured before
     * connecting so both callbacks can tell whether they still belong to it.
     */
    private void getStoreBillingConnection() {
        final int attempt = purchaseAttempt;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                logDebug("구글 결제 서버와 접속이 끊어졌습니다.");
                if (billingModuleCallback != null) {
                    billingModuleCallback.onStoreConnection(BillingModule.this, BillingModuleCallback.OpenStore.CONNECTION_CANCEL);
                }
                // CONNECTION_CANCEL is reported even for a stale attempt, but the attempt is
                // failed only while current and before a new purchase was accepted.
                if(isCurrentAttempt(attempt) && !processingNewPurchase) {
                    failPurchase("Billing service disconnected before purchase completion");
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(!isCurrentAttempt(attempt)) return;
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    logDebug("구글 결제 서버에 접속을 성공하였습니다.");
                    if (billingModuleCallback != null) {
                        billingModuleCallback.onStoreConnection(BillingModule.this, BillingModuleCallback.OpenStore.CONNECTION_OK);
                    }

                    // Setup succeeded, so the sequence goes on to clearing owned purchases.
                    clearExistingPurchases(attempt);
                } else {
                    logDebug("구글 결제 서버 접속에 실패하였습니다.\n오류코드: " + billingResult.getResponseCode());
                    if (billingModuleCallback != null) {
                        billingModuleCallback.onStoreConnection(BillingModule.this, BillingModuleCallback.OpenStore.CONNECTION_FAIL);
                    }
                    failPurchase("Billing connection failed: " + billingResult.getResponseCode());

                }
            }
        });
    }


    /**
     * The switch runs when an update arrives, so it uses PRODUCT_TYPE as set at that moment; an
     * unknown type throws out of the purchases-updated listener.
     */
    private void handlePurchase(Purchase purchase) {
        switch(PRODUCT_TYPE) {
            case BillingClient.ProductType.INAPP:
                handlePurchaseINAPP(purchase);
                break;
            case BillingClient.ProductType.SUBS:
                handlePurchaseSUBS(purchase);
                break;
            default:
                throw new IllegalArgumentException("Undefined purchase type!");
        }

    }

    /**
     * An already acknowledged subscription ends the attempt at once; otherwise
     * acknowledgePurchaseResponseListener ends it.
     */
    private void handlePurchaseSUBS(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // acknowledge the purchase if it is not acknowledged yet
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            } else {
                endPurchase();
            }
        }
    }

    /**
     * For example, a callback holding attempt 3 after start() has moved to 4, or after
     * endPurchase, gets false and does nothing.
     */
    private boolean isCurrentAttempt(int attempt) {
        return purchaseInProgress && purchaseAttempt == attempt;
    }

    /**
     * Only purchases with exactly one product equal to requestedProductId match; multi-product
     * purchases never do.
     */
    private boolean isRequestedProduct(Purchase purchase) {
        return purchase.getProducts().size() == 1
            && purchase.getProducts().contains(requestedProductId);
    }

    private void showBilling(ProductDetails productDetails) {

        String offerToken = "";
        if(productDetails.getSubscriptionOfferDetails() != null) {
            for (int i = 0; i < productDetails.getSubscriptionOfferDetails().size(); i++) {
                // take the first offer that has a token
                ProductDetails.SubscriptionOfferDetails offerDetails = productDetails.getSubscriptionOfferDetails().get(i);
                if(!offerDetails.getOfferToken().isEmpty()) {
                    offerToken = offerDetails.getOfferToken();
                    break;
                }
            }
        }

        // The flow carries one product, the details matched to requestedProductId.
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Set before the launch so that updates produced by the flow pass the listener's guard.
        waitingForNewPurchase = true;
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        // A launch error is reported only while the attempt is still in progress, which avoids a
        // second failure report.
        if(responseCode != BillingClient.BillingResponseCode.OK && purchaseInProgress) {
            failPurchase("Launching billing flow failed: " + responseCode);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public String getPurchaseOrderId () {
        return mOrderId;
    }

    /**
     * Records the order id, captures the attempt and consumes the token; the callback reports
     * CONSUME_OK or CONSUME_FAIL with that order id and the returned token.
     */
    public void handlePurchaseINAPP (Purchase purchase) {

        String orderId = purchase.getOrderId();
        int attempt = purchaseAttempt;
        addPurchaseOrderId(orderId);

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult responseCode, String outToken) {
                // A consume result for an ended or replaced attempt is dropped without a callback.
                if(!isCurrentAttempt(attempt)) return;
                try {
                    if (billingModuleCallback != null) {

                        BillingModuleCallback.ConsumeProduct res;
                        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            res = BillingModuleCallback.ConsumeProduct.CONSUME_OK;
                        } else {
                            res = BillingModuleCallback.ConsumeProduct.CONSUME_FAIL;
                        }

                        billingModuleCallback.onConsumeFinished(res, orderId, outToken);
                    }
                } finally {
                    // In finally, so the attempt ends even if the callback throws.
                    endPurchase();
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Lets callers see whether a start() call would be ignored.
     */
    public boolean isPurchaseInProgress() {
        return purchaseInProgress;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(mDebugTag, msg);
    }

    /**
     * Logs at error level whatever mDebugLog is.
     */
    void logError(String msg) {
        Log.e(mDebugTag, "In-app billing error: " + msg);
    }

    void logWarn(String msg) {
        Log.w(mDebugTag, "In-app billing warning: " + msg);
    }

    public BillingModule setBillingModuleCallback(BillingModuleCallback billingModuleCallback) {
        this.billingModuleCallback = billingModuleCallback;
        return this;
    }


    /**
     * productId is the value matched by isRequestedProduct and by the product-details search, so
     * it should be one of the ids in the list.
     */
    public BillingModule setContentsList(ArrayList<QueryProductDetailsParams.Product> comtents, String productId) {
        this.product_contents_List = comtents;
        this.requestedProductId = productId;
        return this;
    }

    /**
     * Sets the product type used when handling purchases.
     */
    public BillingModule setPurchaseType (@BillingClient.ProductType String type) {
        // Read at several stages, so a change made during an attempt affects the stages that
        // follow it.
        this.PRODUCT_TYPE = type;
        return this;
    }

    /**
     * whereToUse and setContentsList must be called first, or this throws
     * IllegalArgumentException; a call made during an attempt returns without doing anything.
     */
    public BillingModule start() {
        if(this.purchaseInProgress) return this;
        if(this.activity == null) throw new IllegalArgumentException("activity must be 'Not Null'");
        if(this.product_contents_List == null) throw new IllegalArgumentException("product list must be 'not Null'");
        if(this.product_contents_List.size() == 0) throw new IllegalArgumentException("product list size greater than '0'");

        this.waitingForNewPurchase = false;
        this.processingNewPurchase = false;
        // Raising the counter invalidates any late callbacks from earlier attempts.
        this.purchaseAttempt++;

        // The client is built once with the first activity and kept; a later whereToUse only
        // changes the activity used for launchBillingFlow.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(purchaseUpdateListener2)
                    .enablePendingPurchases(
                            PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }

        // Set before connecting so the setup callback passes isCurrentAttempt.
        purchaseInProgress = true;
        getStoreBillingConnection();
        return this;
    }

    public BillingModule whereToUse(Activity activity) {
        this.activity = activity;
        return this;
    }
}
