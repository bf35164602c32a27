/*
 * Robolectric tests that drive the BillingModule singleton through the stub Play billing client
 * and compare the callback calls it makes, recorded as strings, with the expected order. Each test
 * first sets up the per-app stub store: the products on sale, purchases the account already owns,
 * and whether the next billing flow is paid. It then starts the module with one INAPP product and
 * idles the main looper so the answers the stub posted can run. The calls list is shared by every
 * run in a test and cleared at the start of each run.
 */
package com.veldevik.lib.purchase.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingModuleTest {
    /**
     * The expected calls when the flow opens but is not paid: connection, product details, then a
     * cancelled purchase with no Purchase object.
     */
    private static final List<String> CANCELLED = Arrays.asList("store CONNECTION_OK", "check PRODUCT_GET", "purchase PURCHASE_USER_CANCEL null");
    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    private final BillingModuleCallback callback = new BillingModuleCallback() {
        public void onCheckProduct(BillingModule module, CheckProduct result) { calls.add("check " + result); }
        public void onStoreConnection(BillingModule module, OpenStore result) { calls.add("store " + result); }
        public void onPurchaseFinished(PurchaseProduct result, Purchase purchase) { calls.add("purchase " + result + " " + purchase); }
        // Only whether the token is non-empty is recorded, because the stub gives each purchase a
        // random UUID token that the test cannot predict.
        public void onConsumeFinished(ConsumeProduct result, String orderId, String token) { calls.add("consume " + result + " " + orderId + " " + !token.isEmpty()); }
    };

    @Before
    public void putProductsOnSale() {
        // The stub store is kept per application, so every test starts with only these two
        // products on sale and with an unpaid next flow.
        BillingClient.putOnSale(activity, "gem_100", "gem_owned");
    }

    // As InApp_Google: the module with its activity and callback, one INAPP product, start.
    private BillingModule start(String requested, String... listed) {
        BillingModule module = BillingModule.getInstance().whereToUse(activity).setBillingModuleCallback(callback);
        ArrayList<Product> contents = new ArrayList<>();
        for (String id : listed) contents.add(Product.newBuilder().setProductId(id).setProductType(BillingClient.ProductType.INAPP).build());
        module.setContentsList(contents, requested);
        return module.start();
    }

    private List<String> run(String requested, String... listed) {
        calls.clear();
        BillingModule module = start(requested, listed);
        // The stub posts every listener answer to the main looper, so no callback arrives until
        // the looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        // Once the queued answers have all run, the attempt must be over, whether it ended in a
        // purchase, a consume or a failure.
        assertFalse(module.isPurchaseInProgress());
        return calls;
    }

    @Test
    public void paidFlowIsConsumedAndReported() {
        BillingClient.payNextFlow(activity);
        List<String> calls = run("gem_100", "gem_100");
        assertEquals(Arrays.asList("store CONNECTION_OK", "check PRODUCT_GET",
                "consume CONSUME_OK " + BillingModule.getInstance().getPurchaseOrderId() + " true"), calls);
    }

    @Test
    public void unpaidFlowEndsCancelled() {
        assertEquals(CANCELLED, run("gem_100", "gem_100"));
    }

    @Test
    public void ownedCopiesAreConsumedFirstAndAPendingCopyEnds() {
        BillingClient.addOwnedPurchase(activity, "gem_owned", Purchase.PurchaseState.PURCHASED);
        BillingClient.addOwnedPurchase(activity, "gem_owned", Purchase.PurchaseState.PURCHASED);
        BillingClient.payNextFlow(activity);
        // The stub refuses a flow while any copy of the product is owned, so both owned copies
        // must be consumed before the paid flow. Only the third recorded call is checked.
        String last = run("gem_owned", "gem_owned").get(2);
        assertEquals("consume CONSUME_OK " + BillingModule.getInstance().getPurchaseOrderId() + " true", last);

        BillingClient.addOwnedPurchase(activity, "gem_pending", Purchase.PurchaseState.PENDING);
        // With a PENDING copy owned, the expected calls are the connection and then an
        // unknown-purchase result, with no details check in between.
        assertEquals(Arrays.asList("store CONNECTION_OK", "purchase PURCHASE_UNKNOWN_PURCHASE null"), run("gem_pending", "gem_pending"));
    }

    @Test
    public void detailsEmptyOrWithoutTheRequestedIdEnd() {
        // Nothing called "Not Sold" is on sale, so the details list comes back empty.
        assertEquals(Arrays.asList("store CONNECTION_OK", "check PRODUCT_EMPTY", "purchase PURCHASE_UNKNOWN_PURCHASE null"),
                run("Not Sold", "Not Sold"));
        // Details are returned for gem_100, but the requested id gem_200 is not among them.
        assertEquals(Arrays.asList("store CONNECTION_OK", "check PRODUCT_GET", "purchase PURCHASE_UNKNOWN_PURCHASE null"),
                run("gem_200", "gem_100"));
    }

    @Test
    public void startDuringAnAttemptDoesNothingAndNeedsActivityAndProducts() {
        BillingModule module = start("gem_100", "gem_100");
        // A second start during a running attempt returns the same module without throwing, even
        // though the activity is null.
        assertSame(module, module.whereToUse(null).start());
        // The activity is put back before idling so the first attempt can finish with a valid
        // activity.
        module.whereToUse(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first attempt's calls are recorded, which shows the second start did nothing.
        assertEquals(CANCELLED, calls);

        // Once the attempt is over, a start with a null activity throws.
        assertThrows(IllegalArgumentException.class, () -> module.whereToUse(null).start());
        module.whereToUse(activity).setContentsList(new ArrayList<>(), "gem_100");
        // An empty product list also makes start throw.
        assertThrows(IllegalArgumentException.class, module::start);
    }

    @Test
    public void describesResponseCodes() {
        // Descriptions take the form "code:text", and a code with no entry, such as 9, gives
        // "Unknown".
        assertEquals("-3:Service Timeout", BillingModule.getResponseDesc(-3));
        assertEquals("8:Item not owned", BillingModule.getResponseDesc(8));
        assertEquals("9:Unknown", BillingModule.getResponseDesc(9));
    }
}
