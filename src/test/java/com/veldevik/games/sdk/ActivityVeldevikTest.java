/*
 * Tests ActivityVeldevik, the web sign-in and account-link screen, and ActivityVeldevikCaptcha.
 * Each test starts a "NONE" session on a plain host activity through VeldevikTest.init, has the
 * session open the screen, and builds the activity from the intent the host recorded. The page is
 * driven by calling the WebView's client, its chrome client and the object registered as the
 * JavaScript interface "veldevik" directly. Every VeldevikCallback call is appended to calls as a
 * short string, so a test compares the whole sequence.
 */
package com.veldevik.games.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityVeldevikTest {
    private Activity host;
    private final List<String> calls = new ArrayList<>();
    /**
     * Each method records a tag; for example, onSuccess("x") adds "success x" and onSuccessGuest
     * adds "guest".
     */
    private final VeldevikCallback callback = new VeldevikCallback() {
        public void onSuccess(String result) { calls.add("success " + result); }
        public void onFailure(String message) { calls.add("failure " + message); }
        public void onCancel() { calls.add("cancel"); }
        public void onSuccessGuest() { calls.add("guest"); }
    };

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        VeldevikTest.init(host, "NONE", () -> { });
    }

    private ActivityVeldevik open() {
        Veldevik.getCurrentSession().openSignin(callback);
        // openSignin only records the start on the host, so the intent is taken from there
        // (consuming it) and built with setup().
        return Robolectric.buildActivity(ActivityVeldevik.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static VeldevikWebView web(Activity a) {
        return VeldevikTest.find(a.getWindow().getDecorView(), VeldevikWebView.class);
    }

    private static ActivityVeldevik.VeldevikGoogleBridge bridge(ActivityVeldevik a) {
        return (ActivityVeldevik.VeldevikGoogleBridge) shadowOf(web(a)).getJavascriptInterface("veldevik");
    }

    /** Runs the activity that caller started for result, and hands its result back to caller. */
    @SuppressWarnings("unchecked")
    private static void runForResult(Activity caller) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Activity child = Robolectric.buildActivity((Class<Activity>) Class.forName(started.intent.getComponent().getClassName()), started.intent)
                .setup().get();
        // A child that itself started an activity for result is resolved first, so its own result
        // is set before it is read below. The chain ends at the first child that starts none.
        if (shadowOf(child).peekNextStartedActivityForResult() != null) runForResult(child);
        shadowOf(caller).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void pageResultsReachTheCallbackOncePerOpening() {
        // Following the expected list below: rs 0 and rs 3 succeed with the body, rs 1 takes the
        // guest path, rs 2 and the non-JSON reply fail, and a reply with client_id succeeds.
        String[] replies = {"{\"rs\":0,\"un\":5}", "{\"rs\":3,\"banned\":1}", "{\"rs\":1}", "{\"rs\":2}", "{\"client_id\":\"c9\"}", "<html>"};
        for (String reply : replies) {
            ActivityVeldevik a = open();
            assertTrue(shadowOf(web(a)).getLastLoadedUrl().startsWith(Veldevik.getCurrentSession().getAuthUrl() + "login&gameType=NONE"));
            bridge(a).processAuthResult(reply);
            // A second result on the same opening is ignored, which is why calls ends with exactly
            // six entries, one per reply.
            bridge(a).processAuthResult("{\"rs\":0}");
            assertTrue(a.isFinishing());
        }
        // rs 2 and "<html>" report the same failure text.
        String json = "failure the authentication code request JSON error results.";
        assertEquals(Arrays.asList("success {\"rs\":0,\"un\":5}", "success {\"rs\":3,\"banned\":1}", "guest", json,
                "success {\"client_id\":\"c9\"}", json), calls);
    }

    @Test
    public void onlyTheSdksOwnPagesReportAResult() {
        ActivityVeldevik a = open();
        VeldevikWebView w = web(a);
        // the user follows a link to another site, then comes back to the sign-in's result page
        shadowOf(w).getWebViewClient().onPageStarted(w, "https://www.example.com/", null);
        bridge(a).processAuthResult("{\"rs\":1}");
        // Neither the bridge nor the console line reports while the page is outside the SDK's
        // site, so the screen stays open.
        shadowOf(w).getWebChromeClient().onConsoleMessage(new ConsoleMessage("HIGHBROWRESULT{\"rs\":1}", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertFalse(a.isFinishing());
        // Starting the auth host's result page makes results count again.
        shadowOf(w).getWebViewClient().onPageStarted(w, "https://api.server.example/auth/result.php", null);
        bridge(a).processAuthResult("{\"rs\":0,\"un\":5}");
        assertTrue(a.isFinishing());
        assertEquals(List.of("success {\"rs\":0,\"un\":5}"), calls);
    }

    @Test
    public void consoleLineBackKeyCloseButtonAndLoadErrors() {
        ActivityVeldevik a = open();
        // A console line made of the result prefix followed by JSON is handled like a bridge
        // reply: rs 1 gives "guest" and closes the screen.
        shadowOf(web(a)).getWebChromeClient().onConsoleMessage(new ConsoleMessage("HIGHBROWRESULT{\"rs\":1}", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertTrue(a.isFinishing());
        // Back gives "cancel", and so does clicking the last child of the web view's parent. A
        // load error with code -2 reports its description as a failure.
        open().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a = open();
        ViewGroup layout = (ViewGroup) web(a).getParent();
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        a = open();
        shadowOf(web(a)).getWebViewClient().onReceivedError(web(a), -2, "net::ERR_NAME_NOT_RESOLVED", "https://api.server.example/auth/");
        assertEquals(Arrays.asList("guest", "cancel", "cancel", "failure net::ERR_NAME_NOT_RESOLVED"), calls);
    }

    @Test
    public void pageHooksKeepTheLinkedProviderAndFetchTheResult() {
        // Provider 1 is a link whose login page gets a script once it finishes loading.
        Veldevik.getCurrentSession().openAccountLink(1, callback);
        ActivityVeldevik a = Robolectric.buildActivity(ActivityVeldevik.class, shadowOf(host).getNextStartedActivity()).setup().get();
        VeldevikWebView w = web(a);
        shadowOf(w).getWebViewClient().onPageFinished(w, Veldevik.getCurrentSession().getAuthUrl() + "login");
        assertTrue(shadowOf(w).getLastLoadedUrl().contains("matches('.google_btn')"));
        // Apple (3) has no such button: its page is left as the server sent it
        Veldevik.getCurrentSession().openAccountLink(3, callback);
        VeldevikWebView apple = web(Robolectric.buildActivity(ActivityVeldevik.class, shadowOf(host).getNextStartedActivity()).setup().get());
        shadowOf(apple).getWebViewClient().onPageFinished(apple, Veldevik.getCurrentSession().getAuthUrl() + "login");
        assertFalse(shadowOf(apple).getLastLoadedUrl().startsWith("javascript:"));
        // Finishing the result page loads a script that hands the body's HTML to the bridge's
        // processAuthResult.
        shadowOf(w).getWebViewClient().onPageFinished(w, "https://api.server.example/auth/result.php");
        assertEquals("javascript:window.veldevik.processAuthResult(document.getElementsByTagName('body')[0].innerHTML);",
                shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void googleBridgeSignsInAndHandsTheAccountToThePage() throws Exception {
        ActivityVeldevik a = open();
        String page = shadowOf(web(a)).getLastLoadedUrl();
        // With no Google account signed in, the sign-in round trip leaves the page's last URL
        // unchanged.
        bridge(a).loginGoogle();
        runForResult(a);
        assertEquals(page, shadowOf(web(a)).getLastLoadedUrl());

        // An account with id "10775" is set for the second round; the finally block clears it so
        // no other test sees it.
        GoogleSignIn.signInForTest("10775", "dv@example.com");
        try {
            bridge(a).loginGoogle();
            runForResult(a);
        } finally {
            GoogleSignIn.signInForTest(null, null);
        }
        String js = shadowOf(web(a)).getLastLoadedUrl();
        // The page gets resultGoogle with a token of two dot-separated segments followed by a dot,
        // then the email, then the id.
        assertTrue(js, js.matches("javascript:resultGoogle\\(\"[\\w-]+\\.[\\w-]+\\.\", \"dv@example.com\", \"10775\"\\)"));
    }

    @Test
    public void captchaClosesOnTheRightAnswerAndRenewsAfterTheFifthWrongOne() {
        ActivityVeldevikCaptcha a = Robolectric.buildActivity(ActivityVeldevikCaptcha.class).setup().get();
        EditText field = a.findViewById(R.id.AnswerText);
        // ans holds the expected answer, five capital letters.
        String first = a.ans;
        assertTrue(first.matches("[A-Z]{5}"));
        // Each of four wrong answers clears the field and keeps the same answer.
        for (int i = 0; i < 4; i++) {
            field.setText("WRONG");
            a.findViewById(R.id.button2).performClick();
            assertEquals("", field.getText().toString());
        }
        assertEquals(first, a.ans);
        // The fifth wrong answer, here the empty field left by the fourth, renews the answer.
        a.findViewById(R.id.button2).performClick();
        assertNotEquals(first, a.ans);
        // Typing the current answer closes the captcha.
        field.setText(a.ans);
        a.findViewById(R.id.button2).performClick();
        assertTrue(a.isFinishing());
    }
}
