/*
 * Stand-in for the app's servers that can't be had here (content, traffic control, NER, account,
 * car, user-info, OTA and update servers): one HTTP server on this machine, started by the test or
 * run that needs it, with an HTTPS listener serving the same endpoints. Each area's endpoints are
 * registered in start(); their data lies in stubs/server/data.
 */
package stubserver;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class StubServer {

    private final HttpServer server;
    private final HttpsServer tls;

    private StubServer(HttpServer server, HttpsServer tls) {
        this.server = server;
        this.tls = tls;
    }

    /** Starts the server and its HTTPS listener, each on a free port of 127.0.0.1. */
    public static StubServer start() throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpsServer t;
        try {
            t = AccountEndpoints.tls();
        } catch (Exception e) {
            throw new IOException(e);
        }
        HttpServer both = new Both(s, t);
        // Each area's endpoints, on both listeners:
        AccountEndpoints.register(both);
        UserinfoEndpoints.register(both);
        TrafficEndpoints.register(both);
        ContentEndpoints.register(both);
        NerEndpoints.register(both);
        s.setExecutor(Executors.newCachedThreadPool());
        t.setExecutor(Executors.newCachedThreadPool());
        s.start();
        t.start();
        return new StubServer(s, t);
    }

    /** "127.0.0.1:port", the form the app's host settings take. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** The HTTPS listener's "127.0.0.1:port" (the test certificate AccountEndpoints.TLS_STORE). */
    public String tlsHost() {
        return "127.0.0.1:" + tls.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        tls.stop(0);
    }

    /** Hands each context to both listeners, so they share the areas' stores. */
    private static final class Both extends HttpServer {
        private final HttpServer plain;
        private final HttpServer tls;

        Both(HttpServer plain, HttpServer tls) {
            this.plain = plain;
            this.tls = tls;
        }

        @Override
        public HttpContext createContext(String path, HttpHandler handler) {
            tls.createContext(path, handler);
            return plain.createContext(path, handler);
        }

        @Override
        public HttpContext createContext(String path) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void bind(InetSocketAddress addr, int backlog) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void start() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setExecutor(Executor executor) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Executor getExecutor() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void stop(int delay) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void removeContext(String path) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void removeContext(HttpContext context) {
            throw new UnsupportedOperationException();
        }

        @Override
        public InetSocketAddress getAddress() {
            throw new UnsupportedOperationException();
        }
    }

    /** A file of stubs/server/data as text. */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File("stubs/server/data", name).toPath()), StandardCharsets.UTF_8);
    }

    /** The query string's parameters, decoded. */
    public static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    /** Decodes "a=1&b=2" into a map. */
    public static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return m;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    public static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
