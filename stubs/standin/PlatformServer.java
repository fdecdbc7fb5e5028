/*
 * Stand-in for the game platform's web server behind the fixed addresses
 * mobile.sdkhost.example, mobile.login-portal.example, mobile.platform.example, mobile.payhost.example
 * and mobile.sdkportal.example, which can't be had here: over http, and over https for the names that
 * the certificate made in pom.xml lists.
 * Tests start it in their own JVM on 127.0.0.1 ports 80 and 443; the names reach it through
 * -Djdk.net.hosts.file (mapping them to 127.0.0.1) and HTTPS is trusted through the
 * javax.net.ssl.trustStore* settings, whose key store also serves as the server's key.
 * Accounts, orders and counts are kept in memory, with each path's last request line.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PlatformServer {
    static final String REGISTER_KEY = "REGISTER_SIGN_KEY_PLACEHOLDER", CHECK_KEY = "CHECK_SIGN_KEY_PLACEHOLDER",
            PAY_KEY = "PAY_KEY_PLACEHOLDER", HOOK_SALT = "YOUR_SIGN_SALT";

    static final class Account {
        final String uid, uname, md5; final boolean guest;
        Account(String uid, String uname, String md5, boolean guest) {
            this.uid = uid; this.uname = uname; this.md5 = md5; this.guest = guest;
        }
    }

    static final class Order {
        final String payload; volatile boolean paid;
        Order(String payload) { this.payload = payload; }
    }

    private static final AtomicInteger UIDS = new AtomicInteger(10001), ORDERS = new AtomicInteger(100001);
    private static final Map<String, Account> NAMED = new ConcurrentHashMap<>(), SOCIAL = new ConcurrentHashMap<>();
    private static final Map<String, Order> ORDER_MAP = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> INSTALLS = new ConcurrentHashMap<>(), PAY_TYPES = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> LAST = new ConcurrentHashMap<>();
    private static boolean started;

    private PlatformServer() {}

    /** Binds 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS) once per class loader; later calls return at once. */
    public static synchronized void start() {
        if (started) return;
        HttpServer http = null;
        try {
            SSLContext ssl = sslContext();
            ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "platform-server"); t.setDaemon(true); return t; });
            HttpHandler handler = PlatformServer::handle;
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", handler);
            http.setExecutor(pool);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", handler);
            https.setExecutor(pool);
            https.start();
            started = true;
        } catch (Exception e) {
            if (http != null) http.stop(0); // a started server frees its port on stop
            throw new IllegalStateException("platform stand-in can't start on 127.0.0.1:80/443", e);
        }
    }

    public static void setPayType(int appId, int type) { PAY_TYPES.put(appId, type); }

    public static int installs(int appId) { return INSTALLS.getOrDefault(appId, 0); }

    public static boolean isPaid(String orderId) { Order o = orderId == null ? null : ORDER_MAP.get(orderId); return o != null && o.paid; }

    /** The last request to a path: its method and scheme, then "?" and the query when it has one. */
    public static String lastRequest(String path) { return LAST.get(path); }

    public static List<Map<String, String>> purchaseEvents() {
        synchronized (EVENTS) { return new ArrayList<>(EVENTS); }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore ks = KeyStore.getInstance(System.getProperty("javax.net.ssl.trustStoreType", "PKCS12"));
        try (InputStream in = new FileInputStream(path)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getRawQuery();
            LAST.put(ex.getRequestURI().getPath(), ex.getRequestMethod() + (ex instanceof HttpsExchange ? " https" : " http") + (query == null ? "" : "?" + query));
            Map<String, String> p = params(query);
            try (InputStream in = ex.getRequestBody()) { p.putAll(params(new String(in.readAllBytes(), StandardCharsets.UTF_8))); }
            String body = answer(ex.getRequestURI().getPath(), p);
            if (body == null) { ex.sendResponseHeaders(404, -1); return; }
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; utf-8");
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(b); }
        } finally {
            ex.close();
        }
    }

    private static String answer(String path, Map<String, String> p) {
        switch (path) {
            case "/mobile/reg/": {
                String uname = p.get("uname"), pw = p.get("passwd");
                if (empty(uname) || empty(pw)) return error("6");
                boolean[] made = {false};
                Account a = NAMED.computeIfAbsent(uname, k -> { made[0] = true; return new Account(uid(), uname, pw.toLowerCase(), false); });
                return made[0] ? ok(user(a)) : error("7");
            }
            case "/mobile/login/": {
                Account a = p.get("uname") == null ? null : NAMED.get(p.get("uname"));
                return a != null && a.md5.equalsIgnoreCase(p.getOrDefault("passwd", "")) ? ok(user(a)) : error("2");
            }
            case "/mobile/randReg/": {
                if (!md5(p.get("time") + REGISTER_KEY).equalsIgnoreCase(p.getOrDefault("sign", ""))) return error("5");
                String uid = uid(), pw = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
                Account a = new Account(uid, "guest" + uid, md5(pw), true);
                NAMED.put(a.uname, a);
                return ok("{\"uid\":" + q(uid) + ",\"uname\":" + q(a.uname) + ",\"passwd\":" + q(pw) + "}");
            }
            case "/mobile/checkid/": {
                String uname = p.get("uname");
                if (uname == null || !md5(uname + CHECK_KEY).equalsIgnoreCase(p.getOrDefault("sign", ""))) return error("5");
                Account a = NAMED.get(uname);
                return a != null && a.guest ? ok(user(a)) : error("4");
            }
            case "/mobile/fblogin/": {
                String uname = p.get("uname");
                if (empty(uname)) return error("4");
                int type = num(p.get("type"), 1);
                boolean[] made = {false};
                Account a = SOCIAL.computeIfAbsent(type + ":" + uname, k -> { made[0] = true; return new Account(uid(), uname, "", false); });
                return ok("{\"uid\":" + q(a.uid) + ",\"uname\":" + q(a.uname) + ",\"bind\":" + (made[0] ? 0 : 1) + ",\"type\":" + type + "}");
            }
            case "/mobile/installNum/":
                return "{\"state\":\"ok\",\"msg\":" + q(String.valueOf(INSTALLS.merge(num(p.get("appId"), 0), 1, Integer::sum))) + "}";
            case "/mapi/mailPasswd/": {
                String uname = p.get("uname");
                Account a = uname == null ? null : NAMED.get(uname);
                return a != null && !a.guest ? "{\"state\":\"ok\",\"msg\":" + q("A new password has been sent to " + uname) + "}"
                        : "{\"state\":\"error\",\"msg\":\"This account does not exist\"}";
            }
            case "/mobile/getPayType/": { // 0 stands for a game with no pay type: the answer is empty
                int type = PAY_TYPES.getOrDefault(num(p.get("appId"), 0), 1);
                return type == 0 ? "" : String.valueOf(type);
            }
            case "/mobile/GooglePlay/": {
                String want = md5(p.get("game_id") + p.get("server_id") + p.get("user_id") + p.get("order_amount") + PAY_KEY);
                if (!want.equalsIgnoreCase(p.getOrDefault("sign", ""))) return "{\"state\":\"error\",\"msg\":\"sign error\"}";
                String id = "SZ" + ORDERS.getAndIncrement(), payload = UUID.randomUUID().toString();
                ORDER_MAP.put(id, new Order(payload));
                return "{\"state\":\"success\",\"msg\":" + q(id) + ",\"developerPayload\":" + q(payload) + "}";
            }
            case "/Hooks/GooglePlayPost/": {
                String id = p.get("ShaZamOrderId");
                Order o = id == null ? null : ORDER_MAP.get(id);
                boolean good = o != null && md5(p.get("time") + p.get("OrderId") + id + HOOK_SALT).equalsIgnoreCase(p.getOrDefault("sign", ""));
                if (good) o.paid = true;
                return "{\"status\":\"" + good + "\"}";
            }
            case "/mobile/appsflyer/":
                EVENTS.add(Collections.unmodifiableMap(new HashMap<>(p)));
                return "{\"state\":\"ok\"}";
            default:
                return null;
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String v) {
        try { return URLDecoder.decode(v, "UTF-8"); } catch (Exception e) { return v; }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static String uid() { return String.valueOf(UIDS.getAndIncrement()); }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static int num(String s, int dflt) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return dflt; }
    }

    private static String q(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    private static String user(Account a) { return "{\"uid\":" + q(a.uid) + ",\"uname\":" + q(a.uname) + "}"; }

    private static String ok(String data) { return "{\"state\":\"ok\",\"data\":" + data + "}"; }

    private static String error(String msg) { return "{\"state\":\"error\",\"msg\":" + q(msg) + "}"; }
}
