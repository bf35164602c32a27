/*
 * Drives in-app purchases from ActDragonVillage.requestPurchase through BillingModule to the store
 * client, the server's /cash_log.php and the game's callbacks. BillingClient's putOnSale,
 * payNextFlow and addOwnedPurchase set what the store offers, whether the next flow is paid and
 * what the account already owns. Results are read from ShadowActDragonVillage's call log, the
 * requests GameServer recorded and Airbridge's tracked events. setUp launches the game and then
 * clears the server and the call log, so start-up traffic never appears in assertions.
 */
package com.veldevik.lib.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.ab180.airbridge.Airbridge;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.veldevik.game.ShadowActDragonVillage;
import com.veldevik.lib.ActDragonVillage;
import com.veldevik.lib.manager.Manager_Net;
import com.veldevik.lib.object.Data_Request;
import com.veldevik.lib.purchase.util.BillingModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String API = "https://api.game-server.example/";
    private ActDragonVillage game;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        game = Robolectric.setupActivity(ActDragonVillage.class);
        // Waiting for the start-up request makes sure the launch has reached the server before
        // products go on sale.
        GameServer.request("api.server.example", "/totalPage.php");
        BillingClient.putOnSale(game, "gem_5000", "gem_10000");
        idle();
        GameServer.clear();
        ShadowActDragonVillage.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As the native game calls it: user no, call code, store product id, price, own purchase, release, version, item code, label, white list, post delivery, api address. */
    private static void buy(int callCode, String productId, int version, int itemCode, boolean post, String api) {
        // The fixed arguments are user 7, price 5000, an empty label, and no white list.
        ActDragonVillage.requestPurchase(7, callCode, productId, 5000, 1, 1, version, itemCode, "", false, post, api);
    }

    /** Runs the main looper's tasks one at a time until the store flow has ended. */
    private static void runUntilTheFlowEnds() {
        // runOneTask, rather than idle, lets the loop stop as soon as the flow ends, so the test
        // can tell whether a result was delivered inside the flow or afterwards. After 50 tasks
        // the loop stops regardless.
        for (int i = 0; i < 50 && BillingModule.getInstance().isPurchaseInProgress(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** The account's in-app purchases that the store still holds (not consumed). */
    private List<Purchase> owned() {
        List<Purchase> owned = new ArrayList<>();
        // The listener fills the list only when the main looper runs, hence the idle before
        // returning.
        BillingClient.newBuilder(game).build().queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (r, list) -> owned.addAll(list));
        idle();
        return owned;
    }

    private static List<GameServer.Request> cashLogs() {
        return GameServer.requests("api.game-server.example", "/cash_log.php");
    }

    @Test
    public void paidPurchaseIsConsumedConfirmedAndDeliveredToTheGame() {
        // Earlier events are counted first, so only the event caused by this purchase is checked.
        int events = Airbridge.getTrackedEvents().size();
        // Without payNextFlow the next store flow ends unpaid, as the test for unpaid purchases
        // shows.
        BillingClient.payNextFlow(game);
        buy(2, "gem_5000", 2160, 0, false, API);
        idle();

        // Call code 2 with item code 0 is sent to the server as 70 and given to the game as
        // InAppPurchaseUpdateGem(70).
        assertEquals(List.of("InAppPurchaseUpdateGem(70)"), ShadowActDragonVillage.calls());
        GameServer.Request log = cashLogs().get(0);
        assertEquals("POST", log.method);
        assertEquals(List.of("7", "70", BillingModule.getInstance().getPurchaseOrderId()),
                List.of(log.param("userNo"), log.param("itemCode"), log.param("orderId")));
        assertFalse(log.param("receipt_data").isEmpty());
        // The delivery parameter is only sent when post delivery is asked for.
        assertNull(log.param("delivery"));
        // The purchase was consumed, so the store no longer holds it.
        assertTrue(owned().isEmpty());

        List<Airbridge.Event> tracked = Airbridge.getTrackedEvents();
        assertEquals(events + 1, tracked.size());
        Airbridge.Event event = tracked.get(events);
        assertEquals("airbridge.ecommerce.order.completed", event.category);
        assertEquals(5000, event.attributes.get("value"));
        Map<?, ?> product = (Map<?, ?>) ((List<?>) event.attributes.get("products")).get(0);
        assertEquals(List.of("gem_5000", 5000), List.of(product.get("productID"), product.get("price")));
    }

    @Test
    public void postDeliveryAskedAndGrantedGoesToThePostCallback() {
        BillingClient.payNextFlow(game);
        buy(3, "gem_10000", 2160, 0, true, API);
        idle();
        // Asking for post delivery adds delivery=post, and the result goes to
        // InAppPurchasePostDelivered with call code 3 instead of InAppPurchaseUpdateGem.
        assertEquals("post", cashLogs().get(0).param("delivery"));
        assertEquals(List.of("InAppPurchasePostDelivered(200, 3)"), ShadowActDragonVillage.calls());
    }

    @Test
    public void unpaidGivesZeroAndAStoreFailureMinusOne() {
        // The first flow is not paid and gives 0; a product not on sale makes the store fail and
        // gives -1. Neither ever reaches the server.
        buy(2, "gem_5000", 2160, 0, false, API);
        idle();
        buy(2, "Not Sold", 2160, 0, false, API);
        idle();
        assertEquals(List.of("InAppPurchaseUpdateGem(0)", "InAppPurchaseUpdateGem(-1)"), ShadowActDragonVillage.calls());
        assertTrue(cashLogs().isEmpty());
    }

    @Test
    public void aReceiptTheServerConfirmedBeforeOrAReplyThatIsNotJsonGivesMinusTwo() {
        // a copy bought and reported on another device: the server has confirmed its receipt already
        BillingClient.addOwnedPurchase(game, "gem_5000", Purchase.PurchaseState.PURCHASED);
        Purchase copy = owned().get(0);
        // Posting the owned copy's receipt directly makes the server record it as confirmed, with
        // the reply {"r":1}.
        assertEquals("{\"r\":1}", Manager_Net.getInstance().Connect_Server(game, API + "cash_log.php", List.of(
                new Data_Request("orderId", copy.getOrderId()), new Data_Request("receipt_data", copy.getPurchaseToken())), "POST"));
        // Play hands the copy to this device's purchase: the game reports the same receipt again
        buy(3, "gem_10000", 2160, 0, false, API);
        // The copy is handed to BillingModule while the purchase with call code 3 is pending. Its
        // second report of the same receipt is refused, and the game gets -2.
        BillingModule.getInstance().handlePurchaseINAPP(copy);
        idle();
        BillingClient.payNextFlow(game);
        // Here the api address points to a path the server does not have, so its reply is not
        // JSON. That also gives -2, and shows the only toast.
        buy(2, "gem_5000", 2160, 0, false, API + "nowhere/");
        idle();

        assertEquals(List.of(copy.getPurchaseToken(), copy.getPurchaseToken()),
                cashLogs().stream().map(r -> r.param("receipt_data")).collect(Collectors.toList()));
        assertEquals(1, GameServer.requests("api.game-server.example", "/nowhere/cash_log.php").size());
        assertEquals(List.of("InAppPurchaseUpdateGem(-2)", "InAppPurchaseUpdateGem(-2)"), ShadowActDragonVillage.calls());
        assertEquals(1, ShadowToast.shownToastCount()); // the parse error only: the refusal was JSON
    }

    @Test
    public void callCodeTableUnlessAnItemCodeIsGivenAndOneRequestAtATime() {
        BillingClient.payNextFlow(game);
        // Call code 205 with item code 0 is mapped by the table to 1235. The purchase with call
        // code 3 comes while that one is still in progress and yields no result at all.
        buy(205, "gem_5000", 2160, 0, false, API);
        buy(3, "gem_10000", 2160, 1234, false, API);
        idle();
        BillingClient.payNextFlow(game);
        // A non-zero item code is used as given: call code 2 would otherwise map to 70.
        buy(2, "gem_5000", 2160, 1234, false, API);
        idle();

        assertEquals(List.of("1235", "1234"), cashLogs().stream().map(r -> r.param("itemCode")).collect(Collectors.toList()));
        assertEquals(List.of("InAppPurchaseUpdateGem(1235)", "InAppPurchaseUpdateGem(1234)"), ShadowActDragonVillage.calls());
    }

    @Test
    public void resultsReachTheGameOnTheGlThreadFromVersion2160() {
        buy(2, "gem_5000", 2159, 0, false, API);
        // Below version 2160 the result is delivered while the flow itself runs.
        runUntilTheFlowEnds();
        assertEquals(List.of("InAppPurchaseUpdateGem(0)"), ShadowActDragonVillage.calls());

        ShadowActDragonVillage.reset();
        buy(2, "gem_5000", 2160, 0, false, API);
        runUntilTheFlowEnds();
        // From 2160 the result is still missing when the flow ends. It arrives only after the main
        // looper runs its remaining tasks.
        assertTrue(ShadowActDragonVillage.calls().isEmpty());
        idle();
        assertEquals(List.of("InAppPurchaseUpdateGem(0)"), ShadowActDragonVillage.calls());
    }
}
