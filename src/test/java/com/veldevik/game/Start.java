/*
 * Runs the app once end to end on the host as a single JUnit method and prints what happened. It
 * configures GameServer's game and a remote-config value, builds the launcher activity and
 * advances time until the intro finishes. It then builds the activity the intro started, waits for
 * the server to log an ads-complete run, and starts each recorded service by hand. show() builds a
 * screen, prints its view tree through describe() and saves it as a PNG. run() pairs a short real
 * sleep with virtual main-looper time so both background threads and posted tasks make progress.
 */
package com.veldevik.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import standin.server.GameServer;

/**
 * The start, not a test (surefire's name patterns leave it out; README: mvn -B test -Dtest=Start).
 * Starts the manifest's launcher on the host with the game-server stand-in running, lets the
 * intro's delay pass, starts the activity the intro asked for, prints each screen and what reached
 * the engine, the servers and the native game, and draws each screen to target/start-N-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class Start {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() throws Exception {
        GameServer.start();
        String site = "https://api.server.example/";
        // Registers game "D1" with its intro, notice and exit pages; the final argument is passed
        // as false.
        GameServer.setGame("D1", site + "intro", site + "notice", site + "exit", false);
        // Publishes cpi_campaign_info as a JSON string for the app's FirebaseRemoteConfig reads.
        FirebaseRemoteConfig.publish(Map.of("cpi_campaign_info", "{\"aos_key\":1,\"activate\":true}"));

        Activity intro = show(1, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // At most 100 rounds of 100 ms of looper time, about 10 s, stopping as soon as the intro
        // is finishing.
        for (int i = 0; i < 100 && !intro.isFinishing(); i++) {
            run(100);
        }
        // Robolectric records started activities instead of launching them, so the next screen is
        // taken from the intro's shadow.
        Intent next = shadowOf(intro).getNextStartedActivity();
        System.out.println("intro finished: " + intro.isFinishing() + ", asked for " + next.getComponent().getClassName());

        show(2, next);
        // At most 300 rounds of 10 ms, about 3 s of looper time, until the server has logged an
        // ads-complete run.
        for (int i = 0; i < 300 && GameServer.adsCompleteRuns().isEmpty(); i++) {
            run(10);
        }
        System.out.println("engine: main obb " + Cocos2dxHelper.getMainXApkPath() + ", patch obb "
                + Cocos2dxHelper.getPatchXApkPath() + ", PUSH " + Cocos2dxHelper.getStringForKey("PUSH", null));
        // the host only lists the services the start started: resolve and run each with its intent, as a device does
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("service started: " + service);
            String name = app.getPackageManager().resolveService(service, 0).serviceInfo.name;
            // Calls create() and then startCommand with flags 0 and startId 1, the first start a
            // started service receives.
            Robolectric.buildService(Class.forName(name).asSubclass(Service.class), service).create().startCommand(0, 1);
            // Ten rounds of 10 ms let the service's threads and posted work finish before the next
            // service is taken.
            for (int i = 0; i < 10; i++) {
                run(10);
            }
        }
        System.out.println("GCM id kept (PrefSpace, PUSH): " + app.getSharedPreferences("PrefSpace", 0).getString("PUSH", null));
        for (GameServer.Request r : GameServer.requests()) {
            System.out.println("server got: " + r.method + " " + r.host + r.path + " " + r.query);
        }
        System.out.println("native calls: " + ShadowActDragonVillage.calls());
    }

    /** Lets worker threads run and the main looper's clock pass by ms. */
    private static void run(long ms) throws InterruptedException {
        // The real sleep comes first so worker threads can post their results; idleFor then
        // advances the clock and runs every task due by then. run(0) only runs the tasks already
        // due.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Activity show(int n, Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        run(0);
        System.out.println("screen " + n + ": " + activity.getClass().getName());
        describe(activity.findViewById(android.R.id.content), "  ");
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so this depends on setup() having
        // measured the window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = "target/start-" + n + "-" + activity.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  drawn to " + png);
        return activity;
    }

    private void describe(View view, String indent) {
        String id = view.getId() > 0 ? " " + app.getResources().getResourceEntryName(view.getId()) : "";
        Drawable bg = view.getBackground();
        // A color background prints as eight hex digits in ARGB order, for example opaque white as
        // " #FFFFFFFF". Any other drawable prints its class name, and no background prints
        // nothing.
        String back = bg instanceof ColorDrawable ? String.format(" #%08X", ((ColorDrawable) bg).getColor())
                : bg != null ? " " + bg.getClass().getSimpleName() : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + " " + view.getWidth() + "x" + view.getHeight() + back);
        // Depth-first, with each level indented two spaces more than its parent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
