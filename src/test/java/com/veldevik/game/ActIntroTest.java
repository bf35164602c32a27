/*
 * Runs the ActIntro launch screen under Robolectric. With no listed cheat package it registers for
 * push and then opens ActDragonVillage after at least two seconds. When a package from
 * cheat_package_list is installed, it toasts system_hack and finishes without starting the game.
 */
package com.veldevik.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.veldevik.lib.ActDragonVillage;
import com.veldevik.lib.manager.GCMIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActIntroTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the intro's worker threads and its delay run, 100 ms of the main looper at a time. */
    private static void runUntilFinishing(ActIntro intro) throws InterruptedException {
        // Runs up to 300 rounds. Each round sleeps 10 ms of real time so worker threads progress,
        // then runs 100 ms of looper time so delayed posts fire, for at most 30 s of looper time.
        for (int i = 0; i < 300 && !intro.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void registersForPushThenStartsTheGameAfterTheDelay() throws Exception {
        // Robolectric's uptime clock moves only with idleFor, so the later difference measures the
        // looper time the intro waited before starting the game.
        long start = SystemClock.uptimeMillis();
        ActIntro intro = Robolectric.setupActivity(ActIntro.class);
        runUntilFinishing(intro);

        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        Intent game = shadowOf(intro).getNextStartedActivity();
        assertEquals(ActDragonVillage.class.getName(), game.getComponent().getClassName());
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        // The push registration goes out as a started service with the registration action and a
        // non-null registration_id extra.
        assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
        assertNotNull(registration.getStringExtra("registration_id"));
    }

    @Test
    public void aListedCheatToolShowsTheToastAndStartsNothing() throws Exception {
        PackageInfo cheat = new PackageInfo();
        // Takes the third entry of the resource list, so the test follows the list's contents
        // rather than a fixed package name.
        cheat.packageName = app.getResources().getStringArray(R.array.cheat_package_list)[2];
        shadowOf(app.getPackageManager()).installPackage(cheat);

        ActIntro intro = Robolectric.setupActivity(ActIntro.class);
        runUntilFinishing(intro);
        // Five more seconds of looper time let any delayed start fire, so the null check below
        // also covers the delayed path.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertTrue(intro.isFinishing());
        assertEquals(app.getString(R.string.system_hack), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
