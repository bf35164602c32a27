/*
 * Checks Manager_Net against GameServer. Connect_Server returns the response body or an error-code
 * string, and error responses must free their pooled connections. Errors are logged only while
 * ActDragonVillage.DEBUG is set, and ManageFileCache applies an age limit and a count limit.
 * Download_Bitmap downloads a file once and then reads it from the cache. tearDown resets the
 * static DEBUG flag so that logging does not leak into other tests.
 */
package com.veldevik.lib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.veldevik.lib.ActDragonVillage;
import com.veldevik.lib.object.Data_Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import standin.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class Manager_NetTest {
    private static final String LIST = "https://api.game-server.example/engine/list.php";
    /** A 1x1 GIF (no colour table) whose bytes are all ASCII, so the stand-in can serve it as text. */
    private static final String GIF = "GIF89a\1\0\1\0\0\0\0,\0\0\0\0\1\0\1\0\0\2\2D\1\0;";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getInstance returns a shared instance, so its HTTP client and its connection pool carry over
     * from one test to the next.
     */
    private final Manager_Net net = Manager_Net.getInstance();

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        GameServer.clear();
    }

    @After
    public void tearDown() {
        ActDragonVillage.DEBUG = false;
    }

    private String connect(String url, String method) {
        // Every call sends the single parameter gameType=D1, which the first test reads back from
        // the server's records.
        return net.Connect_Server(app, url, List.of(new Data_Request("gameType", "D1")), method);
    }

    @Test
    public void connectServerPostsOrGetsAndReturnsTheBody() {
        GameServer.setEngineList("com.engine.one");
        String body = "{\"engineList\":[\"com.engine.one\"]}";

        assertEquals(body, connect(LIST, "POST"));
        assertEquals(body, connect(LIST, "GET"));
        List<GameServer.Request> requests = GameServer.requests("api.game-server.example", "/engine/list.php");
        // The server records requests in arrival order, so the POST comes before the GET, each
        // carrying D1.
        assertEquals(List.of("POST D1", "GET D1"), requests.stream()
                .map(r -> r.method + " " + r.param("gameType")).collect(Collectors.toList()));
    }

    @Test
    public void connectServerErrorCodes() {
        // These are the codes Connect_Server returns for each failure as this test observes them:
        // "0000" for an unknown host, "5758" for a path the server does not have, and "2457" when
        // there is no active network.
        assertEquals("0000", connect("https://unknown-host.example/engine/list.php", "POST"));
        assertEquals("5758", connect("https://api.game-server.example/none.php", "GET"));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("2457", connect(LIST, "POST"));
        // Without a network, Connect_Server gives up before sending anything; only the none.php
        // request reached the server.
        assertEquals(1, GameServer.requests("api.game-server.example", "/none.php").size());
        assertTrue(GameServer.requests("api.game-server.example", "/engine/list.php").isEmpty());
    }

    @Test
    public void errorAnswersGiveTheirConnectionBackToThePool() throws Exception {
        GameServer.setEngineList("com.engine.one");
        // The one-element array lets the lambda hand its result back to the test thread.
        String[] last = {null};
        // more error answers than the shared client's 30 pooled connections, then one that must still get through
        Thread caller = new Thread(() -> {
            // That is 31 error answers against a pool of 30. If any of them kept its connection,
            // the last call would block, join would give up after 20 s, and last[0] would stay
            // null. As a daemon thread, a stuck caller does not keep the JVM alive.
            for (int i = 0; i < 31; i++) connect("https://api.game-server.example/none.php", "GET");
            last[0] = connect(LIST, "GET");
        });
        caller.setDaemon(true);
        caller.start();
        caller.join(20000);
        assertEquals("{\"engineList\":[\"com.engine.one\"]}", last[0]);
    }

    @Test
    public void errorsAreLoggedOnlyWhileDebugging() {
        ActDragonVillage.DEBUG = false;
        connect("https://unknown-host.example/", "GET");
        ActDragonVillage.DEBUG = true;
        // Only this call runs with DEBUG set, so exactly one entry appears under the tag.
        connect("https://api.game-server.example/none.php", "GET");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("## DV Dlog ##");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains("]ERROR_SERVER : "));
    }

    @Test
    public void manageFileCacheDropsWeekOldFilesAndKeepsMaxFiles() throws Exception {
        File dir = new File(net.getDownloadPath(app, "/cache"));
        // getDownloadPath creates the directory as well as returning its path.
        assertTrue(dir.isDirectory());
        long day = 24 * 3600 * 1000L;
        for (int i = 0; i < 4; i++) {
            File f = new File(dir, "f" + i);
            f.createNewFile();
            f.setLastModified(System.currentTimeMillis() - (i * 4 + 1) * day); // 1, 5, 9, 13 days old
        }
        // With one argument, files older than a week are removed: f2 (9 days) and f3 (13 days) go,
        // while f0 and f1 stay. dir.list has no set order, hence the sort.
        net.ManageFileCache(dir.getPath());
        assertEquals(List.of("f0", "f1"), Arrays.stream(dir.list()).sorted().collect(Collectors.toList()));

        // the oldest files go first
        net.ManageFileCache(dir.getPath(), 1);
        // With a limit of one file, the older f1 (5 days) goes and f0 (1 day) stays.
        assertEquals(List.of("f0"), Arrays.asList(dir.list()));
    }

    @Test
    public void downloadBitmapDownloadsOnceThenReadsTheCacheFile() {
        GameServer.putFile("api.game-server.example", "/img/dragon.gif", GIF);
        // http: under the host the platform's SSLSocketFactory (android-all) shadows httpclient's, which
        // DefaultHttpClient's default https scheme cannot use
        String url = "http://api.game-server.example/img/dragon.gif";

        Bitmap first = net.Download_Bitmap(app, url, "/images", true);
        Bitmap second = net.Download_Bitmap(app, url, "/images", true);
        // The second call must be served from the cache: the server records one request only.
        assertNotNull(first);
        assertNotNull(second);
        assertEquals(1, second.getWidth());
        assertEquals(1, GameServer.requests("api.game-server.example", "/img/dragon.gif").size());
        // getDownloadPath is joined directly to the file name, so it ends with a separator. The
        // cache file is named after the last URL segment and holds one byte per character of GIF.
        File cached = new File(net.getDownloadPath(app, "/images") + "dragon.gif");
        assertEquals(GIF.length(), cached.length());
    }
}
