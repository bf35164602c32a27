/*
 * Each test calls an ActDragonVillage static through fromGame, which runs it on a new thread,
 * waits up to 20 seconds and then idles the main looper so posted UI work is finished before the
 * assertions. setUp gives GameServer a D1 game with intro, notice and two promo URLs, grants
 * notification permission, sets an Android id, launches the activity and waits for the SDK's init
 * task. Results are read from started intents, shown dialogs, the view tree and
 * ShadowActDragonVillage.calls(). answer() runs the sign-in activity that was started and feeds it
 * a page result or the back key, and tearDown closes dialogs and restores guest sign-in because
 * the SDK session is shared across tests.
 */
package com.veldevik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.login.LoginManager;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.veldevik.game.R;
import com.veldevik.game.ShadowActDragonVillage;
import com.veldevik.games.sdk.ActivityVeldevik;
import com.veldevik.games.sdk.ActivityVeldevikCaptcha;
import com.veldevik.games.sdk.ActivityVeldevikNotic;
import com.veldevik.games.sdk.DialogVeldevikFree;
import com.veldevik.games.sdk.DialogVeldevikPromoSmall;
import com.veldevik.games.sdk.DialogVeldevikPromoSmallGame;
import com.veldevik.games.sdk.Veldevik;
import com.veldevik.games.sdk.VeldevikShared;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.server.GameServer;

/** The calls the native game makes into ActDragonVillage, each from the game's own thread. */
@RunWith(RobolectricTestRunner.class)
public class NativeCallsTest {
    /**
     * Base URL of the session; every page URL below is compared against it.
     */
    private static final String U = "https://api.server.example/";
    private ActDragonVillage game;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        GameServer.clear();
        // The last two URLs are the promos that showAds and the promo tests open, ad1 first.
        GameServer.setGame("D1", U + "intro", U + "notice", "", false, U + "ad1", U + "ad2");
        ShadowActDragonVillage.reset();
        // as on a device: the player has answered the start's notification request, and the device has an id
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A fixed Android id, as the comment above says a device has one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        game = Robolectric.setupActivity(ActDragonVillage.class);
        // the SDK's init request is an AsyncTask: once a later task has run, its reply is on the main looper
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The 20-second await fails the test rather than hanging it if the executor stalls.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        idle();
        // Activities started during the launch are dropped so nextStarted() answers only what the
        // test triggers.
        shadowOf(game).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // the SDK session outlives the test: close the promos (one shared count) and give guests back their button
        for (Dialog d : showing()) d.dismiss();
        // Idling lets the dismissals finish before the session flag is changed.
        idle();
        Veldevik.getCurrentSession().setSigninGuest(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls as the native game does, from its own thread; then the main looper (and the stand-in GL thread) runs. */
    private static void fromGame(Runnable call) throws Exception {
        // The FutureTask carries a null result; get rethrows anything the call threw, wrapped in
        // an ExecutionException, and fails after 20 seconds with a TimeoutException.
        FutureTask<Void> task = new FutureTask<>(call, null);
        new Thread(task).start();
        task.get(20, TimeUnit.SECONDS);
        // The looper runs only after the thread has ended, so all work the call posted is done
        // before the caller checks anything.
        idle();
    }

    /**
     * Depth-first search that returns the first view of the type, v itself included, or null when
     * none is found.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    private static String page(Dialog d) {
        // The last URL loaded by the first WebView inside the dialog.
        return shadowOf(find(d.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    private static List<Dialog> showing() {
        List<Dialog> open = new ArrayList<>();
        // getShownDialogs keeps every dialog ever shown, so only those still showing are returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) open.add(d);
        return open;
    }

    private Intent nextStarted() {
        return shadowOf(game).getNextStartedActivity();
    }

    /** Runs the sign-in page the game opened: a result line from the page, or the back key when null. */
    private Intent answer(String result) {
        Intent i = nextStarted();
        // Builds the sign-in activity from the intent the game started, so a test fails here if
        // nothing was started.
        ActivityVeldevik a = Robolectric.buildActivity(ActivityVeldevik.class, i).setup().get();
        if (result == null) {
            a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } else {
            // The page's result travels as a console message starting with HIGHBROWRESULT, and the
            // text after that prefix is the result.
            shadowOf(find(a.getWindow().getDecorView(), WebView.class)).getWebChromeClient()
                    .onConsoleMessage(new ConsoleMessage("HIGHBROWRESULT" + result, "", 1, ConsoleMessage.MessageLevel.LOG));
        }
        idle();
        // The started intent is returned so a test can check the URL and extras the game sent.
        return i;
    }

    // ---- notice web view ----

    @Test
    public void noticeWebViewSitsAtTheRatiosAndClosesOnce() throws Exception {
        FrameLayout root = game.findViewById(R.id.views);
        // The four ratios are fractions of the root view's size, for left, top, width and height.
        fromGame(() -> ActDragonVillage.showGameNoticeWebView(U + "board", 0.1f, 0.2f, 0.5f, 0.25f));
        ViewGroup box = (ViewGroup) root.getChildAt(root.getChildCount() - 1);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) box.getLayoutParams();
        assertTrue(root.getWidth() > 0 && root.getHeight() > 0);
        // Each value is the root size times its ratio, cut to an int; for example a root 1000 wide
        // gives a left margin of 100 and a width of 500.
        assertEquals(Arrays.asList((int) (root.getWidth() * 0.1f), (int) (root.getHeight() * 0.2f),
                (int) (root.getWidth() * 0.5f), (int) (root.getHeight() * 0.25f)),
                Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
        assertEquals(U + "board", shadowOf((WebView) box.getChildAt(0)).getLastLoadedUrl());
        ImageView x = (ImageView) box.getChildAt(1);
        assertEquals(R.drawable.banner_x, shadowOf(x.getDrawable()).getCreatedFromResId());

        // Clicking the close image removes the box at once.
        x.performClick();
        idle();
        assertNull(box.getParent());
        // The later close from the game finds the box already gone, so the game hears exactly one
        // close, with value 1.
        fromGame(ActDragonVillage::closeGameNoticeWebView);
        assertEquals(List.of("BannerNoticCloseValue(1)"), ShadowActDragonVillage.calls());
    }

    @Test
    public void backKeyGoesBackInTheNoticeThenClosesIt() throws Exception {
        fromGame(() -> ActDragonVillage.showGameNoticeWebView(U + "board", 0, 0, 1, 1));
        FrameLayout root = game.findViewById(R.id.views);
        WebView web = find(root.getChildAt(root.getChildCount() - 1), WebView.class);
        // Two history entries let the web view go back, so the first back press goes back once
        // instead of closing.
        shadowOf(web).pushEntryToHistory(U + "board");
        shadowOf(web).pushEntryToHistory(U + "board/2");
        // The down and up together produce one goBack and nothing for the game.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            game.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        idle();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(ShadowActDragonVillage.calls().isEmpty());
        // A key-up alone is enough for the second press to close the view, report 1 to the game
        // and leave the activity running.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertNull(web.getParent());
        assertEquals(List.of("BannerNoticCloseValue(1)"), ShadowActDragonVillage.calls());
        assertFalse(game.isFinishing());
    }

    // ---- captcha, close popup ----

    @Test
    public void showCaptchaOpensTheCaptchaScreen() throws Exception {
        fromGame(ActDragonVillage::showCaptcha);
        // showCaptcha starts ActivityVeldevikCaptcha.
        assertEquals(ActivityVeldevikCaptcha.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void showClosePopupReachesTheGameOnItsGlThread() throws Exception {
        List<Runnable> glThread = new ArrayList<>();
        // The overridden queueEvent keeps queued events in glThread instead of running them.
        new Cocos2dxGLSurfaceView(game) {
            @Override
            public void queueEvent(Runnable r) {
                glThread.add(r);
            }
        };
        fromGame(ActDragonVillage::showClosePopup);
        // Nothing reaches the game until the queued events are run by hand, which shows that the
        // popup call goes through the GL queue.
        assertTrue(ShadowActDragonVillage.calls().isEmpty());
        glThread.forEach(Runnable::run);
        assertEquals(List.of("cocosFinishPopup()"), ShadowActDragonVillage.calls());
    }

    // ---- sign-in ----

    @Test
    public void loginWithVeldevikHandsTheUserToTheGame() throws Exception {
        fromGame(ActDragonVillage::loginWithVeldevik);
        // An rs of 0 passes the raw JSON to the game; the URL carries gameType D1 and ends with
        // hGuest=0.
        String url = answer("{\"rs\":0,\"un\":5}").getStringExtra("url");
        assertTrue(url, url.startsWith(U + "auth/?login&gameType=D1") && url.endsWith("&hGuest=0"));
        assertEquals(List.of("LoginVeldevikDone({\"rs\":0,\"un\":5})"), ShadowActDragonVillage.calls());
    }

    @Test
    public void aClientIdSignsInThroughFacebook() throws Exception {
        fromGame(ActDragonVillage::loginWithVeldevik);
        // Without a Facebook login ready, a client_id answer starts nothing further.
        answer("{\"client_id\":\"c9\"}");
        assertNull(nextStarted());

        // With a login ready, the same answer opens a hidden fLogin page that carries the token in
        // its fragment, and the game is not told yet.
        LoginManager.signInNextLogin("fb7");
        fromGame(ActDragonVillage::loginWithVeldevik);
        answer("{\"client_id\":\"c9\"}");
        Intent hidden = nextStarted();
        // The URL must be the fLogin page with gameType D1 and la=en, and must end in an
        // access_token fragment.
        assertTrue(hidden.getStringExtra("url").matches(
                "https://api\\.server\\.example/auth/fLogin\\.php\\?&gameType=D1&.*&la=en&.*#access_token=[\\w-]+"));
        assertEquals("1", hidden.getStringExtra("invisible"));
        assertTrue(ShadowActDragonVillage.calls().isEmpty());
    }

    @Test
    public void signInFailureCancelAndGuestTellTheGameNothing() throws Exception {
        // A reply that is not JSON, the back key (null) and rs 1 each leave the game without any
        // call.
        for (String result : new String[]{"<html>", null, "{\"rs\":1}"}) {
            fromGame(ActDragonVillage::loginWithVeldevik);
            answer(result);
        }
        assertTrue(ShadowActDragonVillage.calls().isEmpty());
    }

    // ---- account link ----

    @Test
    public void linkAccountOpensTheProvidersPageAndPassesTheResult() throws Exception {
        fromGame(() -> ActDragonVillage.linkAccountWithVeldevik(2));
        // The provider number travels as the linkProvider extra.
        Intent page = answer("{\"rs\":0,\"un\":5}");
        assertEquals(2, page.getIntExtra("linkProvider", 0));
        // Provider 2 yields hGoogle=0&hFacebook=1&hGuest=0.
        assertTrue(page.getStringExtra("url").endsWith("&hGoogle=0&hFacebook=1&hGuest=0"));
        assertEquals(List.of("LinkVeldevikDone({\"rs\":0,\"un\":5})"), ShadowActDragonVillage.calls());
    }

    @Test
    public void linkFailureAndGuestGiveMinusTwoCancelAndRefusedFacebookMinusThree() throws Exception {
        // A reply that is not JSON and rs 1 each give rs -2; the back key and a client_id without
        // a Facebook login each give rs -3.
        for (String result : new String[]{"<html>", "{\"rs\":1}", null, "{\"client_id\":\"c9\"}"}) {
            fromGame(() -> ActDragonVillage.linkAccountWithVeldevik(1));
            answer(result);
        }
        assertEquals(Arrays.asList("LinkVeldevikDone({\"rs\":-2})", "LinkVeldevikDone({\"rs\":-2})",
                "LinkVeldevikDone({\"rs\":-3})", "LinkVeldevikDone({\"rs\":-3})"), ShadowActDragonVillage.calls());
    }

    // ---- logout ----

    @Test
    public void logoutClearsTheSdksMarksAndCookies() throws Exception {
        // Marks promo ad1 as shared today and sets a cookie for the base URL; logout clears both.
        VeldevikShared.setSharedToday(game, U + "ad1");
        CookieManager.getInstance().setCookie(U, "sid=1");
        fromGame(ActDragonVillage::logoutVeldevik);
        assertFalse(VeldevikShared.getSharedToday(game, U + "ad1"));
        assertNull(CookieManager.getInstance().getCookie(U));
    }

    // ---- promos ----

    @Test
    public void showAdsOpensTheFullPromosNotHiddenToday() throws Exception {
        // With ad1 marked as hidden for today, only the ad2 dialog opens.
        VeldevikShared.setSharedToday(game, U + "ad1");
        fromGame(ActDragonVillage::showAds);
        List<Dialog> open = showing();
        assertEquals(1, open.size());
        assertEquals(U + "ad2", page(open.get(0)));
    }

    @Test
    public void eventBannerOpensBothSmallPromosAndCloseClosesThem() throws Exception {
        // showEventBanner opens the small promo on the intro page and the small game promo, in
        // that order.
        fromGame(() -> ActDragonVillage.showEventBanner("c"));
        List<Dialog> open = showing();
        assertEquals(2, open.size());
        assertTrue(open.get(0) instanceof DialogVeldevikPromoSmall && open.get(1) instanceof DialogVeldevikPromoSmallGame);
        assertEquals(U + "intro", page(open.get(0)));
        // Closing dismisses both dialogs.
        fromGame(ActDragonVillage::closeEventBanner);
        assertTrue(showing().isEmpty());
    }

    // ---- free charge ----

    @Test
    public void requestPromooFreeOpensTheFreeChargePageForTheUserAndARewardMakesNoNativeCall() throws Exception {
        // The user number 7 appears in the page URL as un=7.
        fromGame(() -> ActDragonVillage.requestPromooFree(7));
        Dialog free = showing().get(0);
        assertTrue(free instanceof DialogVeldevikFree);
        assertTrue(page(free).contains("&un=7&"));
        // The page's JavaScript bridge is registered under the name "veldevik".
        Object bridge = shadowOf(find(free.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("veldevik");
        // Calls recorded while the dialog opened are dropped so only the reward's effect is
        // checked.
        ShadowActDragonVillage.reset();
        // A reward for com.other.game with the value 30 is reported through the bridge.
        ReflectionHelpers.callInstanceMethod(bridge, "resultInstallPackage",
                ClassParameter.from(String.class, "com.other.game"), ClassParameter.from(int.class, 30));
        // the reward reached the game's callback, which queues an empty event for the GL thread
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        idle();
        // After the posted work runs, the game has been called with nothing.
        assertEquals(List.of(), ShadowActDragonVillage.calls());
    }

    // ---- full-screen notice ----

    @Test
    public void fullscreenNoticeOpensTheNoticeElseThePromos() throws Exception {
        // While the session has a notice URL, the full-screen notice activity opens on it.
        fromGame(() -> ActDragonVillage.showFullscreenWebviewNotic(0, "notice", true, ""));
        Intent notice = nextStarted();
        assertEquals(ActivityVeldevikNotic.class.getName(), notice.getComponent().getClassName());
        assertEquals(U + "notice", notice.getStringExtra("url"));

        // With the notice URL empty, no activity starts and two promo dialogs open instead.
        Veldevik.getCurrentSession().setUrlNotic("");
        fromGame(() -> ActDragonVillage.showFullscreenWebviewNotic(0, "notice", true, ""));
        assertNull(nextStarted());
        assertEquals(2, showing().size());
    }

    // ---- review, clipboard, permissions, web, push setting, settings page ----

    @Test
    public void requestReviewInAppLaunchesTheReviewFlowOnceThereIsAnActivity() throws Exception {
        // getLaunchedFlows counts review flows, so the count before is the baseline.
        int before = ReviewManager.getLaunchedFlows();
        fromGame(ActDragonVillage::requestReviewInApp);
        assertEquals(before + 1, ReviewManager.getLaunchedFlows());

        // With no activity, the call launches nothing; mActivity is static and so is put back
        // right after.
        ReflectionHelpers.setStaticField(ActDragonVillage.class, "mActivity", null);
        fromGame(ActDragonVillage::requestReviewInApp);
        ReflectionHelpers.setStaticField(ActDragonVillage.class, "mActivity", game);
        assertEquals(before + 1, ReviewManager.getLaunchedFlows());
    }

    @Test
    public void copyClipboardPutsTheCodeOnTheClipboard() throws Exception {
        fromGame(() -> ActDragonVillage.copyClipboard("DV-1234"));
        // The code becomes the text of the first item of the primary clip.
        assertEquals("DV-1234", game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void showPermissionAsksOnlyForThoseNotGranted() throws Exception {
        // READ_PHONE_STATE is already granted, so only GET_ACCOUNTS is asked for, with request
        // code 1000.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        fromGame(ActDragonVillage::showPermission);
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.GET_ACCOUNTS), Arrays.asList(asked.requestedPermissions));
        assertEquals(1000, asked.requestCode);
    }

    @Test
    public void aDeniedPermissionShowsTheDialogThatClosesTheGame() {
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS};
        int g = PackageManager.PERMISSION_GRANTED;
        // When every permission is granted, no dialog appears.
        game.onRequestPermissionsResult(1000, asked, new int[]{g, g});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // One denied permission shows an alert that cannot be cancelled, and its positive button
        // finishes the activity.
        game.onRequestPermissionsResult(1000, asked, new int[]{g, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void requestWebOpensTheUrlInAViewer() throws Exception {
        fromGame(() -> ActDragonVillage.requestWeb("https://www.game.example/news"));
        Intent view = nextStarted();
        // requestWeb starts ACTION_VIEW on the URL as given.
        assertEquals(Intent.ACTION_VIEW + " https://www.game.example/news", view.getAction() + " " + view.getData());
    }

    @Test
    public void newVersionUrlGetsAScheme_emptyOpensNothing_noViewerToasts() throws Exception {
        fromGame(() -> ActDragonVillage.requestNewVersion("www.game.example/apk"));
        assertEquals("https://www.game.example/apk", String.valueOf(nextStarted().getData()));
        // A blank URL starts nothing.
        fromGame(() -> ActDragonVillage.requestWeb(" "));
        assertNull(nextStarted());
        // checkActivities(true) makes the start fail because no activity handles the view intent,
        // so a no_app_to_open_link toast shows instead.
        shadowOf(game.getApplication()).checkActivities(true);
        fromGame(() -> ActDragonVillage.requestWeb("https://www.game.example/news"));
        assertEquals(game.getString(R.string.no_app_to_open_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setPushSettingZeroUnsubscribesTheTopicOtherValuesSubscribe() throws Exception {
        // A value of 0 unsubscribes from dvnews, and a value of 2 subscribes again.
        fromGame(() -> ActDragonVillage.setPushSetting(0));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("dvnews"));
        fromGame(() -> ActDragonVillage.setPushSetting(2));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("dvnews"));
    }

    @Test
    public void showGameSettingOpensThisAppsSettings() throws Exception {
        fromGame(ActDragonVillage::ShowGameSetting);
        Intent settings = nextStarted();
        // The settings intent is the application details page for package com.veldevik.game.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:com.veldevik.game",
                settings.getAction() + " " + settings.getData());
    }

    // ---- QR scan ----

    private QRScannerActivity scanner() throws Exception {
        // startScanner starts QRScannerActivity, which is then built from that intent.
        fromGame(QRScanner::startScanner);
        return Robolectric.buildActivity(QRScannerActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void qrScannerHandsTheDecodedTextToTheGameAndCloses() throws Exception {
        // Camera permission is granted before the build, so scanning starts without asking.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRScannerActivity scan = scanner();
        DecoratedBarcodeView view = scan.findViewById(R.id.barcode_scanner);
        // The barcode view's callback field is where decoded results arrive; handing it DV-QR-1
        // gives the game nativeQRCallback and finishes the scanner.
        BarcodeCallback decoded = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        decoded.barcodeResult(new BarcodeResult(new Result("DV-QR-1", null, null, BarcodeFormat.QR_CODE), null));
        assertEquals(List.of("nativeQRCallback(DV-QR-1)"), ShadowActDragonVillage.calls());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void qrScannerBeforeInitStartsNothing_withoutCameraAsksAndClosesOnDenial() throws Exception {
        // After init(null), startScanner starts nothing, and init(game) restores the activity so
        // the later scanner() call works.
        QRScanner.init(null);
        fromGame(QRScanner::startScanner);
        QRScanner.init(game);
        assertNull(nextStarted());

        QRScannerActivity scan = scanner();
        // Without camera permission the scanner asks only for CAMERA, and a denial finishes it.
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scan.isFinishing());
    }
}
