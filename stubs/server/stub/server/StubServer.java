package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the app's outside servers (the *.example API hosts and api.twitter.com, which stubs/hosts points here):
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, routed by path to AllavikApi, ZalsalinApi and TwitterApi.
 */
public final class StubServer {
    private static HttpServer http;
    private static HttpsServer https;
    private static volatile Store store;

    /** Starts both listeners with a freshly seeded store; does nothing when already running. */
    public static synchronized void start() {
        if (http != null) return;
        try {
            String path = System.getProperty("test.keystore");
            if (path == null) throw new IllegalStateException("system property test.keystore (PKCS12 key store) is not set");
            char[] pw = System.getProperty("test.keystore.pass", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(path)) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            store = new Store();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", StubServer::handle);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
            https.createContext("/", StubServer::handle);
            http.start();
            https.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
    }

    /** The running server's data, for tests to look at or change (synchronize on it). */
    public static Store store() { return store; }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("Stand-in server on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex);
            String path = ex.getRequestURI().getPath();
            Store s = store();
            synchronized (s) {
                // Twitter paths are answered over plain http as well as https here, while
                // api.twitter.com answers its API only over https.
                if (path.startsWith("/mobile_api/mobile.php")) reply = Reply.json(AllavikApi.handle(s, r));
                else if (path.startsWith("/mobileapi/api/")) reply = Reply.json(ZalsalinApi.handle(s, path.substring("/mobileapi/api/".length()), r));
                else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) reply = TwitterApi.handle(s, path, r);
                else reply = new Reply(404, "text/plain", "not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e));
        }
        byte[] b = reply.body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type + (store().omitCharset ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(reply.status, b.length == 0 ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
        ex.close();
    }

    /** Status, content type (without charset) and body of one answer. */
    static final class Reply {
        final int status; final String type, body;
        Reply(int status, String type, String body) { this.status = status; this.type = type; this.body = body; }
        static Reply json(Object o) { return new Reply(200, "application/json", StubServer.json(o)); }
    }

    /** One request's parameters from its query string and its form or multipart body; files are kept as uploads. */
    static final class Req {
        private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;:\\s])name=\"([^\"]*)\"");
        private static final Pattern FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(.+)$");
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Store.Upload> files = new LinkedHashMap<>();
        /** Parameters of an "Authorization: OAuth …" header. */
        final Map<String, String> oauth = new HashMap<>();
        /** Whether the request came over https. */
        final boolean secure;

        Req(HttpExchange ex) throws IOException {
            secure = ex instanceof HttpsExchange;
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(type);
            if (type.toLowerCase().startsWith("multipart/") && b.find()) multipart(new String(body, ISO_8859_1), "--" + b.group(1).trim());
            else form(new String(body, UTF_8));
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null) for (Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth); m.find(); ) oauth.put(m.group(1), decode(m.group(2)));
        }

        private void form(String s) {
            if (s == null) return;
            for (String pair : s.split("&")) {
                if (pair.trim().isEmpty()) continue;
                int i = pair.indexOf('=');
                params.put(decode(i < 0 ? pair : pair.substring(0, i)).trim(), i < 0 ? "" : decode(pair.substring(i + 1)));
            }
        }

        /** all: the body as ISO-8859-1, one char per byte. */
        private void multipart(String all, String delim) {
            int pos = all.indexOf(delim);
            while (pos >= 0 && !all.startsWith("--", pos + delim.length())) {
                int start = pos + delim.length(), next = all.indexOf("\r\n" + delim, start);
                if (next < 0) break;
                String part = all.substring(start, next);
                int split = part.indexOf("\r\n\r\n");
                Matcher n = NAME.matcher(split < 0 ? "" : part.substring(0, split));
                if (n.find()) {
                    String head = part.substring(0, split), value = part.substring(split + 4);
                    Matcher f = FILE.matcher(head), t = TYPE.matcher(head);
                    if (f.find()) {
                        Store.Upload u = new Store.Upload();
                        u.field = n.group(1); u.fileName = new String(f.group(1).getBytes(ISO_8859_1), UTF_8); u.size = value.length();
                        u.contentType = t.find() ? t.group(1).trim() : null;
                        files.put(u.field, u);
                    } else params.put(n.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
                }
                pos = next + 2;
            }
        }

        String get(String k) { return params.getOrDefault(k, ""); }

        int num(String k, int def) {
            try { return Integer.parseInt(get(k).trim()); } catch (NumberFormatException e) { return def; }
        }

        private static String decode(String s) {
            try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
        }
    }

    /** A map of the given key/value pairs in order; null values are left out. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Maps, collections, strings, numbers, booleans and null to JSON text. */
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) { sb.append(sep); write(sb, String.valueOf(e.getKey())); sb.append(':'); write(sb, e.getValue()); sep = ","; }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof Collection) {
            String sep = "[";
            for (Object x : (Collection<?>) o) { sb.append(sep); write(sb, x); sep = ","; }
            sb.append(sep.equals("[") ? "[]" : "]");
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }
}
