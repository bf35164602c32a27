/*
 * Checks HackCheck's lookups for cheat tools, root apps and server-listed engines, and
 * VeldevikReceiver's handling of package broadcasts. Packages are "installed" through the package
 * manager shadow, and the engine list comes from GameServer. Results are observed through
 * ActDragonVillage's static fields, the call log of its shadow, the activity finishing, and
 * toasts. setUp clears the server, the shadow's call log and mBugPackageList, because static state
 * carries over between tests.
 */
package com.veldevik.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.veldevik.game.R;
import com.veldevik.game.ShadowActDragonVillage;
import com.veldevik.lib.ActDragonVillage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class HackCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    /**
     * The check is built on a plain Activity, so finishing and toasts can be observed on it
     * without the game's own start-up.
     */
    private final HackCheck check = new HackCheck(activity);

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        GameServer.clear();
        ShadowActDragonVillage.reset();
        // mBugPackageList is static and filled by checkServer and by tests, so it would otherwise
        // leak entries into the next test.
        ActDragonVillage.mBugPackageList.clear();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Lets the check's worker thread run until done says so (5 s at most). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // There are up to 500 rounds of 10 ms, about 5 s. Idling in each round runs whatever the
        // worker thread has posted to the main looper, which may be what makes done true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final idle flushes anything posted after done turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkClientFindsListedCheatTools() {
        assertFalse(check.checkClient());
        assertTrue(check.checkClientPackageName().isEmpty());

        // The package is taken from R.array.cheat_package_list, index 3, so the test follows the
        // resource rather than a hard-coded name.
        String cheat = app.getResources().getStringArray(R.array.cheat_package_list)[3];
        install(cheat);
        assertTrue(check.checkClient());
        // Only the installed listed package is reported, once.
        assertEquals(List.of(cheat), check.checkClientPackageName());
    }

    @Test
    public void rootAppFindsABlockedPackageAndCheckRootLeavesACleanDeviceAlone() throws Exception {
        assertFalse(check.rootApp());
        // checkRoot works off the main thread, so the test waits a fixed 300 ms and then idles. On
        // a clean device the activity stays open and no toast appears.
        check.checkRoot();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        install("com.saurik.substrate");
        assertTrue(check.rootApp());
    }

    @Test
    public void checkServerListsTheEnginesAndClosesWhenOneIsInstalled() throws Exception {
        GameServer.setEngineList("com.engine.one", "com.engine.two");
        // checkServer fetches the engine list on a worker thread and adds each name to
        // mBugPackageList. The wait ends when the second name, the last one listed, has arrived.
        check.checkServer();
        await(() -> new ArrayList<>(ActDragonVillage.mBugPackageList).contains("com.engine.two"));
        assertTrue(ActDragonVillage.mBugPackageList.contains("com.engine.one"));
        // The engine list request is sent as POST.
        assertEquals("POST", GameServer.request("api.game-server.example", "/engine/list.php").method);
        assertFalse(activity.isFinishing());

        install("com.engine.two");
        check.checkServer();
        // With a listed engine installed, the same check must finish the activity and toast
        // R.string.system_hack.
        await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.system_hack), ShadowToast.getTextOfLatestToast());
    }

    /** Delivers a package broadcast to the receiver (from Android 8 the system sends most of them to registered receivers only). */
    private void deliver(String action, String packageName) {
        // setClass makes the broadcast explicit, so it reaches the manifest receiver.
        app.sendBroadcast(new Intent(action, Uri.fromParts("package", packageName, null)).setClass(app, VeldevikReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receiverReportsPackageChangesAgainstTheList() {
        ActDragonVillage.mBugPackageList.add("com.engine.one");
        // Each of these four actions on a listed package sets mIsBug. Per the expected calls,
        // bugAppCheck receives the action's position in this order (ADDED 0 to FULLY_REMOVED 3),
        // then 1 for a listed package, then the name.
        for (String action : new String[]{Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED,
                Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_FULLY_REMOVED}) {
            deliver(action, "com.engine.one");
            assertTrue(ActDragonVillage.mIsBug);
        }
        deliver(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        assertFalse(ActDragonVillage.mIsBug);
        // An unlisted package clears mIsBug. ACTION_PACKAGE_CHANGED on a listed package sets it
        // again, yet the expected calls list shows no bugAppCheck for it.
        deliver(Intent.ACTION_PACKAGE_CHANGED, "com.engine.one");
        assertTrue(ActDragonVillage.mIsBug);

        assertEquals(List.of("bugAppCheck(0, 1, com.engine.one)", "bugAppCheck(1, 1, com.engine.one)",
                "bugAppCheck(2, 1, com.engine.one)", "bugAppCheck(3, 1, com.engine.one)",
                "bugAppCheck(0, 0, com.example.game)"), ShadowActDragonVillage.calls());
        // mBugPackageName keeps the last listed package; the unlisted one does not overwrite it.
        assertEquals("com.engine.one", ActDragonVillage.mBugPackageName);
    }
}
