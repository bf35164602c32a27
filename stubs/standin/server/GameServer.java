/*
 * Stand-in for the game's servers (api.server.example, dev.server.example and the other hosts the
 * code names): one HTTPS server on 127.0.0.1:443. The code's host names reach it through
 * -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore (pom.xml); its key store comes from
 * -Dstandin.server.keyStore and -Dstandin.server.keyStorePassword.
 *
 * Each endpoint is one entry in ENDPOINTS (host and path) and one method that computes the answer
 * from the request and from the data a test or run hands it through the setters beside it.
 * Every request is recorded and can be read with requests(), or by host and path with
 * requests(host, path) and request(host, path). The same endpoints answer plain HTTP on
 * 127.0.0.1:80, for http:// URLs.
 */
package standin.server;

import com.android.billingclient.api.BillingClient;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer {

    /** One request as the server got it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String method, String host, String path, Map<String, String> query, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String param(String name) {
            return query.get(name);
        }
    }

    /** An endpoint's answer: the HTTP status and the body. */
    public static final class Reply {
        final int status;
        final String body;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public interface Endpoint {
        Reply answer(Request request) throws Exception;
    }

    private static final String SERVER_KEY = "standin.server.GameServer";
    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
    private static final List<Request> REQUESTS = new CopyOnWriteArrayList<>();

    static {
        // One line per endpoint: path, answer, hosts.
        endpoint("/totalPage.php", GameServer::totalPage, "api.server.example", "dev.server.example");
        endpoint("/api/ads_complete_run", GameServer::adsCompleteRun, "api.i-screen.kr");
        endpoint("/cash_log.php", GameServer::cashLog, "api.game-server.example");
        endpoint("/engine/list.php", GameServer::engineList, "api.game-server.example");
        endpoint("/api/login", GameServer::portalLogin, "studio.example");
        endpoint("/api/register", GameServer::portalRegister, "studio.example");
        endpoint("/api/register_facebook", GameServer::portalRegisterFacebook, "studio.example");
        endpoint("/api/login_facebook", GameServer::portalLoginFacebook, "studio.example");
        endpoint("/api/profile_update", GameServer::portalProfileUpdate, "studio.example");
        endpoint("/api/games", GameServer::portalGames, "studio.example");
        endpoint("/api/banner", GameServer::portalBanner, "studio.example");
    }

    private GameServer() {
    }

    private static void endpoint(String path, Endpoint endpoint, String... hosts) {
        for (String host : hosts) {
            ENDPOINTS.put(host + path, endpoint);
        }
    }

    /**
     * Binds 127.0.0.1:443 once per JVM and points it at this class loader's handler, so each
     * Robolectric sandbox that calls it gets its own endpoints and data.
     */
    public static synchronized void start() throws Exception {
        HttpsServer server = (HttpsServer) System.getProperties().get(SERVER_KEY);
        if (server == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            char[] pass = System.getProperty("standin.server.keyStorePassword", "").toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("standin.server.keyStore"))) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.start();
            System.getProperties().put(SERVER_KEY, server);
        } else {
            server.removeContext("/");
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                GameServer.handle(exchange);
            }
        });
        // The same endpoints over plain HTTP on port 80, for http:// URLs.
        HttpServer plain = (HttpServer) System.getProperties().get(SERVER_KEY + ".http");
        if (plain == null) {
            plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            plain.start();
            System.getProperties().put(SERVER_KEY + ".http", plain);
        } else {
            plain.removeContext("/");
        }
        plain.createContext("/", GameServer::handle);
    }

    /** The requests got since the last clear(), oldest first. */
    public static List<Request> requests() {
        return new ArrayList<>(REQUESTS);
    }

    /** The requests to host + path since the last clear(), oldest first. */
    public static List<Request> requests(String host, String path) {
        List<Request> found = new ArrayList<>();
        for (Request r : REQUESTS) {
            if (r.host.equals(host) && r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The newest request to host + path, once there is one: waits up to 10 s for it (null if none came). */
    public static Request request(String host, String path) throws InterruptedException {
        for (int i = 0; i < 1000 && requests(host, path).isEmpty(); i++) {
            Thread.sleep(10);
        }
        List<Request> found = requests(host, path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Forgets the recorded requests and the data handed in. */
    public static void clear() {
        REQUESTS.clear();
        GAMES.clear();
        ADS_RUNS.clear();
        ENGINES.clear();
        FILES.clear();
        clearPortal();
    }

    private static void handle(HttpExchange exchange) {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            String raw = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = parse(raw);
            if ("application/x-www-form-urlencoded".equals(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).split(";")[0])) {
                query.putAll(parse(body.toString(StandardCharsets.UTF_8)));
            }
            Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(), query,
                    body.toString(StandardCharsets.UTF_8));
            REQUESTS.add(request);
            Endpoint endpoint = ENDPOINTS.get(host + request.path);
            reply = endpoint == null ? new Reply(404, "no endpoint " + host + request.path) : endpoint.answer(request);
        } catch (Exception e) {
            reply = new Reply(500, String.valueOf(e));
        }
        try {
            byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null) {
            return map;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---- GET /totalPage.php: the SDK's init reply for the game named by gameType ----

    private static final Map<String, JSONObject> GAMES = new HashMap<>();

    /** The pages the server holds for one game type; an unknown game type gets a 404. */
    public static void setGame(String gameType, String intro, String notice, String exit, boolean telAgree, String... ads)
            throws Exception {
        GAMES.put(gameType, new JSONObject().put("intro", intro).put("notice", notice).put("exit", exit)
                .put("isTelAgree", telAgree ? 1 : 0).put("ads", new JSONArray(Arrays.asList(ads))));
    }

    private static Reply totalPage(Request request) throws Exception {
        JSONObject game = GAMES.get(request.param("gameType"));
        if (game == null) {
            return new Reply(404, "unknown game " + request.param("gameType"));
        }
        return new Reply(200, new JSONObject(game.toString()).toString());
    }

    // ---- GET /api/ads_complete_run (api.i-screen.kr): a device's run of an ad campaign ----

    private static final List<Request> ADS_RUNS = new CopyOnWriteArrayList<>();

    /** The campaign runs recorded since the last clear(), oldest first: param("ai") campaign key, param("av") advertising id. */
    public static List<Request> adsCompleteRuns() {
        return new ArrayList<>(ADS_RUNS);
    }

    private static Reply adsCompleteRun(Request request) throws Exception {
        String ai = request.param("ai");
        String av = request.param("av");
        if (ai == null || ai.isEmpty() || av == null || av.isEmpty()) {
            return new Reply(400, "ai and av are required");
        }
        ADS_RUNS.add(request);
        long runs = ADS_RUNS.stream().filter(r -> r.param("ai").equals(ai)).count();
        return new Reply(200, new JSONObject().put("ai", ai).put("runs", runs).toString());
    }

    // ---- POST /cash_log.php (api.game-server.example): the receipt of a store purchase ----

    private static final Set<String> CONFIRMED = ConcurrentHashMap.newKeySet(); // purchase tokens

    /** Confirms ("r":1) a receipt as the real server does with the store: an order id and purchase
     *  token that Play (the billing stand-in) issued for a paid purchase, each once; refuses ("r":0)
     *  anything else. "delivery":"post" only when the request asked for post delivery. */
    private static Reply cashLog(Request request) throws Exception {
        String token = request.param("receipt_data");
        if (!BillingClient.isPaid(request.param("orderId"), token) || !CONFIRMED.add(token)) {
            return new Reply(200, new JSONObject().put("r", 0).toString());
        }
        JSONObject reply = new JSONObject().put("r", 1);
        if ("post".equals(request.param("delivery"))) {
            reply.put("delivery", "post");
        }
        return new Reply(200, reply.toString());
    }

    // ---- /engine/list.php (api.game-server.example): the cheat engines the game blocks ----

    private static final List<String> ENGINES = new CopyOnWriteArrayList<>();

    /** The package names the server lists as cheat engines (none until set). */
    public static void setEngineList(String... packageNames) {
        ENGINES.clear();
        ENGINES.addAll(Arrays.asList(packageNames));
    }

    private static Reply engineList(Request request) throws Exception {
        return new Reply(200, new JSONObject().put("engineList", new JSONArray(ENGINES)).toString());
    }

    // ---- static files a run puts on a host (images and the like) ----

    private static final Map<String, String> FILES = new HashMap<>();

    /** Serves body at host + path until clear(). */
    public static void putFile(String host, String path, String body) {
        FILES.put(host + path, body);
        endpoint(path, GameServer::file, host);
    }

    private static Reply file(Request request) {
        String body = FILES.get(request.host + request.path);
        return body == null ? new Reply(404, "no file " + request.path) : new Reply(200, body);
    }

    // ---- POST studio.example /api/*: the older screens' portal (users, game list, banner) ----

    private static final Map<String, JSONObject> PORTAL_USERS = new HashMap<>(); // by login
    private static final Map<String, String> PORTAL_PASSES = new HashMap<>(); // login -> password SHA-1
    private static final List<String> PORTAL_GAMES = new ArrayList<>();
    private static int portalBannerHeight;
    private static String portalBannerHtml = "";

    /** The games the portal lists, by name. */
    public static synchronized void setPortalGames(String... names) {
        PORTAL_GAMES.clear();
        PORTAL_GAMES.addAll(Arrays.asList(names));
    }

    /** The portal's banner: its height in dp and its HTML ("" for none). */
    public static synchronized void setPortalBanner(int height, String html) {
        portalBannerHeight = height;
        portalBannerHtml = html;
    }

    private static synchronized void clearPortal() {
        PORTAL_USERS.clear();
        PORTAL_PASSES.clear();
        PORTAL_GAMES.clear();
        setPortalBanner(0, "");
    }

    private static Reply portal(JSONObject user, String refusal) throws Exception {
        JSONObject reply = new JSONObject().put("success", user != null);
        return new Reply(200, (user != null ? reply.put("user", user) : reply.put("message", refusal)).toString());
    }

    private static synchronized Reply portalLogin(Request r) throws Exception {
        String pass = PORTAL_PASSES.get(r.param("login"));
        boolean ok = pass != null && pass.equals(r.param("pass"));
        return portal(ok ? PORTAL_USERS.get(r.param("login")) : null, "Wrong login or password.");
    }

    private static JSONObject newPortalUser(Request r, String facebookId) throws Exception {
        String birthday = r.param("birthday") == null || r.param("birthday").isEmpty() ? "" : r.param("birthday") + "T00:00:00";
        JSONObject user = new JSONObject().put("id", PORTAL_USERS.size() + 1).put("nickname", r.param("login"))
                .put("email", r.param("email")).put("birthday", birthday).put("birthdayChanged", !birthday.isEmpty())
                .put("facebookId", facebookId);
        PORTAL_USERS.put(r.param("login"), user);
        return user;
    }

    private static synchronized Reply portalRegister(Request r) throws Exception {
        if (PORTAL_USERS.containsKey(r.param("login"))) {
            return portal(null, "The login " + r.param("login") + " is taken.");
        }
        PORTAL_PASSES.put(r.param("login"), r.param("pass"));
        return portal(newPortalUser(r, null), null);
    }

    private static synchronized Reply portalRegisterFacebook(Request r) throws Exception {
        String facebookId = LoginManager.userIdOfToken(r.param("token"));
        if (facebookId == null) {
            return portal(null, "Facebook did not accept the token.");
        }
        if (PORTAL_USERS.containsKey(r.param("login"))) {
            return portal(null, "The login " + r.param("login") + " is taken.");
        }
        return portal(newPortalUser(r, facebookId), null);
    }

    /** The user registered for the token's Facebook account; success without a user when there is none yet. */
    private static synchronized Reply portalLoginFacebook(Request r) throws Exception {
        String facebookId = LoginManager.userIdOfToken(r.param("token"));
        if (facebookId == null) {
            return portal(null, "Facebook did not accept the token.");
        }
        for (JSONObject user : PORTAL_USERS.values()) {
            if (facebookId.equals(user.optString("facebookId"))) {
                return portal(user, null);
            }
        }
        return new Reply(200, new JSONObject().put("success", true).toString());
    }

    /** Keeps the user: a Facebook user has no password; a birthday once set stays and marks it changed. */
    private static synchronized Reply portalProfileUpdate(Request r) throws Exception {
        JSONObject user = PORTAL_USERS.get(r.param("nickname"));
        if (user == null || !String.valueOf(user.getInt("id")).equals(r.param("id"))) {
            return portal(null, "No such user.");
        }
        if (user.isNull("facebookId")) {
            if (!r.param("old_pass").equals(PORTAL_PASSES.get(r.param("nickname")))) {
                return portal(null, "Wrong password.");
            }
            if (!r.param("pass").isEmpty()) {
                PORTAL_PASSES.put(r.param("nickname"), r.param("pass"));
            }
        }
        user.put("email", r.param("email"));
        if (user.getString("birthday").isEmpty() && !r.param("birthday").isEmpty()) {
            user.put("birthday", r.param("birthday") + "T00:00:00").put("birthdayChanged", true);
        }
        return portal(user, null);
    }

    private static synchronized Reply portalGames(Request r) throws Exception {
        JSONArray games = new JSONArray();
        for (String name : PORTAL_GAMES) {
            games.put(new JSONObject().put("name", name));
        }
        return new Reply(200, new JSONObject().put("success", true).put("games", games).toString());
    }

    private static synchronized Reply portalBanner(Request r) throws Exception {
        return new Reply(200, new JSONObject().put("success", true).put("height", portalBannerHeight)
                .put("content", portalBannerHtml).toString());
    }
}
