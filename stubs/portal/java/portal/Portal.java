package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
 * names in stubs/hosts) and 127.0.0.1:80, through a front (see front) to a JDK HttpServer on an internal port. Its store is SQLite, DIR/portal.db, made afresh at each start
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

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        server.createContext("/", Portal::serve);
        server.setExecutor(Executors.newFixedThreadPool(16));
        server.start();
        int inner = server.getAddress().getPort();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        front(ssl.getServerSocketFactory().createServerSocket(443, 50, local), inner);
        front(new ServerSocket(80, 50, local), inner);
        System.out.println("portal: listening on 127.0.0.1:443 and :80, store " + file);
    }

    /**
     * Accepts the connections on one port and relays each to the HttpServer on port inner. A web
     * server takes a request-target with raw bytes >= 0x80 or spaces (Android's HTTP stack encodes
     * them, the JDK's client sends them raw), the JDK's HttpServer answers 400: so the front
     * percent-encodes those bytes in each request line; headers and bodies pass unchanged.
     */
    static void front(ServerSocket ss, int inner) {
        new Thread(() -> {
            while (true) {
                try {
                    Socket c = ss.accept();
                    new Thread(() -> relay(c, inner)).start();
                } catch (IOException e) {
                    System.out.println("portal: front on :" + ss.getLocalPort() + " stopped: " + e);
                    return;
                }
            }
        }).start();
    }

    /** One connection: the requests (framed by Content-Length or chunks, for keep-alive) go in, the answers come back as they are. */
    static void relay(Socket c, int inner) {
        try (c; Socket s = new Socket("127.0.0.1", inner)) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = s.getOutputStream();
            Thread back = new Thread(() -> {
                try {
                    s.getInputStream().transferTo(c.getOutputStream());
                } catch (IOException ignored) {
                    // either side went away
                } finally {
                    try {
                        c.close();
                    } catch (IOException ignored) {
                        // already closed
                    }
                }
            });
            back.start();
            for (byte[] line; (line = line(in)) != null; ) {
                out.write(requestLine(line));
                long length = 0;
                boolean chunked = false;
                while ((line = line(in)) != null && line.length > 2) {
                    out.write(line);
                    String h = new String(line, StandardCharsets.ISO_8859_1).trim().toLowerCase();
                    if (h.startsWith("content-length:")) length = Long.parseLong(h.substring(15).trim());
                    if (h.startsWith("transfer-encoding:") && h.contains("chunked")) chunked = true;
                }
                if (line == null) break;
                out.write(line);
                if (chunked) {
                    while ((line = line(in)) != null) {
                        out.write(line);
                        String size = new String(line, StandardCharsets.ISO_8859_1).split(";")[0].trim();
                        if (size.isEmpty()) continue;
                        long n = Long.parseLong(size, 16);
                        if (n == 0) {
                            while ((line = line(in)) != null && line.length > 2) out.write(line);   // trailers
                            if (line != null) out.write(line);
                            break;
                        }
                        copy(in, out, n);
                    }
                } else {
                    copy(in, out, length);
                }
                out.flush();
            }
            s.shutdownOutput();
            back.join();
        } catch (Exception ignored) {
            // a client that went away, or one that never spoke (the tests' check that :443 listens)
        }
    }

    /** One line with its ending, null at the end of the stream. */
    static byte[] line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) >= 0; ) {
            b.write(ch);
            if (ch == '\n') return b.toByteArray();
        }
        return b.size() == 0 ? null : b.toByteArray();
    }

    static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        for (int k; n > 0 && (k = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= k) out.write(buf, 0, k);
    }

    /** "METHOD target HTTP/1.1": the target's bytes >= 0x80 and spaces percent-encoded, the rest kept. */
    static byte[] requestLine(byte[] line) {
        int end = line.length;
        while (end > 0 && (line[end - 1] == '\n' || line[end - 1] == '\r')) end--;
        int first = 0, last = end;
        while (first < end && line[first] != ' ') first++;
        while (last > first && line[last - 1] != ' ') last--;
        if (last - 1 <= first) return line;   // no target between two spaces: left to the server
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(line, 0, first + 1);
        for (int i = first + 1; i < last - 1; i++) {
            int ch = line[i] & 0xff;
            if (ch >= 0x80 || ch == ' ') b.writeBytes(String.format("%%%02X", ch).getBytes(StandardCharsets.US_ASCII));
            else b.write(ch);
        }
        b.write(line, last - 1, line.length - last + 1);
        return b.toByteArray();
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
