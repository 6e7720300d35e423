// Part of the backend replacement: a stand-in for the app's real server, for the tests and the start.
// Every host the app names maps to 127.0.0.1 (stubs/hosts, or -Dbackend.address); this serves HTTP on :80 and HTTPS on :443.
//
// How endpoints are registered: one handler class per area, with a
//     static void register() { Backend.on(...); Backend.onReset(...); }
// called from registerAreas() below. In register():
//     Backend.on("/index.php/v2/auth", req -> Reply.json(...));                    // path only
//     Backend.on("/index.php/v2/auth", "type", "login", req -> Reply.json(...));   // path + p("type") == "login"
//     Backend.onPrefix("/index.php/v2/event/", req -> ...);                        // paths with ids in them
//     Backend.onReset(() -> myState.clear());                                        // run on every seed load
// Paths match without a trailing '/'. (param, value) routes win over path-only ones, those over prefixes
// (longest first). Handlers run one at a time (under the Backend lock), so their static state needs no locking.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

public final class Backend {
    /** An endpoint: computes the reply to one request. */
    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private record Route(String path, String param, String value, Handler handler) {}

    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    private static final Map<String, Handler> PREFIXES = new LinkedHashMap<>();
    private static final List<Runnable> RESETS = new ArrayList<>();
    private static final Set<String> FAILING = new HashSet<>();
    private static JsonObject seed = new JsonObject();
    private static boolean seeded, started;
    /** The loopback address stubs/hosts points every host at (the build may pick another, see pom.xml). */
    private static final String ADDRESS = System.getProperty("backend.address", "127.0.0.1");

    private Backend() {}

    /** Area handler classes register here, one line each. */
    private static void registerAreas() {
        // areas register here
        LoginApi.register();
        ExhibitorsApi.register();
        PeopleApi.register();
        OrgFeedApi.register();
        EventsApi.register();
        ConnectionsApi.register();
        ProfileApi.register();
        SettingsApi.register();
    }

    /** Starts the server once: registers the areas, loads the seed if none is loaded yet, binds :80 and :443. */
    public static synchronized void start() {
        if (started) return;
        registerAreas();
        if (!seeded) seed(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(ADDRESS, 80), 0);
            http.createContext("/", Backend::exchange);
            http.setExecutor(pool);
            startDaemon(http);
            String keystore = System.getProperty("test.tls.keystore");
            if (keystore != null) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(ADDRESS, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls(keystore)));
                https.createContext("/", Backend::exchange);
                https.setExecutor(pool);
                startDaemon(https);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        started = true;
    }

    /** The server's dispatcher thread inherits daemon-ness from its creator, so start it from a daemon thread. */
    private static void startDaemon(HttpServer server) {
        Thread t = new Thread(server::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static SSLContext tls(String keystore) {
        char[] password = "changeit".toCharArray();
        try (InputStream in = Files.newInputStream(Path.of(keystore))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (Exception e) {
            throw new IllegalStateException("TLS keystore " + keystore + ": " + e, e);
        }
    }

    /** Loads the seed file and resets all state. */
    public static synchronized void seed(String path) {
        try {
            seedJson(Files.readString(Path.of(path)));
        } catch (IOException e) {
            throw new UncheckedIOException("seed " + path, e);
        }
    }

    /** Loads a seed from a JSON object text and resets all state: users first, then the reset hooks. */
    public static synchronized void seedJson(String json) {
        seed = JsonParser.parseString(json).getAsJsonObject();
        seeded = true;
        FAILING.clear();
        Users.reset(list("users"));
        for (Runnable r : RESETS) r.run();
    }

    public static synchronized JsonObject seedData() {
        return seed;
    }

    /** The seed's array under key, or an empty array. */
    public static synchronized JsonArray list(String key) {
        JsonArray a = seed.getAsJsonArray(key);
        return a != null ? a : new JsonArray();
    }

    public static synchronized void on(String path, Handler h) {
        on(path, null, null, h);
    }

    public static synchronized void on(String path, String param, String value, Handler h) {
        String p = norm(path);
        ROUTES.put(p + "\n" + param + "\n" + (value == null ? null : value.toLowerCase()), new Route(p, param, value, h));
    }

    /** Matches every path starting with pathPrefix (the path is seen with a trailing '/'). */
    public static synchronized void onPrefix(String pathPrefix, Handler h) {
        PREFIXES.put(pathPrefix, h);
    }

    public static synchronized void onReset(Runnable r) {
        RESETS.add(r);
    }

    /** For tests of a failed request: the next request to path answers HTTP 503, once (a seed load clears it). */
    public static synchronized void failNext(String path) {
        FAILING.add(norm(path));
    }

    static String norm(String path) {
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path;
    }

    private static Handler find(Req req) {
        if (FAILING.remove(req.path)) return r -> Reply.status(503, unknown());
        Handler plain = null;
        for (Route r : ROUTES.values()) {
            if (!r.path.equals(req.path)) continue;
            if (r.param == null) plain = r.handler;
            else if (r.value.equalsIgnoreCase(req.p(r.param))) return r.handler;
        }
        if (plain != null) return plain;
        String best = null;
        for (String prefix : PREFIXES.keySet()) {
            if ((req.path + "/").startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        return best != null ? PREFIXES.get(best) : null;
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : v.get(0)));
            Req req = new Req(ex.getRequestURI(), headers, ex.getRequestBody().readAllBytes());
            synchronized (Backend.class) {
                Handler h = find(req);
                reply = h == null ? Reply.status(404, unknown()) : h.handle(req);
            }
            if (reply == null) throw new IllegalStateException("handler gave no reply for " + req.path);
            Thread.sleep(reply.delay);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "text/plain; charset=utf-8", String.valueOf(e));
        }
        if (reply == Reply.DROP) { // no answer: the connection closes, as when the server can't be reached
            ex.close();
            return;
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.code, reply.data.length == 0 ? -1 : reply.data.length);
            if (reply.data.length > 0) ex.getResponseBody().write(reply.data);
        }
    }

    private static JsonObject unknown() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "0");
        o.addProperty("message", "unknown request");
        return o;
    }
}
