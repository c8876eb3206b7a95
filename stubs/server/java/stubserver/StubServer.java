// Stand-in server for tests and the start command: the app's backend, PayPal's pages, the ad SDK's
// server, images, web pages and HLS media, all on 127.0.0.1 (HTTP 80, HTTPS 443). Not the real service.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Dispatcher of the stand-in server. Tests call {@link #start()} / {@link #stop()}; the start
 * command runs {@link #main(String[])}. System properties: stub.dir (keystores, default "target"),
 * stub.root (folder holding hosts and catalogue.json, default "stubs/server"), stub.httpPort (80),
 * stub.httpsPort (443), stub.tokenTtlSeconds (3600), stub.latestVersion, stub.forceUpdate.
 */
public final class StubServer {

    private static final String TAG = "StubServer";
    public static final String API = "https://m.mediaapp.example/api/";
    public static final String MEDIA = "https://m.mediaapp.example";
    public static final String PORTAL = "https://m.vod-portal.example/api/";
    public static final String APP_DOMAIN = "www.example.com";
    public static final String TIMEOUT = "0x800A1000";
    public static final String STOREPASS = "changeit";

    /** Payment services (PayPal, Play billing records) complete a payment only when test code sets this. */
    public static volatile boolean paymentsPaid = false;
    /** Latest published app version; null = whatever version the app reports (up to date). */
    public static volatile String latestVersion = System.getProperty("stub.latestVersion");
    /** Whether the version call asks for a forced update. */
    public static volatile boolean forceUpdate = Boolean.getBoolean("stub.forceUpdate");
    /** Life of an issued token. */
    public static volatile long tokenTtlMillis = Long.getLong("stub.tokenTtlSeconds", 3600L) * 1000L;

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;
    private static Store store;

    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("----->" + TAG + " listening on 127.0.0.1:" + http.getAddress().getPort()
                + " and :" + https.getAddress().getPort() + ", truststore " + trustStore().getPath());
        Thread.currentThread().join();
    }

    /** Starts both listeners (once); returns when they accept connections. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        File root = new File(System.getProperty("stub.root", "stubs/server"));
        File hostsFile = new File(root, "hosts");
        if (System.getProperty("jdk.net.hosts.file") == null) {
            // Takes effect only where nothing has resolved a name yet; tests set it on the JVM command line.
            System.setProperty("jdk.net.hosts.file", hostsFile.getAbsolutePath());
        }
        List<String> hosts = readHosts(hostsFile);
        SSLContext ssl = sslContext(hosts);
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", trustStore().getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", STOREPASS);
        }
        store = new Store(new File(root, "catalogue.json"));
        InetAddress lo = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        executor = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.httpPort", 80)), 50);
        https = HttpsServer.create(new InetSocketAddress(lo, Integer.getInteger("stub.httpsPort", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", StubServer::handle);
        https.createContext("/", StubServer::handle);
        http.setExecutor(executor);
        https.setExecutor(executor);
        http.start();
        https.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            executor.shutdownNow();
            http = null;
            https = null;
        }
    }

    /** Back to the catalogue file's state, unpaid payments and the settings' property defaults (between tests). */
    public static void reset() throws IOException {
        paymentsPaid = false;
        latestVersion = System.getProperty("stub.latestVersion");
        forceUpdate = Boolean.getBoolean("stub.forceUpdate");
        tokenTtlMillis = Long.getLong("stub.tokenTtlSeconds", 3600L) * 1000L;
        store = new Store(new File(System.getProperty("stub.root", "stubs/server"), "catalogue.json"));
    }

    /** The server's state (users, tokens, purchases) for tests that need to look. */
    public static Store store() {
        return store;
    }

    /** Ends every issued token, as if they had all timed out. */
    public static void expireTokens() {
        synchronized (store) {
            for (Store.Token t : store.tokens.values()) {
                t.expires = 0;
            }
        }
    }

    public static File trustStore() {
        return new File(System.getProperty("stub.dir", "target"), "stub-truststore.jks");
    }

    private static List<String> readHosts(File f) throws IOException {
        List<String> names = new ArrayList<>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length > 1 && !parts[0].startsWith("#")) {
                for (int i = 1; i < parts.length; i++) {
                    names.add(parts[i]);
                }
            }
        }
        return names;
    }

    /** Builds the keystore (certificate with every host as a DNS SubjectAltName) and its truststore with keytool when missing or stale. */
    private static SSLContext sslContext(List<String> hosts) throws Exception {
        File dir = new File(System.getProperty("stub.dir", "target"));
        dir.mkdirs();
        File ks = new File(dir, "stub-keystore.jks");
        File san = new File(dir, "stub-keystore.san");
        File cert = new File(dir, "stub-cert.pem");
        StringBuilder sb = new StringBuilder("SAN=ip:127.0.0.1");
        for (String h : hosts) {
            sb.append(",dns:").append(h);
        }
        String sans = sb.toString();
        boolean fresh = ks.exists() && trustStore().exists() && san.exists()
                && new String(Files.readAllBytes(san.toPath()), StandardCharsets.UTF_8).equals(sans);
        if (!fresh) {
            ks.delete();
            trustStore().delete();
            cert.delete();
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-ext", sans,
                    "-keystore", ks.getPath(), "-storetype", "JKS", "-storepass", STOREPASS, "-keypass", STOREPASS,
                    "-validity", "3650", "-dname", "CN=stub");
            keytool("-exportcert", "-rfc", "-alias", "stub", "-keystore", ks.getPath(), "-storepass", STOREPASS,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(), "-keystore",
                    trustStore().getPath(), "-storetype", "JKS", "-storepass", STOREPASS);
            Files.write(san.toPath(), sans.getBytes(StandardCharsets.UTF_8));
        }
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, STOREPASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, STOREPASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void keytool(String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        for (String a : args) {
            cmd.add(a);
        }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void handle(HttpExchange ex) {
        Req r = null;
        try {
            r = new Req(ex);
            synchronized (store) {
                dispatch(r);
            }
        } catch (Store.Expired e) {
            r.xml(Xml.fail("response", "Session timeout", TIMEOUT).done());
        } catch (Exception e) {
            System.err.println("----->" + TAG + " " + ex.getRequestURI() + ": " + e);
            e.printStackTrace();
            if (r != null && !r.sent) {
                r.send(500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void dispatch(Req r) throws Exception {
        if (r.path.startsWith("/img/") || r.path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
            r.send(200, "image/png", Media.png(r.path));
            return;
        } else if (r.host.startsWith("ad.") || r.host.startsWith("trk.")) {
            if (AdHandler.handle(r, store)) {
                return;
            }
        } else if (r.path.startsWith("/hls/")) {
            PlayHandler.hls(r, store);
            return;
        } else if (r.host.equals("www.paypal.example")) {
            PaymentHandler.page(r, store);
            return;
        } else if ("mobile-api".equals(r.p("controller"))) {
            BrowseHandler.mobileApi(r, store);
            return;
        }
        if (AccountHandler.handle(r, store) || BrowseHandler.handle(r, store) || PlayHandler.handle(r, store)
                || PaymentHandler.handle(r, store) || BrowseHandler.page(r, store)) {
            return;
        }
        r.send(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** One request: host, path, call name (last path segment without ".action"), parameters from query, form or JSON body, session cookie. */
    public static final class Req {
        final HttpExchange ex;
        final String host;
        final String path;
        final String name;
        final Map<String, String> params = new LinkedHashMap<>();
        final String session;
        final String rawQuery;
        boolean sent;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String h = ex.getRequestHeaders().getFirst("Host");
            h = h == null ? "" : h.toLowerCase();
            host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
            path = ex.getRequestURI().getRawPath();
            String last = path.substring(path.lastIndexOf('/') + 1);
            name = last.endsWith(".action") ? last.substring(0, last.length() - 7) : last;
            rawQuery = ex.getRequestURI().getRawQuery();
            parseForm(rawQuery);
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    JsonElement je = new JsonParser().parse(text);
                    for (Map.Entry<String, JsonElement> e : je.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            params.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                } else {
                    parseForm(text);
                }
            }
            String sid = null;
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String c : cookie.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals("JSESSIONID")) {
                        sid = kv[1];
                    }
                }
            }
            session = sid;
        }

        private void parseForm(String q) throws IOException {
            if (q == null) {
                return;
            }
            for (String pair : q.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        public String p(String key) {
            return params.get(key);
        }

        public String p(String key, String def) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? def : v;
        }

        /** "en" or "zh_HK" (the app's default). */
        public String lang() {
            return "en".equals(p("language")) ? "en" : "zh_HK";
        }

        public void header(String name, String value) {
            ex.getResponseHeaders().add(name, value);
        }

        public void xml(String body) {
            send(200, "text/xml; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        }

        public void json(JsonObject o) {
            send(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        public void html(String title, String bodyHtml) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + Xml.esc(title) + "</title></head><body><h1>" + Xml.esc(title) + "</h1>" + bodyHtml + "</body></html>";
            send(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }

        public void redirect(String location) {
            header("Location", location);
            send(302, "text/plain", new byte[0]);
        }

        public void send(int status, String type, byte[] body) {
            try {
                ex.getResponseHeaders().set("Content-Type", type);
                boolean head = "HEAD".equals(ex.getRequestMethod());
                ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
                if (!head && body.length > 0) {
                    OutputStream out = ex.getResponseBody();
                    out.write(body);
                    out.close();
                }
                sent = true;
            } catch (IOException e) {
                System.err.println("----->" + TAG + " send: " + e);
            }
        }
    }

    /** XML reply builder: root with result, message and errorCode first (never empty), then the call's own elements. */
    public static final class Xml {
        private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        private final String root;

        private Xml(String root, String result, String message, String errorCode) {
            this.root = root;
            sb.append('<').append(root).append(">\n");
            el("result", result).el("message", message).el("errorCode", errorCode);
        }

        public static Xml ok(String root, String message) {
            return new Xml(root, "SUCCESS", message, "0");
        }

        public static Xml fail(String root, String message, String errorCode) {
            return new Xml(root, "FAILED", message, errorCode);
        }

        /** Adds an element; a null value adds nothing. */
        public Xml el(String name, Object value) {
            if (value != null) {
                sb.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append(">\n");
            }
            return this;
        }

        public Xml open(String name) {
            sb.append('<').append(name).append(">\n");
            return this;
        }

        public Xml close(String name) {
            sb.append("</").append(name).append(">\n");
            return this;
        }

        public String done() {
            return sb.append("</").append(root).append(">\n").toString();
        }

        public static String esc(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }

    /** A JSON reply with result, message and errorCode (strings). */
    static JsonObject json(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", ok ? "SUCCESS" : "FAILED");
        o.addProperty("message", message);
        o.addProperty("errorCode", ok ? "0" : "1");
        return o;
    }
}
