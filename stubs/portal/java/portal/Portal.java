package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's portal server and the other servers it fetches from (stubs/, not the real
 * servers): its own process, listening on 127.0.0.1:443 (HTTPS, certificate from make-cert.sh for the
 * names in stubs/hosts) and 127.0.0.1:80. Its store is SQLite, DIR/portal.db, made afresh at each start
 * from stubs/portal/seed.sql and the areas' seed_*.sql. Each area registers its paths in its own file (Start, Guide, Account, ...);
 * a handler gets the request's parameters and the store and answers in the shape its caller parses.
 * Unknown paths get 404 and are logged.
 * Usage: java -cp test-classes:sqlite-jdbc.jar portal.Portal DIR [seed.sql]
 */
public class Portal {

    /** One path's work: the answer is a Reply, or anything Json.write turns into JSON text. */
    public interface Handler {
        Object handle(Req q, Connection db) throws Exception;
    }

    /** An answer with its own status and content type. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The registry: exact paths ("services/x.php"), path prefixes ("ws/") and endings (".png"), one owner each. */
    public static class Routes {
        final Map<String, Handler> paths = new TreeMap<>();
        final Map<String, Handler> prefixes = new TreeMap<>();
        final Map<String, Handler> suffixes = new TreeMap<>();

        public void add(String path, Handler h) {
            if (paths.put(path, h) != null) throw new IllegalStateException("path registered twice: " + path);
        }

        public void prefix(String prefix, Handler h) {
            if (prefixes.put(prefix, h) != null) throw new IllegalStateException("prefix registered twice: " + prefix);
        }

        public void suffix(String suffix, Handler h) {
            if (suffixes.put(suffix, h) != null) throw new IllegalStateException("suffix registered twice: " + suffix);
        }

        Handler find(String path) {
            Handler h = paths.get(path);
            if (h != null) return h;
            for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                if (path.startsWith(e.getKey())) return e.getValue();
            }
            for (Map.Entry<String, Handler> e : suffixes.entrySet()) {
                if (path.toLowerCase().endsWith(e.getKey())) return e.getValue();
            }
            return null;
        }
    }

    static final Routes routes = new Routes();
    static Connection db;
    static Path file, seed;
    static final Object LOCK = new Object();

    /** The usual portal answer: {"retorno":[row, ...]}. */
    public static Map<String, Object> retorno(List<?> rows) {
        return Json.obj("retorno", rows);
    }

    /** Makes the store afresh: seed.sql, then each area's seed_<area>.sql beside it. */
    static void load() throws Exception {
        if (db != null) db.close();
        Files.deleteIfExists(file);
        db = DriverManager.getConnection("jdbc:sqlite:" + file);
        try (java.sql.Statement st = db.createStatement()) {
            st.execute("PRAGMA busy_timeout=10000");
        }
        List<Path> seeds = new java.util.ArrayList<>(List.of(seed));
        try (java.util.stream.Stream<Path> s = Files.list(seed.toAbsolutePath().getParent())) {
            s.filter(f -> f.getFileName().toString().matches("seed_.+\\.sql")).sorted().forEach(seeds::add);
        }
        for (Path f : seeds) {
            ((org.sqlite.SQLiteConnection) db).getDatabase()._exec(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path dir = Paths.get(args.length > 0 ? args[0] : "target/portal");
        seed = Paths.get(args.length > 1 ? args[1] : "stubs/portal/seed.sql");
        Files.createDirectories(dir);
        file = dir.resolve("portal.db");
        load();
        // the host's reset between tests (not a path the app calls): the store made afresh
        routes.add("portal/reset", (q, c) -> {
            load();
            return Reply.text(200, "store made afresh");
        });

        Outside.register(routes);
        Start.register(routes);
        Guide.register(routes);
        Account.register(routes);
        Advertiser.register(routes);
        Adm.register(routes);
        Shop.register(routes);
        ShopAdm.register(routes);

        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(dir.resolve("keystore.jks").toFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        for (HttpServer s : new HttpServer[]{https, http}) {
            s.createContext("/", Portal::serve);
            s.setExecutor(Executors.newFixedThreadPool(8));
            s.start();
        }
        System.out.println("portal: listening on 127.0.0.1:443 and :80, store " + file);
    }

    static void serve(HttpExchange ex) {
        Reply r;
        String where = "";
        try {
            Req q = new Req(ex);
            where = q.method + " " + q.host + "/" + q.path + (q.query.isEmpty() ? "" : "?" + q.query);
            Handler h = routes.find(q.path);
            if (h == null) {
                System.out.println("portal: 404 (no handler) " + where);
                r = Reply.text(404, "not found: " + q.path);
            } else {
                Object o;
                synchronized (LOCK) {
                    o = h.handle(q, db);
                }
                r = o instanceof Reply ? (Reply) o
                        : new Reply(200, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
                System.out.println("portal: " + r.status + " " + where);
            }
        } catch (Exception e) {
            System.out.println("portal: 500 " + where + " " + e + " at " + e.getStackTrace()[0]);
            r = Reply.text(500, String.valueOf(e));
        }
        try {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            ex.getResponseBody().write(r.body);
        } catch (Exception ignored) {
            // the client went away
        } finally {
            ex.close();
        }
    }
}
