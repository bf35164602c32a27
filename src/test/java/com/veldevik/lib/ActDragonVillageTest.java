/*
 * Robolectric tests for how the ActDragonVillage activity starts up and for the static helpers it
 * offers the engine. Each test first starts GameServer, clears it and resets the recording shadow,
 * then launches the activity through start(), which also waits for the SDK's totalPage.php
 * request. The campaign tests publish remote-config values and poll GameServer for recorded runs.
 * adid() fetches the advertising id through GAIDUtil so that a test can compare it with the ping's
 * "av" parameter. Native calls are read back from ShadowActDragonVillage.calls(), and tearDown
 * puts the remote config and the system bars back so the next test starts from the same host
 * state.
 */
package com.veldevik.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.veldevik.game.R;
import com.veldevik.game.ShadowActDragonVillage;
import com.veldevik.games.sdk.Veldevik;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ActDragonVillageTest {
    /**
     * Remote-config key whose JSON value, with aos_key and activate, decides whether a campaign
     * run is sent and which "ai" it carries.
     */
    private static final String CAMPAIGN = "cpi_campaign_info";
    private ActDragonVillage game;

    @Before
    public void setUp() throws Exception {
        // Starting the server and then clearing it drops requests left by earlier tests, so
        // request() and adsCompleteRuns() see only this test's traffic, and reset() empties the
        // recorded native calls.
        GameServer.start();
        GameServer.clear();
        ShadowActDragonVillage.reset();
    }

    @After
    public void tearDown() throws Exception {
        // An empty config keeps a campaign published by one test from sending pings in the next.
        FirebaseRemoteConfig.publish(Map.of());
        // Both bars go back to hidden because screenModePadsTheContentForTheBarsItKeeps switches
        // them to a standard status bar and three-button navigation.
        systemUi("NO_STATUS_BAR", "NO_NAVIGATION_BAR");
    }

    /** Starts the game and waits for the SDK's init request that its start sends. */
    private void start() throws InterruptedException {
        game = Robolectric.setupActivity(ActDragonVillage.class);
        GameServer.request("api.server.example", "/totalPage.php");
    }

    private static void idle() {
        // Runs every task posted to the main looper, so callbacks posted from worker threads are
        // delivered before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The advertising id, once the game's own earlier request for it has been answered (one worker, in order). */
    private String adid() throws InterruptedException {
        // A one-element array lets the lambda store the id while the local reference stays
        // effectively final.
        String[] id = {null};
        GAIDUtil.getGAID(game, gaid -> id[0] = gaid);
        // Polls at most 500 times, sleeping 10 ms each time, for about 5 seconds, and idles the
        // looper on each pass in case the callback is posted there; if nothing arrives the result
        // is null.
        for (int i = 0; i < 500 && id[0] == null; i++) {
            Thread.sleep(10);
            idle();
        }
        return id[0];
    }

    /** The campaign runs the stand-in recorded, once there is one. */
    private static List<GameServer.Request> awaitPing() throws InterruptedException {
        // Polls in the same way for about 5 seconds and then returns the list even when it is
        // empty, so a caller's get(0) fails with an index error instead of hanging.
        for (int i = 0; i < 500 && GameServer.adsCompleteRuns().isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        return GameServer.adsCompleteRuns();
    }

    /** The host's system bars (Robolectric's SystemUi has no public setter). */
    private static void systemUi(String statusBar, String navigationBar) throws Exception {
        // The class is looked up by name, and every public method named setBehavior is invoked on
        // the default display's instance with the two static fields the arguments name.
        Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
        for (Method m : ui.getMethods()) {
            if (m.getName().equals("setBehavior")) {
                // setAccessible lets invoke reach the method even when its declaring class is not
                // public.
                m.setAccessible(true);
                m.invoke(ReflectionHelpers.callStaticMethod(ui, "systemUiForDefaultDisplay"),
                        ReflectionHelpers.getStaticField(ui, statusBar), ReflectionHelpers.getStaticField(ui, navigationBar));
            }
        }
    }

    @Test
    public void startHandsTheEngineItsFilesAndRegistersSdkPushAndCampaign() throws Exception {
        // The campaign is published before the launch so that the first config read already sees
        // aos_key 7 with activate true.
        FirebaseRemoteConfig.publish(Map.of(CAMPAIGN, "{\"aos_key\":7,\"activate\":true}"));
        start();
        // The id is fetched after start so that the game's own earlier request has been answered
        // first and holds the same value the ping sends.
        String adid = adid();

        // The engine gets the activity's own AssetManager instance, which is why assertSame is
        // used.
        assertSame(game.getAssets(), Cocos2dxHelper.getAssetManager());
        String obb = Environment.getExternalStorageDirectory() + "/Android/obb/com.veldevik.game/";
        // Each expansion path is the obb folder plus kind.version.package.obb, here main at 911
        // and patch at 912.
        assertEquals(obb + "main.911.com.veldevik.game.obb", Cocos2dxHelper.getMainXApkPath());
        assertEquals(obb + "patch.912.com.veldevik.game.obb", Cocos2dxHelper.getPatchXApkPath());
        // The SDK's init request carries gameType D1.
        assertEquals("D1", GameServer.request("api.server.example", "/totalPage.php").param("gameType"));
        // Startup subscribes to the dvnews topic and also creates a notification channel with that
        // id.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("dvnews"));
        Task<String> token = FirebaseMessaging.getInstance().getToken();
        // Idling lets the token task's listener run, and that listener stores the token under the
        // engine key PUSH.
        idle();
        assertEquals(token.getResult(), Cocos2dxHelper.getStringForKey("PUSH", null));
        assertNotNull(game.getSystemService(NotificationManager.class).getNotificationChannel("dvnews"));
        List<GameServer.Request> pings = awaitPing();
        // "ai" carries aos_key 7 as text and "av" carries the advertising id.
        assertEquals("7", pings.get(0).param("ai"));
        assertEquals(adid, pings.get(0).param("av"));
    }

    @Test
    public void campaignPingAlsoWhenTheAdvertisingIdComesAfterTheConfig() throws Exception {
        // Both static strings are emptied so that the ping has to wait for the id and the config
        // to arrive during this test.
        ReflectionHelpers.setStaticField(ActDragonVillage.class, "mAdid", "");
        ReflectionHelpers.setStaticField(ActDragonVillage.class, "mRemoteConfig", "");
        FirebaseRemoteConfig.publish(Map.of(CAMPAIGN, "{\"aos_key\":7,\"activate\":true}"));
        // Leaving the block releases the class lock, after which adid() can obtain the id; the
        // ping must then go out with that late id.
        synchronized (AdvertisingIdClient.class) { // the id service answers only after the config is read
            start();
            idle();
        }
        assertEquals(adid(), awaitPing().get(0).param("av"));
    }

    @Test
    public void campaignPingNeedsAnActiveJsonCampaign() throws Exception {
        start();
        // The id is in place before any config update, so the publishes below are the only thing
        // that decides whether a ping is sent.
        adid();
        // A campaign with activate false and a value that is not JSON each send nothing; only the
        // third publish, aos_key 9 with activate true, produces a run.
        FirebaseRemoteConfig.publish(Map.of(CAMPAIGN, "{\"aos_key\":8,\"activate\":false}"));
        idle();
        FirebaseRemoteConfig.publish(Map.of(CAMPAIGN, "not json"));
        idle();
        FirebaseRemoteConfig.publish(Map.of(CAMPAIGN, "{\"aos_key\":9,\"activate\":true}"));

        List<GameServer.Request> pings = awaitPing();
        // Exactly one run shows that neither earlier value sent a ping.
        assertEquals(1, pings.size());
        assertEquals("9", pings.get(0).param("ai"));
    }

    @Test
    public void answersPackageAndVersionFacts() throws Exception {
        start();
        // Installing another package lets checkPackage answer 1 for its exact name and 0 for a
        // prefix of it.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(game.getPackageManager()).installPackage(other);
        byte[] cert = {1, 2, 3};
        // Gives this app a single three-byte certificate so the signature check has a known
        // digest.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[]{new Signature(cert)};

        assertEquals(1, ActDragonVillage.checkPackage("com.example.other"));
        assertEquals(0, ActDragonVillage.checkPackage("com.example"));
        assertEquals("1.0", ActDragonVillage.getVersionName());
        assertEquals(1, ActDragonVillage.getVersionCode());
        assertEquals(Environment.getExternalStorageDirectory() + "/Android/obb/com.veldevik.game/",
                ActDragonVillage.getExternalPath());
        assertEquals("MARKET", ActDragonVillage.getMarketName());
        // The answer is the Base64 of the SHA-1 of the certificate bytes followed by a newline,
        // here the digest of {1, 2, 3}.
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(cert)) + "\n",
                ActDragonVillage.checkAppSignature());
        // checkSDCard is false when storage is removed and true once it is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(ActDragonVillage.checkSDCard());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(ActDragonVillage.checkSDCard());
    }

    @Test
    public void listAssetFilesDescendsDotFreeNamesForOneExtension() throws Exception {
        // listAssetFiles returns paths relative to the root, one per line with a trailing newline;
        // v1.0/e.json is missing, so a name containing a dot is not descended into, while sub and
        // sub/deep are.
        start();
        // src/test/assets/data: a.json, b.txt, sub/c.json, sub/deep/d.json, v1.0/e.json
        assertEquals("a.json\nsub/c.json\nsub/deep/d.json\n", ActDragonVillage.listAssetFiles("data", ".json"));
        // Only names ending in the asked extension are listed, so .txt finds just b.txt.
        assertEquals("b.txt\n", ActDragonVillage.listAssetFiles("data", ".txt"));
    }

    @Test
    public void setDebugModeFollowsTheServerFlag() throws Exception {
        start();
        // Flag 0 points the session at the dev URL and turns SDK logging on, so the "on" message
        // is written.
        ShadowActDragonVillage.serverFlag = 0;
        ActDragonVillage.setDebugMode();
        assertEquals("https://dev.server.example/", Veldevik.getCurrentSession().getUrl());
        Veldevik.log("on");

        // Flag 3 points the session at the api URL and turns logging off, so the "off" message is
        // dropped.
        ShadowActDragonVillage.serverFlag = 3;
        ActDragonVillage.setDebugMode();
        assertEquals("https://api.server.example/", Veldevik.getCurrentSession().getUrl());
        Veldevik.log("off");

        // Each setDebugMode asks the engine for GetServerFlag exactly once.
        assertEquals(List.of("GetServerFlag()", "GetServerFlag()"), ShadowActDragonVillage.calls());
        // The filter keeps only the two test messages, and only "on" got through.
        assertEquals(List.of("Veldevik : on"), ShadowLog.getLogsForTag("Veldevik").stream()
                .map(l -> l.msg).filter(m -> m.endsWith("on") || m.endsWith("off")).collect(Collectors.toList()));
    }

    @Test
    public void screenModePadsTheContentForTheBarsItKeeps() throws Exception {
        // With no activity set, the safe-area insets are four zeros.
        ReflectionHelpers.setStaticField(ScreenMode.class, "sActivity", null);
        assertArrayEquals(new float[4], ScreenMode.getSafeAreaInsets(), 0);
        // The host shows a standard status bar and three-button navigation before the launch, so
        // the screen mode has bars to react to.
        systemUi("STANDARD_STATUS_BAR", "THREE_BUTTON_NAVIGATION");
        start();
        View content = game.findViewById(android.R.id.content);

        // status bar hidden, navigation bar (48 px at the bottom) kept
        assertArrayEquals(new float[]{0, 0, 48, 0}, ScreenMode.getSafeAreaInsets(), 0);
        // The kept navigation bar becomes 48 px of bottom padding on the content view, while
        // getSafeAreaInsets places that value at index 2.
        assertEquals(List.of(0, 0, 0, 48), List.of(content.getPaddingLeft(), content.getPaddingTop(),
                content.getPaddingRight(), content.getPaddingBottom()));

        // Full screen hides the navigation bar too, so after the looper runs the insets and the
        // padding fall back to zero.
        ScreenMode.setFullScreenMode(true);
        idle();
        assertArrayEquals(new float[4], ScreenMode.getSafeAreaInsets(), 0);
        assertEquals(0, content.getPaddingBottom());
    }

    @Test
    public void spaceKeyReachesTheGameOncePerPressOutsideTextFields() throws Exception {
        start();
        // A key-down, its repeat with count 1 and a key-up together reach the engine as a single
        // call, so only the first press counts.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE);
        game.dispatchKeyEvent(down);
        game.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime(), 1));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        idle();
        assertEquals(List.of("nativeOnDebugKeyPressed(100)"), ShadowActDragonVillage.calls());

        // The first child of R.id.views is an EditText, and while it holds focus the space key
        // goes to the field and the call count stays at 1.
        View field = ((FrameLayout) game.findViewById(R.id.views)).getChildAt(0);
        assertTrue(field instanceof EditText && field.requestFocus());
        shadowOf(game).setCurrentFocus(field); // the host's getCurrentFocus answers only what it is told
        game.dispatchKeyEvent(down);
        idle();
        assertEquals(1, ShadowActDragonVillage.calls().size());
    }
}
