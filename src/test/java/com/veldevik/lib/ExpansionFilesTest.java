/*
 * Robolectric tests for the expansion-file path. They cover starting the downloader service,
 * binding the downloader client along the activity's lifecycle, checking and deleting obb files by
 * size, passing download progress and completion to the engine, and the alarm receiver that starts
 * the download again. setUp resets the static completion flag, builds and starts the activity,
 * waits for the SDK init request, and clears services started during the launch so each test sees
 * only the service it triggers. It then creates the obb folder that the file checks read, and
 * native calls are read from ShadowActDragonVillage.calls().
 */
package com.veldevik.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.veldevik.game.ShadowActDragonVillage;
import com.veldevik.lib.manager.ResourceAlarmReceiver;
import com.veldevik.lib.manager.ResourceDownloaderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ExpansionFilesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The expected folder, Android/obb/<package> under external storage, matches what
     * getExternalPath returns.
     */
    private final File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.veldevik.game");
    private ActivityController<ActDragonVillage> controller;
    private ActDragonVillage game;

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        GameServer.clear();
        ShadowActDragonVillage.reset();
        // mDownloadComplete is static, so it is set back to false before each launch.
        ReflectionHelpers.setStaticField(ActDragonVillage.class, "mDownloadComplete", false);
        controller = Robolectric.buildActivity(ActDragonVillage.class).setup();
        game = controller.get();
        GameServer.request("api.server.example", "/totalPage.php");
        idle();
        // Services started during the launch are dropped so getNextStartedService answers the one
        // the test triggers.
        shadowOf(app).clearStartedServices();
        obb.mkdirs();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A file of size bytes (sparse) in the obb folder. */
    private File obbFile(String name, long size) throws Exception {
        File file = new File(obb, name);
        // Mode "rw" opens an existing file without truncating it, and setLength then sets its size
        // either way, so this method can also resize a file.
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
        return file;
    }

    @Test
    public void downloadStartsTheServiceWhoseRefusedLicenceReachesTheGame() {
        // The service start is posted, so the looper has to run before it is recorded.
        ActDragonVillage.expansionFileDownload();
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ResourceDownloaderService.class.getName(), start.getComponent().getClassName());

        // Running the service itself leads to a refused licence, and the game hears
        // expansionFilesFailed.
        Robolectric.buildService(ResourceDownloaderService.class, start).create().startCommand(0, 1);
        idle();
        assertEquals(List.of("expansionFilesFailed()"), ShadowActDragonVillage.calls());
    }

    @Test
    public void theDownloaderClientIsBoundOnlyWhileTheGameIsStarted() {
        // Stopping the activity removes exactly one bound connection, and starting it again
        // restores it.
        int bound = shadowOf(app).getBoundServiceConnections().size();
        controller.pause().stop();
        assertEquals(bound - 1, shadowOf(app).getBoundServiceConnections().size());
        controller.start().resume();
        assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void resourceCheckFindsAFileOfItsSizeOrDeletesIt() throws Exception {
        File file = obbFile("main.5.com.veldevik.game.obb", 10);

        // The answer is true when the file's size matches and false when it differs, as with 10
        // against 11.
        assertTrue(ActDragonVillage.expansionFilesResourceCheck(file.getName(), 10, 1));
        assertFalse(ActDragonVillage.expansionFilesResourceCheck(file.getName(), 11, 1));
        // With a last argument of 0 the call answers true and the file is deleted.
        assertTrue(ActDragonVillage.expansionFilesResourceCheck(file.getName(), 10, 0));
        assertFalse(file.exists());
    }

    @Test
    public void deliveredOnlyWithEveryFileOfItsSizeAndSupersededFilesGo() throws Exception {
        // patch.911 is not a name the check expects, which wants a 912 patch, so it is deleted and
        // the call still answers true.
        File old = obbFile("patch.911.com.veldevik.game.obb", 5421L);
        assertTrue(ActDragonVillage.expansionFilesDelivered());
        assertFalse(old.exists());

        // Main at 1006409131 bytes and patch at 24906833 bytes pass, and a single extra byte on
        // the patch makes the check fail.
        obbFile("main.911.com.veldevik.game.obb", 1006409131L);
        File patch = obbFile("patch.912.com.veldevik.game.obb", 24906833L);
        assertTrue(ActDragonVillage.expansionFilesDelivered());
        obbFile(patch.getName(), 24906834L);
        assertFalse(ActDragonVillage.expansionFilesDelivered());
    }

    @Test
    public void progressAndCompletionReachTheGame() {
        // 512 of 2048 gives 25 percent.
        game.onDownloadProgress(new DownloadProgressInfo(2048, 512));
        // The three state changes lead to a single expansionFilesComplete.
        game.onDownloadStateChanged(5);
        game.onDownloadStateChanged(5);
        game.onDownloadStateChanged(4);
        idle();
        assertEquals(List.of("expansionFilesPercent(25)", "expansionFilesComplete()"), ShadowActDragonVillage.calls());
    }

    @Test
    public void alarmStartsTheDownloadService() {
        // The receiver starts the downloader service and passes on the same PendingIntent under
        // the EPI extra.
        PendingIntent open = PendingIntent.getActivity(app, 0, new Intent(app, ActDragonVillage.class), PendingIntent.FLAG_IMMUTABLE);
        app.sendBroadcast(new Intent(app, ResourceAlarmReceiver.class).putExtra("EPI", open));
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ResourceDownloaderService.class.getName(), start.getComponent().getClassName());
        assertEquals(open, start.getParcelableExtra("EPI"));
    }
}
