/*
 * Records calls of ActDragonVillage's native methods for tests. Every @Implementation method goes
 * through call(), which formats the name and arguments into one line and appends it to the static
 * CALLS list. ShadowQRScannerActivity writes into the same list, so QR results and game calls
 * appear in one order. GetServerFlag also returns the static serverFlag, which a test sets before
 * the code under test reads it.
 */
package com.veldevik.game;

import com.veldevik.lib.ActDragonVillage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The native game under the host: records each call of ActDragonVillage's native methods as
 * "Name(arg, arg)" and answers GetServerFlag with serverFlag. Registered for every test in
 * robolectric.properties; its state outlives a test, so a test that reads it calls reset() first.
 */
@Implements(value = ActDragonVillage.class, isInAndroidSdk = false)
public class ShadowActDragonVillage extends ShadowActivity {
    /**
     * A CopyOnWriteArrayList, so native calls made on worker threads can append while the test
     * thread copies the list without a ConcurrentModificationException.
     */
    private static final List<String> CALLS = new CopyOnWriteArrayList<>();
    /** What GetServerFlag answers. */
    public static int serverFlag = 0;

    /** The native calls since the last reset, oldest first. */
    public static List<String> calls() {
        // A snapshot: calls recorded afterwards don't appear in it, and changing it leaves CALLS
        // untouched.
        return new ArrayList<>(CALLS);
    }

    /** Forgets the calls and answers GetServerFlag with 0 again. */
    public static void reset() {
        CALLS.clear();
        serverFlag = 0;
    }

    /**
     * Package-private so ShadowQRScannerActivity can record into the same list. Each argument goes
     * through String.valueOf, so null prints as null. For example, call("bugAppCheck", 2, 1, "p")
     * yields "bugAppCheck(2, 1, p)" and call("cocosFinishPopup") yields "cocosFinishPopup()".
     */
    static void call(String name, Object... args) {
        CALLS.add(name + "(" + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ")) + ")");
    }

    @Implementation
    protected static void InAppPurchasePostDelivered(int productIndex, int result) {
        call("InAppPurchasePostDelivered", productIndex, result);
    }

    @Implementation
    protected static void LoginVeldevikDone(String userInfo) {
        call("LoginVeldevikDone", userInfo);
    }

    @Implementation
    protected static void LinkVeldevikDone(String result) {
        call("LinkVeldevikDone", result);
    }

    @Implementation
    protected static void InAppPurchaseUpdateGem(int gem) {
        call("InAppPurchaseUpdateGem", gem);
    }

    @Implementation
    protected static void cocosFinishPopup() {
        call("cocosFinishPopup");
    }

    @Implementation
    protected static int GetServerFlag() {
        // Recorded before answering, so each query shows in calls() whatever serverFlag holds.
        call("GetServerFlag");
        return serverFlag;
    }

    @Implementation
    protected static void BannerNoticCloseValue(int idx) {
        call("BannerNoticCloseValue", idx);
    }

    @Implementation
    protected static void expansionFilesFailed() {
        call("expansionFilesFailed");
    }

    @Implementation
    protected static void expansionFilesPercent(int percent) {
        call("expansionFilesPercent", percent);
    }

    @Implementation
    protected static void expansionFilesComplete() {
        call("expansionFilesComplete");
    }

    @Implementation
    protected static void nativeOnDebugKeyPressed(int keyCode) {
        call("nativeOnDebugKeyPressed", keyCode);
    }

    @Implementation
    protected static void bugAppCheck(int type, int isBug, String packageName) {
        call("bugAppCheck", type, isBug, packageName);
    }
}
