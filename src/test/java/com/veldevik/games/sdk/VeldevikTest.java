/*
 * Tests the Veldevik session and the screens and dialogs it opens: auth URLs, the notice and promo
 * dialogs with their per-day hide marks, free charge, finish, review, phone and webview dialogs,
 * sign-out and device utilities. setUp gives the host a fixed ANDROID_ID, starts a "NONE" session
 * against GameServer, clears the requests init made and zeroes results. results counts how often
 * init's and openNotic's callbacks ran. Dialogs are found through ShadowDialog and checked by the
 * last URL their VeldevikWebView loaded; the static helpers are shared with ActivityVeldevikTest.
 */
package com.veldevik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class VeldevikTest {
    /**
     * Base of the server URLs the session is expected to build; the expected pages below are
     * formed from it.
     */
    static final String U = "https://api.server.example/";
    private Activity host;
    private Veldevik s;
    private int results;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // A fixed ANDROID_ID makes VeldevikUtil.getDeviceUUID predictable; deviceUuidAndViewScale
        // checks its value.
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        init("NONE");
        // Cleared after init so each test sees only the requests it causes.
        GameServer.clear();
        s = Veldevik.getCurrentSession();
        results = 0;
    }

    private void init(String type) throws Exception {
        init(host, type, () -> results++);
    }

    /** Starts the session and waits for the init reply to be handled. */
    static void init(Activity host, String type, VeldevikCallbackResult callback) throws Exception {
        GameServer.start();
        // An array so the lambda can count; the loop below watches it.
        int[] done = {0};
        Veldevik.initializeSession(host, type, Veldevik.Market.GOOGLE, Locale.KOREAN, () -> {
            done[0]++;
            callback.onResult();
        });
        // At most 500 rounds of a 10 ms real sleep plus an idle, about 5 s. It returns even if the
        // reply never came.
        for (int i = 0; i < 500 && done[0] == 0; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    static void idle() {
        // Runs the tasks due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first, checking v itself first; returns the first match, or null when there is
        // none.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static String page(Dialog d) {
        return shadowOf(find(d.getWindow().getDecorView(), VeldevikWebView.class)).getLastLoadedUrl();
    }

    private List<Dialog> showing() {
        List<Dialog> open = new ArrayList<>();
        // getShownDialogs also keeps dismissed dialogs, so the list is filtered to those still
        // showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) open.add(d);
        return open;
    }

    private void click(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Idles so dismiss listeners and work posted by the click run before the caller checks.
        idle();
    }

    @Test
    public void initializeSessionAsksTheServerAndAppliesItsReply() throws Exception {
        // Game T1 with intro and notice pages, an empty exit page, a true flag and two promo
        // pages, one of them blank; the blank one shows no dialog.
        GameServer.setGame("T1", "https://gate.game.example/intro", U + "notice", "", true, U + "ad1", " ");
        init("T1");
        assertEquals(1, results);
        GameServer.Request r = GameServer.request("api.server.example", "/totalPage.php");
        // Market.GOOGLE and Locale.KOREAN reach the init request as google and ko.
        assertEquals("T1 google ko", r.param("gameType") + " " + r.param("marketType") + " " + r.param("la"));

        s.openNotic(() -> results++);
        assertEquals(U + "notice", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
        s.openPromoSmall();
        assertEquals("https://gate.game.example/intro", page(ShadowDialog.getLatestDialog()));
        s.closePromoSmall();
        assertTrue(showing().isEmpty());
        // Closing the notice moves on to the promos: ad1 opens and the blank entry is skipped.
        // Dismissing ad1 then runs the callback, so results goes from 1 to 2.
        s.closeNotic();
        assertEquals(U + "ad1", page(showing().get(0)));
        showing().get(0).dismiss();
        idle();
        assertEquals(2, results);
    }

    @Test
    public void initializeSessionCompletesOnceWhenTheReplyIsNotJson() throws Exception {
        s.setUrlNotic(U + "old");
        // App-test mode sends init to the dev host checked below; the finally block restores it so
        // later tests use the normal host.
        Veldevik.setAppTest(true);
        try {
            init("NONE");
        } finally {
            Veldevik.setAppTest(false);
        }
        assertEquals("NONE", GameServer.request("dev.server.example", "/totalPage.php").param("gameType"));
        // A second completion after init has already completed doesn't run the callback again, so
        // results stays 1.
        s.onResultCompleted();
        assertEquals(1, results);
        // the old pages are gone: the notice is blank, so openNotic goes straight to the (no) promos
        s.openNotic(() -> results++);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(2, results);
    }

    @Test
    public void signinSignupAndAccountLinkOpenTheAuthPage() {
        // The common query: game type, device, an empty phone, market and language.
        String params = "&gameType=NONE&dv=android&hp=&marketType=google&la=ko";
        s.openSignin(null);
        assertEquals(U + "auth/?login" + params + "&hGoogle=1&hFacebook=1&hGuest=1", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
        s.openSignup(null);
        assertEquals(U + "auth/?policy" + params + "&hGoogle=1&hFacebook=1&hGuest=1", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
        // Indexed by provider type; entries 0 and 3 aren't used. Type 1 sets hGoogle=1 and
        // hFacebook=0, type 2 the reverse, and type 4 uses login_hb with both 0. Each also gets
        // hGuest=1 and carries the type as linkProvider.
        String[] links = {"", "login" + params + "&hGoogle=1&hFacebook=0", "login" + params + "&hGoogle=0&hFacebook=1", "", "login_hb" + params + "&hGoogle=0&hFacebook=0"};
        for (int type : new int[]{1, 2, 4}) {
            s.openAccountLink(type, null);
            Intent i = shadowOf(host).getNextStartedActivity();
            assertEquals(ActivityVeldevik.class.getName(), i.getComponent().getClassName());
            assertEquals(U + "auth/?" + links[type] + "&hGuest=1", i.getStringExtra("url"));
            assertEquals(type, i.getIntExtra("linkProvider", 0));
        }
    }

    @Test
    public void promoFullOpensADialogPerUrlNotHiddenTodayAndCompletesWhenTheLastCloses() {
        // Of four entries, the blank one is skipped and p3 is marked hidden for today, so p1 and
        // p2 open. Today's check on p1 closes it without completing, and dismissing p2, the last,
        // makes results 1. The second call shows only p2, since p1 is now marked, and its check
        // closes the last one: results 2. The third has nothing left to show and completes at
        // once: results 3.
        s.setUrlPromo(Arrays.asList(U + "p1", " ", U + "p2", U + "p3"));
        VeldevikShared.setSharedToday(host, U + "p3");
        s.openNotic(() -> results++);
        List<Dialog> open = showing();
        assertEquals(2, open.size());
        click(open.get(0), R.id.veldevik_today_check);
        assertEquals(0, results);
        open.get(1).dismiss();
        idle();
        assertEquals(1, results);

        s.openNotic(() -> results++);
        assertEquals(U + "p2", page(showing().get(0)));
        click(showing().get(0), R.id.veldevik_today_check);
        assertEquals(2, results);
        s.openNotic(() -> results++);
        assertTrue(showing().isEmpty());
        assertEquals(3, results);
    }

    @Test
    public void noticeScreenClosesIntoThePromosAndItsTodayCheckHidesIt() {
        s.setUrlNotic(U + "notice");
        s.openNotic(() -> results++);
        // The notice page runs in its own activity, which the test builds from the recorded
        // intent.
        Intent i = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityVeldevikNotic.class.getName(), i.getComponent().getClassName());
        ActivityVeldevikNotic notice = Robolectric.buildActivity(ActivityVeldevikNotic.class, i).setup().get();
        assertEquals(U + "notice", shadowOf(find(notice.getWindow().getDecorView(), VeldevikWebView.class)).getLastLoadedUrl());
        // Today's check finishes the screen and completes. The next openNotic skips the marked
        // notice and completes without starting anything.
        notice.findViewById(R.id.veldevik_today_check).performClick();
        assertTrue(notice.isFinishing());
        assertEquals(1, results);

        s.openNotic(() -> results++);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(2, results);

        // Passing true starts the notice despite today's mark; back followed by finish completes
        // only once, giving results 3.
        s.openNotic(() -> results++, true);
        notice = Robolectric.buildActivity(ActivityVeldevikNotic.class, shadowOf(host).getNextStartedActivity()).setup().get();
        notice.onBackPressed();
        notice.finish();
        assertEquals(3, results);
    }

    @Test
    public void promoSmallBoxesShowTheirPagesAndClose() {
        // A blank intro page shows no box, and two opens with a real page still show only one box.
        s.setUrlIntro(" ");
        s.openPromoSmall();
        assertTrue(showing().isEmpty());
        s.setUrlIntro(U + "intro");
        s.openPromoSmall();
        s.openPromoSmall();
        assertEquals(1, showing().size());
        // a link that no app on the device opens leaves the box as it is
        shadowOf(host.getApplication()).checkActivities(true);
        VeldevikWebView web = find(showing().get(0).getWindow().getDecorView(), VeldevikWebView.class);
        // true means the WebView doesn't load the link itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nothing-opens-this://x"));
        s.closePromoSmall();
        s.openPromoSmallGame();
        Dialog game = showing().get(0);
        // The game box's page is on its own gate host, with the game type and market in the query.
        assertEquals("https://gate.game.example/small_link.php?gtype=NONE&mtype=GOOGLE", page(game));
        // The first ImageView in the box closes it.
        find(game.getWindow().getDecorView(), ImageView.class).performClick();
        assertTrue(showing().isEmpty());
    }

    @Test
    public void promoFreeCarriesTheUserAndHandsRewardsOnUntilItCloses() {
        // User "7" with true: the page URL below carries un=7, the device UUID and noLogin=0.
        s.openPromoFree("7", true, new VeldevikCallbackFree() {
            public void onClose() { calls.add("close"); }
            public void onReward(String name, int value) { calls.add(name + value); }
        });
        Dialog d = showing().get(0);
        String url = page(d);
        assertTrue(url, url.startsWith(U + "_freeCharge.total.php?&gameType=NONE"));
        assertTrue(url, url.endsWith("&un=7&uuid=" + VeldevikUtil.getDeviceUUID(host) + "&noLogin=0"));
        DialogVeldevikFree.VeldevikFreeBridge bridge = (DialogVeldevikFree.VeldevikFreeBridge)
                shadowOf(find(d.getWindow().getDecorView(), VeldevikWebView.class)).getJavascriptInterface("veldevik");
        // A reward before confirm is passed on as name plus value. Confirm closes the dialog with
        // onClose, and a later reward is dropped.
        bridge.resultInstallPackage("com.other.game", 30);
        click(d, R.id.veldevik_free_confirm);
        bridge.resultInstallPackage("com.other.game", 40);
        assertEquals(Arrays.asList("com.other.game30", "close"), calls);
    }

    @Test
    public void finishConfirmFinishesAndCancelCancels() {
        VeldevikCallbackFinish callback = new VeldevikCallbackFinish() {
            public void onFinish() { calls.add("finish"); }
            public void onCancel() { calls.add("cancel"); }
        };
        // Without a finish page the dialog still shows, and confirm gives finish. After
        // setUrlFinish its web view loads that page, and cancel gives cancel.
        s.openFinish(callback);
        click(showing().get(0), R.id.veldevik_review_confirm);
        s.setUrlFinish(U + "exit");
        s.openFinish(callback);
        assertEquals(U + "exit", page(showing().get(0)));
        click(showing().get(0), R.id.veldevik_review_cancel);
        assertEquals(Arrays.asList("finish", "cancel"), calls);
    }

    @Test
    public void signoutClearsMarksAndAdsStepToastsTheOutcome() {
        VeldevikShared.setSharedToday(host, U + "p1");
        // Sign-out clears today's hide marks.
        s.setSignout();
        assertFalse(VeldevikShared.getSharedToday(host, U + "p1"));
        // Step 0 toasts the success text; step 3 toasts the failure text.
        s.responseAds_step(0);
        assertEquals(host.getString(R.string.highborw_ads_reward_success), ShadowToast.getTextOfLatestToast());
        s.responseAds_step(3);
        assertEquals(host.getString(R.string.highborw_ads_reward_fail), ShadowToast.getTextOfLatestToast());
    }

    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        static String posted;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            posted = url + " " + new String(data);
        }
    }

    @Test
    @Config(shadows = PostShadow.class)
    public void reviewPhoneAndWebviewDialogsCompleteTheResult() {
        s.setUrlNotic(U + "notice");
        s.openNotic(() -> results++);
        // Discards the notice screen's intent so the next one read is the review's.
        shadowOf(host).getNextStartedActivity();
        new DialogVeldevikReview(host, "market://details?id=com.veldevik.game").show();
        // Confirm opens the store link with ACTION_VIEW and runs the pending notice callback,
        // giving results 1.
        click(showing().get(0), R.id.veldevik_review_confirm);
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.veldevik.game", view.getAction() + " " + view.getData());
        assertEquals(1, results);

        // Each openNotic with true leaves a new callback for the next dialog to complete.
        s.openNotic(() -> results++, true);
        DialogVeldevikPhone phone = new DialogVeldevikPhone(host, s.getPhoneUrl(), "hp=01012345678");
        phone.show();
        // The phone dialog posts its body to the phone URL, the auth page's smsNoLogin entry.
        assertEquals(U + "auth/?smsNoLogin hp=01012345678", PostShadow.posted);
        VeldevikWebView web = find(phone.getWindow().getDecorView(), VeldevikWebView.class);
        // A console result with rs 0 closes the phone dialog and completes, giving results 2;
        // dismissing the webview dialog below makes it 3.
        shadowOf(web).getWebChromeClient().onConsoleMessage(new ConsoleMessage("HIGHBROWRESULT{\"rs\":0}", "", 1, ConsoleMessage.MessageLevel.LOG));
        idle();
        assertFalse(phone.isShowing());
        assertEquals(2, results);

        s.openNotic(() -> results++, true);
        DialogVeldevikWebview page = new DialogVeldevikWebview(host, U + "event");
        page.show();
        assertEquals(U + "event", page(page));
        page.dismiss();
        idle();
        assertEquals(3, results);
    }

    @Test
    @Config(qualifiers = "w320dp-h512dp-port-mdpi")
    public void deviceUuidAndViewScale() {
        // The UUID is the name-based UUID of the ANDROID_ID's bytes.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes()).toString(), VeldevikUtil.getDeviceUUID(host));
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // This ANDROID_ID yields an empty UUID.
        assertEquals("", VeldevikUtil.getDeviceUUID(host));

        FrameLayout root = new FrameLayout(host);
        FrameLayout box = new FrameLayout(host);
        ImageView image = new ImageView(host);
        image.setImageBitmap(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888));
        box.addView(image, new FrameLayout.LayoutParams(10, 10));
        // The box's width 200 × 0.5 gives 100, while its MATCH_PARENT height (-1) is left as it
        // is; the image's own 10x10 is not used.
        root.addView(box, new FrameLayout.LayoutParams(200, FrameLayout.LayoutParams.MATCH_PARENT));
        VeldevikUtil.setViewScale(host, root);
        // 320x512 portrait against 640x1024: ratio 0.5; the image takes its bitmap's size x 1.5
        assertEquals("225x75 100x-1", image.getLayoutParams().width + "x" + image.getLayoutParams().height + " "
                + box.getLayoutParams().width + "x" + box.getLayoutParams().height);
    }
}
