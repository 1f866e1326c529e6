// Stand-in for the app's backend servers, run on this machine: the REST API (/api/v2/...), the push
// API (/api/v1/notifications/), the card gateway (/cgi-bin/cgi_link, in OrderApi) and the connectivity
// probe ("/"). The app reaches it through the system property api.url. This file is the core: the HTTP
// plumbing, the accounts with their tokens and the catalogue read from stubs/catalogue.json.
package com.welmedex.kfc.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** Life of an auth token; a refresh token does not expire. */
    public static final long AUTH_TOKEN_MILLIS = 60 * 60 * 1000L;

    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    /** One request: its method, path, the groups of the route's regex, query and body. */
    public static class Req {
        public String method;
        public String path;
        public String[] groups;
        public Map<String, String> query;
        public String body;
        /** The user of a valid X-Auth-Token, null when the token is missing, unknown or expired. */
        public User user;

        public String group(int i) {
            return groups[i - 1];
        }

        public String query(String name) {
            return query.get(name);
        }

        /** The body as a JSON object (an empty object when the body is empty or not an object). */
        public JsonObject json() {
            try {
                JsonElement e = new JsonParser().parse(body);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        /** The body as a url-encoded form. */
        public Map<String, String> form() {
            return parseForm(body);
        }

        /** A string member of the body, or null. */
        public String str(String name) {
            return StubServer.str(json(), name);
        }
    }

    /** A reply: status, content type and body text. */
    public static class Reply {
        public int status;
        public String type;
        public String body;
        /** Binary body, sent instead of body when set. */
        public byte[] bytes;

        public Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply json(int status, Object o) {
            return new Reply(status, "application/json; charset=utf-8", o instanceof String ? (String) o : GSON.toJson(o));
        }

        public static Reply ok(Object o) {
            return json(200, o);
        }

        public static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html);
        }

        /** {"success":false,"message":...} with the status (for 401/404/422 answers). */
        public static Reply error(int status, String message) {
            return json(status, obj("success", false, "message", message));
        }
    }

    /** An account. Other stand-ins keep their per-user state in {@link #data}. */
    public static class User {
        public String id;
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public String facebookToken;
        public boolean subscribed;
        public String authToken;
        public long authExpires;
        public String refreshToken;
        /** Addresses as the app reads them: {id, type, attributes: {..., default, state: {data: {id, ..}}}}. */
        public List<JsonObject> addresses = new ArrayList<>();
        public final Map<String, Object> data = new LinkedHashMap<>();

        /** The default address, or null. */
        public JsonObject defaultAddress() {
            for (JsonObject a : addresses) {
                if (a.getAsJsonObject("attributes").get("default").getAsBoolean()) return a;
            }
            return null;
        }
    }

    private HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Object[]> routes = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    /** The data file stubs/catalogue.json (system property stub.catalogue overrides the path). */
    public JsonObject catalogue;
    /** Bodies of the contact (feedback) form that POST /contacts accepted, oldest first. */
    public final List<JsonObject> contacts = Collections.synchronizedList(new ArrayList<>());
    /** Bodies the push API was sent, oldest first. */
    public final List<JsonObject> pushes = Collections.synchronizedList(new ArrayList<>());
    /** Answers a test sets for a path in place of its route's (a failing server, or a proxy before it), until removed. */
    public final Map<String, Reply> replies = new ConcurrentHashMap<>();
    /** Milliseconds a test sets for a path to answer late (a slow network), until removed. */
    public final Map<String, Long> delays = new ConcurrentHashMap<>();
    private int nextId = 1;

    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer();
            String file = System.getProperty("stub.catalogue", "stubs/catalogue.json");
            server.catalogue = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.http.setExecutor(server.executor);
            server.http.createContext("/", server::serve);
            AccountApi.register(server);
            CatalogueApi.register(server);
            CartApi.register(server);
            OrderApi.register(server);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.url());
    }

    /** Adds a route; the path regex must match the whole path; its groups reach the handler. */
    public void route(String method, String pathRegex, Handler h) {
        routes.add(new Object[]{method, Pattern.compile(pathRegex), h});
    }

    /** A new id, unique within this server (at least two characters). */
    public synchronized String newId() {
        return String.valueOf(100 + nextId++);
    }

    /** Makes every auth token expired, so the app's next call gets 401 and refreshes. */
    public synchronized void expireAuthTokens() {
        for (User u : users) u.authExpires = 0;
    }

    public synchronized User userByAuthToken(String token) {
        if (token == null) return null;
        for (User u : users) {
            if (token.equals(u.authToken) && u.authExpires > System.currentTimeMillis()) return u;
        }
        return null;
    }

    /** The user with this e-mail, or null. */
    public synchronized User findUser(String login) {
        if (login == null) return null;
        for (User u : users) {
            if (login.equalsIgnoreCase(u.email)) return u;
        }
        return null;
    }

    /** Gives the user a new auth token (and refresh token when it has none). */
    public synchronized void issueTokens(User u) {
        u.authToken = UUID.randomUUID().toString();
        u.authExpires = System.currentTimeMillis() + AUTH_TOKEN_MILLIS;
        if (u.refreshToken == null) u.refreshToken = UUID.randomUUID().toString();
    }

    /** The product of the catalogue with this id, or null. */
    public JsonObject product(String id) {
        for (JsonElement e : catalogue.getAsJsonArray("products")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A product's price. */
    public static double price(JsonObject product) {
        return Double.parseDouble(str(product.getAsJsonObject("attributes"), "price"));
    }

    public static String name(JsonObject product) {
        return str(product.getAsJsonObject("attributes"), "name");
    }

    public static String image(JsonObject product) {
        return str(product.getAsJsonObject("links"), "image");
    }

    /** A product's sauce or addition by its option_value_id: {"name":..,"price":double}, or null. */
    public static JsonObject option(JsonElement e, String id) {
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) {
                JsonObject found = option(c, id);
                if (found != null) return found;
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (id != null && id.equals(str(o, "option_value_id"))) {
                String price = str(o, "price");
                return obj("name", str(o, "name"), "price", price == null ? 0 : Double.parseDouble(price));
            }
            for (Map.Entry<String, JsonElement> c : o.entrySet()) {
                JsonObject found = option(c.getValue(), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The state (city) of the data file by its id, name or English name (any case), or null. */
    public JsonObject state(String idOrName) {
        for (JsonElement e : list("states")) {
            JsonObject st = e.getAsJsonObject();
            for (String key : new String[]{"id", "name", "en"}) {
                if (str(st, key).equalsIgnoreCase(idOrName == null ? "" : idOrName.trim())) return st;
            }
        }
        return null;
    }

    /** The state (city) of an address in the app's shape, as in the data file. */
    public JsonObject stateOf(JsonObject address) {
        return state(str(address.getAsJsonObject("attributes").getAsJsonObject("state").getAsJsonObject("data"), "id"));
    }

    /** The catalogue's array with this name (an empty array when missing). */
    public JsonArray list(String name) {
        JsonArray a = catalogue.getAsJsonArray(name);
        return a == null ? new JsonArray() : a;
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Thread.sleep(delays.getOrDefault(ex.getRequestURI().getPath(), 0L));
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            req.query = parseForm(ex.getRequestURI().getRawQuery());
            req.body = readAll(ex.getRequestBody());
            Handler handler = null;
            for (Object[] r : routes) {
                Matcher m = ((Pattern) r[1]).matcher(req.path);
                if (r[0].equals(req.method) && m.matches()) {
                    req.groups = new String[m.groupCount()];
                    for (int i = 0; i < req.groups.length; i++) req.groups[i] = m.group(i + 1);
                    handler = (Handler) r[2];
                    break;
                }
            }
            req.user = userByAuthToken(ex.getRequestHeaders().getFirst("X-Auth-Token"));
            if (replies.containsKey(req.path)) {
                reply = replies.get(req.path);
            } else if (handler == null) {
                reply = Reply.error(404, "Not found");
            } else {
                synchronized (this) {
                    reply = handler.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        // Images and links of the data file are paths on this server: they go out as absolute URLs.
        byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.replace("\"image\":\"/", "\"image\":\"" + url() + "/")
                .replace("\"url\":\"/", "\"url\":\"" + url() + "/").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return map;
    }

    /** A JSON object from name/value pairs (values: String, Number, Boolean, JsonElement, null, or other objects through Gson). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** A string member, or null when missing or JSON null. */
    public static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
