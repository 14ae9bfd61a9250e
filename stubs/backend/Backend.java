// Stand-in for the app's backend (not available): a small HTTP server on 127.0.0.1:80 (and HTTPS on :443, with the
// self-signed key target/backend.jks that the build makes for the host names in stubs/hosts) that answers the app's
// requests from an in-memory Store (seeded from stubs/backend/seed.json) and keeps what the app sends.
// It answers on any Host and dispatches on method + path; the families of endpoints are in *Routes.java.
// Contract: shared/API.md (envelopes §1.4/§1.7, errors §1.6, paging §1.8).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    public static final String SEED = "stubs/backend/seed.json";
    public static final String TOKEN_HEADER = "X-Access-Auth-Token";
    public static final int PAGE_SIZE = 20;
    /** Success code of the legacy "statuses_code" envelope (API.md §1.7 B). */
    public static final int OK = 10001;

    // The running server is also kept in the system properties: Robolectric may load this class once per
    // sandbox, and a second copy must take over port 80 from the first instead of failing to bind.
    private static final String RUNNING = "backend.server";

    private static final Store store = new Store();
    private static final List<Route> routes = new ArrayList<>();
    private static HttpServer server;
    private static HttpsServer tlsServer;
    public static final String KEYSTORE = "target/backend.jks";

    static {
        UserRoutes.register();
        GeoRoutes.register();
        PostRoutes.register();
        PartyRoutes.register();
        ClubRoutes.register();
        MallRoutes.register();
        ProfileRoutes.register();
        TaskRoutes.register();
        SettingRoutes.register();
        FollowRoutes.register();
        HotRoutes.register();
        MessageRoutes.register();
        GiftRoutes.register();
        GameRoutes.register();
        AppRoutes.register();
        PageRoutes.register();
    }

    private Backend() {
    }

    /** Starts the server (once) and loads the seed into an empty store. */
    public static synchronized void start() {
        if (server != null && System.getProperties().get(RUNNING) == server) {
            return;
        }
        for (String key : new String[]{RUNNING, RUNNING + ".tls"}) {
            Object other = System.getProperties().get(key);
            if (other instanceof HttpServer) {
                ((HttpServer) other).stop(0);
            }
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, "changeit".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:80 and :443", e);
        }
        for (HttpServer s : new HttpServer[]{server, tlsServer}) {
            s.createContext("/", Backend::exchange);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        System.getProperties().put(RUNNING, server);
        System.getProperties().put(RUNNING + ".tls", tlsServer);
        if (store.all("users").isEmpty()) {
            reset();
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            tlsServer.stop(0);
            System.getProperties().remove(RUNNING, server);
            System.getProperties().remove(RUNNING + ".tls", tlsServer);
            server = null;
            tlsServer = null;
        }
    }

    /** The server's data: tests read what the app sent and seed or change records here. */
    public static Store store() {
        return store;
    }

    /** Empties the store and loads the seed file again, then each area's seed-*.json beside it. */
    public static void reset() {
        store.clear();
        try {
            store.load(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
            List<Path> areas = new ArrayList<>();
            try (java.nio.file.DirectoryStream<Path> dir = Files.newDirectoryStream(Paths.get(SEED).getParent(), "seed-*.json")) {
                dir.forEach(areas::add);
            }
            areas.sort(Comparator.naturalOrder());
            for (Path area : areas) {
                store.load(new String(Files.readAllBytes(area), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + Path.of(SEED).toAbsolutePath(), e);
        }
    }

    // ---- routing ----

    /** A handler returns a Reply, or any other object that is sent as JSON with status 200. */
    interface Handler {
        Object handle(Request q);
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.handler = handler;
        }

        /** The {names} of the pattern with their values, or null when the path does not match. */
        Map<String, String> match(String path) {
            String[] p = path.substring(1).split("/");
            if (p.length != parts.length) {
                return null;
            }
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < p.length; i++) {
                if (parts[i].startsWith("{")) {
                    vars.put(parts[i].substring(1, parts[i].length() - 1), p[i]);
                } else if (!parts[i].equals(p[i])) {
                    return null;
                }
            }
            return vars;
        }
    }

    static void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getRawPath();
        try {
            reply = dispatch(ex, path);
        } catch (ApiError e) {
            reply = e.reply(path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new ApiError(500, 500, String.valueOf(e)).reply(path);
        }
        send(ex, reply);
    }

    private static Reply dispatch(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> vars = route.match(path);
            if (vars == null) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(method)) {
                Request q = new Request(method, path, vars, query(ex.getRequestURI().getRawQuery()),
                        body(ex), ex.getRequestHeaders().getFirst(TOKEN_HEADER));
                q.ifNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
                Object result = route.handler.handle(q);
                return result instanceof Reply ? (Reply) result : Reply.json(200, result);
            }
        }
        throw pathKnown ? new ApiError(405, 405, method + " not allowed") : new ApiError(404, 404, "no such resource");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static JSONObject body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        String text = buf.toString(StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JSONObject();
        }
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            throw new ApiError(400, 400, "body is not a JSON object");
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if (reply.body == null && reply.bytes == null) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
            if (!ex.getResponseHeaders().containsKey("Content-Type")) {
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            }
            ex.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    // ---- requests, replies, errors ----

    static final class Request {
        final String method;
        final String path;
        final Map<String, String> vars;
        final Map<String, String> query;
        final JSONObject body;
        final String token;
        /** The If-None-Match header of a conditional GET, or null. */
        String ifNoneMatch;

        Request(String method, String path, Map<String, String> vars, Map<String, String> query, JSONObject body,
                String token) {
            this.method = method;
            this.path = path;
            this.vars = vars;
            this.query = query;
            this.body = body;
            this.token = token == null ? "" : token.trim();
        }

        /** A value from the path, the query or the JSON body (in that order), as text; null when absent. */
        String str(String key) {
            if (vars.containsKey(key)) {
                return vars.get(key);
            }
            if (query.containsKey(key)) {
                return query.get(key);
            }
            Object v = body.get(key);
            return v == null ? null : String.valueOf(v);
        }

        /** The value as a number; numbers may arrive as JSON numbers or as text (API.md §1.3). */
        long lng(String key, long dflt) {
            String s = str(key);
            try {
                return s == null || s.isEmpty() || s.equals("null") ? dflt : (long) Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        double dbl(String key, double dflt) {
            String s = str(key);
            try {
                return s == null || s.isEmpty() ? dflt : Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        /** The caller, or null when the request is anonymous or its token is unknown or expired. */
        JSONObject user() {
            try {
                return token.isEmpty() ? null : me();
            } catch (ApiError e) {
                return null;
            }
        }

        /** The caller; a request without a valid token fails the way the app's ResponseHandler logs out on. */
        JSONObject me() {
            if (token.isEmpty()) {
                throw new ApiError(401, 401, "Missing request header '" + TOKEN_HEADER + "'");
            }
            JSONObject session = store.first("sessions", "token", token);
            if (session == null) {
                throw new ApiError(401, 1006, "INVALID_TOKEN");
            }
            if (session.getLongValue("expireTime") < now()) {
                throw new ApiError(401, 1007, "EXPIRED_TOKEN");
            }
            JSONObject user = store.get("users", session.getLongValue("userId"));
            if (user == null || user.getBooleanValue("deleted")) {
                throw new ApiError(401, 1000, "USER_DELETED");
            }
            return user;
        }
    }

    static final class Reply {
        final int status;
        final String body;
        /** Sent instead of body when set (pictures). */
        byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        static Reply json(int status, Object body) {
            return new Reply(status, JSON.toJSONString(body, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect));
        }

        /** 201 with a Location ending in the new id, which some screens read (API.md §1.4). */
        static Reply created(String path, JSONObject record) {
            Reply r = json(201, record);
            r.headers.put("Location", path + "/" + record.getLongValue("id"));
            return r;
        }
    }

    /** A failed request, answered with the Spring-Boot error body that the app parses as ErrorModel (API.md §1.6). */
    static final class ApiError extends RuntimeException {
        final int http;
        final int status;

        ApiError(int http, int status, String message) {
            super(message);
            this.http = http;
            this.status = status;
        }

        Reply reply(String path) {
            JSONObject e = new JSONObject(true);
            e.put("timestamp", now());
            // Spring Boot puts the HTTP status here; this stub may send another code, such as 1006
            // with HTTP 401.
            e.put("status", status);
            // Codes other than those listed get Bad Request here, while Spring Boot uses the
            // reason phrase of the actual status.
            e.put("error", http == 401 ? "Unauthorized" : http == 404 ? "Not Found" : http == 405 ? "Method Not Allowed"
                    : http == 409 ? "Conflict" : http == 500 ? "Internal Server Error" : "Bad Request");
            e.put("exception", "backend.ApiError");
            e.put("message", getMessage());
            e.put("path", path);
            return Reply.json(http, e);
        }
    }

    // ---- helpers shared by the route families ----

    /** The legacy envelope {"statuses_code": 10001, key: payload, ...} (API.md §1.7 B). */
    static JSONObject legacy(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        o.put("statuses_code", OK);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    /** Newest first (highest id first). */
    static List<JSONObject> newestFirst(List<JSONObject> records) {
        records.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("id")).reversed());
        return records;
    }

    /**
     * One page of a newest-first list (API.md §1.8): with baseId (or the named cursor) the items with a smaller
     * id; otherwise pageNumber or page, counted from 0. An empty page is an empty list, never null.
     */
    static List<JSONObject> page(List<JSONObject> newestFirst, Request q, String cursorName) {
        long baseId = q.lng(cursorName, q.lng("baseId", 0));
        List<JSONObject> from = newestFirst;
        if (baseId > 0) {
            from = new ArrayList<>();
            for (JSONObject r : newestFirst) {
                if (r.getLongValue("id") < baseId) {
                    from.add(r);
                }
            }
        } else {
            long pageNo = Math.max(0, q.lng("pageNumber", q.lng("page", 0)));
            int start = (int) Math.min(from.size(), pageNo * PAGE_SIZE);
            from = from.subList(start, from.size());
        }
        return new ArrayList<>(from.subList(0, Math.min(PAGE_SIZE, from.size())));
    }

    static List<JSONObject> page(List<JSONObject> newestFirst, Request q) {
        return page(newestFirst, q, "baseId");
    }

    /**
     * The server's clock: real wall-clock time. (Under Robolectric, System.currentTimeMillis() called from
     * instrumented classes returns the fake uptime; java.time is not instrumented.)
     */
    public static long now() {
        return Instant.now().toEpochMilli();
    }

    /** A copy of the record, so a reply can add or drop fields without touching the store. */
    static JSONObject copy(JSONObject record) {
        return new JSONObject(new LinkedHashMap<>(record));
    }
}
