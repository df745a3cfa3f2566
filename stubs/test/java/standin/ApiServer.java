/*
 * Stand-in for the API server (and its stream host), which can't be had here: a JDK HttpServer on
 * 127.0.0.1. It answers /2.0/<path> with the JSON a caller gave for that path, serves the stream
 * files registered under a token at /stream/<token> with HTTP Range requests (or, if asked, whole,
 * or refused for a moment), and records every request it receives (method, path, query and body
 * parameters).
 */
package standin;

import com.garlemex.sdk.config.BaseConfig;
import com.garlemex.sdk.config.ConnectConfig;
import com.garlemex.sdk.config.Environment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApiServer {

    /** A request as the server saw it. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> body;

        Received(String method, String path, Map<String, String> query, Map<String, String> body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** A parameter from the query, else from the body. */
        public String param(String key) {
            return query.containsKey(key) ? query.get(key) : body.get(key);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query + (body.isEmpty() ? "" : " body " + body);
        }
    }

    /** A stream served under a token: its body, and what the token tells the native library. */
    public static final class Stream {
        public final byte[] body;
        public final boolean radio;
        public final boolean preview;

        Stream(byte[] body, boolean radio, boolean preview) {
            this.body = body;
            this.radio = radio;
            this.preview = preview;
        }
    }

    /** The server last started: the native-library stand-in resolves stream tokens on it. */
    static volatile ApiServer running;

    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, Stream> streams = new ConcurrentHashMap<>();
    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** How long each stream range takes to answer, as on a slow network. */
    public volatile long rangeDelayMillis;
    /** How many of the next stream requests are refused with 503, as by a server busy for a moment. */
    public final AtomicInteger failedRanges = new AtomicInteger();
    /** Whether streams are sent whole, with no Content-Range, as by a server that ignores Range. */
    public volatile boolean ignoreRange;

    public ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/2.0/", this::api);
        server.createContext("/stream/", this::stream);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        running = this;
    }

    /** @return the API base URL, as a ConnectConfig gives it */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** @return a config that points a session's OAuth and API base URLs here, and live at liveUrl */
    public ConnectConfig config(String liveUrl) {
        return new BaseConfig(Environment.Type.PRODUCTION, baseUrl() + "oauth/auth.php", baseUrl(), liveUrl) {
        };
    }

    /** Answers requests for this path (e.g. "track/3", or "album/7/tracks?index=25" for a page) with this JSON. */
    public ApiServer answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    /** Serves this body under the stream token. */
    public ApiServer stream(String token, byte[] body, boolean radio, boolean preview) {
        streams.put(token, new Stream(body, radio, preview));
        return this;
    }

    Stream stream(String token) {
        return streams.get(token);
    }

    String streamUrl(String token) {
        return baseUrl() + "stream/" + token;
    }

    /** @return the requests received for this path */
    public List<Received> requests(String path) {
        List<Received> list = new CopyOnWriteArrayList<>();
        for (Received r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/2.0/".length());
        Map<String, String> body = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim());
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        received.add(new Received(exchange.getRequestMethod(), path, query, body));
        // A page other than the first is answered under "<path>?index=<n>".
        String json = query.containsKey("index") ? answers.get(path + "?index=" + query.get("index")) : answers.get(path);
        if (json == null) {
            json = "{\"error\":{\"type\":\"DataException\",\"message\":\"no data\",\"code\":800}}";
        }
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), null);
    }

    private void stream(HttpExchange exchange) throws IOException {
        Stream stream = streams.get(exchange.getRequestURI().getPath().substring("/stream/".length()));
        if (stream == null) {
            send(exchange, 404, new byte[0], null);
            return;
        }
        if (failedRanges.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            send(exchange, 503, new byte[0], null);
            return;
        }
        int total = stream.body.length;
        int from = 0;
        int to = total - 1;
        String range = ignoreRange ? null : exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(bounds[1]));
            }
        }
        try {
            Thread.sleep(rangeDelayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] slice = java.util.Arrays.copyOfRange(stream.body, from, to + 1);
        send(exchange, range == null ? 200 : 206, slice, range == null ? null : "bytes " + from + "-" + to + "/" + total);
    }

    private static void send(HttpExchange exchange, int status, byte[] data, String contentRange) throws IOException {
        if (contentRange != null) {
            exchange.getResponseHeaders().add("Content-Range", contentRange);
        }
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
