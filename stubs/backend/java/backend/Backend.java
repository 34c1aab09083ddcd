// Stand-in for the app's REST server, which can't be had here. It answers, in memory and on
// 127.0.0.1, the paths the app calls relative to Constant.BASE_URL, in the JSON shapes the app's
// models read. Its small catalogue is the class path resource /backend/catalogue.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server. Routes are registered by HTTP method and a path pattern relative to the base URL
 * ("configs", "providers/orders/{id}/accept"); a handler returns any object, which is sent as JSON
 * with status 200, or a {@link Reply} for another status. Errors are thrown as {@link ApiError} and
 * answered as {"status":false,"message":"..."} (plus "key" when one is given). All handling runs
 * under this object's lock, so state needs no other synchronisation; tests may call the public
 * methods from any thread.
 */
public final class Backend {

    public static final String PREFIX = "/api/v1/";

    /** Answers one request. The returned object is serialised with Gson. */
    @FunctionalInterface
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** A response with a status other than 200, or a body that is already JSON text. */
    public static final class Reply {
        final int status;
        final String json;

        Reply(int status, String json) {
            this.status = status;
            this.json = json;
        }
    }

    /** Answered as {"status":false,"message":message[,"key":key]} with the given HTTP status. */
    public static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int status;
        public final String key;

        public ApiError(int status, String message) {
            this(status, message, null);
        }

        public ApiError(int status, String message, String key) {
            super(message);
            this.status = status;
            this.key = key;
        }
    }

    /** An uploaded file from a multipart body. */
    public static final class Upload {
        public final String fileName, contentType;
        public final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A signed-in account, found through its token. type is "providers" or "owners". */
    public static final class Account {
        public final int id;
        public final String type;
        /** The account's fields, in the shape the app's User model reads. */
        public final JsonObject data = new JsonObject();
        /** Where the account last said it is (the lat and lng of its near-by requests), or null. */
        public JsonObject position;

        public Account(int id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    /** One parsed request. */
    public static final class Request {
        public final String method, path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();
        /** The body when it was JSON, else null. Its top-level plain values are also in fields. */
        public JsonElement json;
        /** The bearer token, or null. */
        public final String token;
        /** "ar" or "en", from the "lang" header, else Accept-Language, else "ar". */
        public final String lang;
        /** Set for authenticated routes. */
        public Account account;

        Request(String method, String path, String token, String lang) {
            this.method = method;
            this.path = path;
            this.token = token;
            this.lang = lang;
        }

        /** A path segment captured by {name}. */
        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (NumberFormatException e) {
                throw new ApiError(404, "Not found.");
            }
        }

        /** A body field, or a query value when the body has none; null when absent. */
        public String field(String name) {
            String v = fields.get(name);
            return v != null ? v : query.get(name);
        }

        /** A non-blank field, or a 422 naming it. */
        public String require(String name) {
            String v = field(name);
            if (v == null || v.isBlank()) throw new ApiError(422, "The " + name + " field is required.");
            return v.trim();
        }
    }

    private record Route(String method, String[] segments, int vars, boolean auth, Handler handler) {}

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final List<Account> accounts = new ArrayList<>();
    private final JsonObject catalogue;
    /** The customers' orders, which every part of the server reads and changes. */
    final Orders orders = new Orders(this);
    private int lastId = 1000;

    private Backend() throws IOException {
        catalogue = loadCatalogue();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        routes();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static Backend start() {
        try {
            Backend b = new Backend();
            b.server.start();
            b.log("listening on " + b.baseUrl());
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("backend did not start", e);
        }
    }

    /** For example "http://127.0.0.1:41234/api/v1/"; the app appends relative paths to it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        log("stopped");
    }

    public void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---- the endpoints ----

    private void routes() {
        // Constant.CONFIGS, read by the splash without a token into ConfigsModel.
        route("GET", "configs", req -> catalogue("configs"));
        // each part of the app registers its endpoints from a class of its own, one line here
        HelpRoutes.register(this);
        ProfileRoutes.register(this);
        AuthRoutes.register(this);
        WalletRoutes.register(this);
        RequestRoutes.register(this);
        OwnerRoutes.register(this);
        NotificationRoutes.register(this);
        TripRoutes.register(this);
        ServiceRoutes.register(this);
    }

    // ---- routing ----

    /** Registers a route any caller may use. */
    public synchronized void route(String method, String pattern, Handler handler) {
        add(method, pattern, false, handler);
    }

    /** Registers a route that needs a known bearer token; the handler sees it as req.account. */
    public synchronized void authed(String method, String pattern, Handler handler) {
        add(method, pattern, true, handler);
    }

    private void add(String method, String pattern, boolean auth, Handler handler) {
        String[] segments = pattern.split("/");
        int vars = (int) Arrays.stream(segments).filter(s -> s.startsWith("{")).count();
        routes.add(new Route(method, segments, vars, auth, handler));
    }

    /** Among the matching routes, the one with the fewest {variables} wins. */
    private Route match(String method, String[] segments, Map<String, String> params) {
        Route best = null;
        for (Route r : routes) {
            if (!r.method.equals(method) || r.segments.length != segments.length) continue;
            if (best != null && best.vars <= r.vars) continue;
            boolean ok = true;
            for (int i = 0; i < segments.length && ok; i++)
                ok = r.segments[i].startsWith("{") || r.segments[i].equals(segments[i]);
            if (ok) best = r;
        }
        if (best != null)
            for (int i = 0; i < segments.length; i++)
                if (best.segments[i].startsWith("{"))
                    params.put(best.segments[i].substring(1, best.segments[i].length() - 1), segments[i]);
        return best;
    }

    private void dispatch(HttpExchange ex) throws IOException {
        int status;
        String json;
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if (!path.startsWith(PREFIX)) throw new ApiError(404, "Not found.");
                String rel = path.substring(PREFIX.length());
                requests.add(method + " " + rel);
                Request req = new Request(method, rel, bearer(ex), language(ex));
                parseForm(ex.getRequestURI().getRawQuery(), req.query);
                parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, req);
                Route route = match(method, rel.split("/"), req.params);
                if (route == null) throw new ApiError(404, "Not found: " + method + " " + rel);
                if (route.auth) {
                    req.account = req.token == null ? null : tokens.get(req.token);
                    if (req.account == null) throw new ApiError(401, "Unauthenticated.");
                }
                Object out = route.handler.handle(req);
                if (out instanceof Reply r) {
                    status = r.status;
                    json = r.json;
                } else {
                    status = 200;
                    json = GSON.toJson(out);
                }
            }
        } catch (ApiError e) {
            status = e.status;
            json = GSON.toJson(error(e.getMessage(), e.key));
        } catch (Exception e) {
            status = 500;
            json = GSON.toJson(error("Server error: " + e, null));
            e.printStackTrace(System.out);
        }
        log(method + " " + path + " -> " + status);
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- replies ----

    /** A reply with any status whose body is obj serialised as JSON. */
    public static Reply reply(int status, Object obj) {
        return new Reply(status, GSON.toJson(obj));
    }

    /** {"status":true,"message":message}, for requests whose answer carries nothing else. */
    public static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("message", message);
        return o;
    }

    static JsonObject error(String message, String key) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        if (key != null) o.addProperty("key", key);
        return o;
    }

    // ---- state ----

    /** The requests seen so far, oldest first, as "METHOD path" with the path relative to the base URL and without its query. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * A new account of the given type ("providers" or "owners") holding the catalogue's sample
     * fields for that type, with the given fields over them, a new id (also its winch_id unless the
     * fields give one), and the account kept for look-ups by phone.
     */
    public synchronized Account createAccount(String type, JsonObject fields) {
        Account account = new Account(nextId(), type);
        JsonObject sample = catalogue.getAsJsonObject("sample_accounts").getAsJsonObject(type).deepCopy();
        for (Map.Entry<String, JsonElement> e : sample.entrySet()) account.data.add(e.getKey(), e.getValue());
        account.data.addProperty("winch_id", String.valueOf(account.id));
        if (fields != null) for (Map.Entry<String, JsonElement> e : fields.entrySet()) account.data.add(e.getKey(), e.getValue());
        account.data.addProperty("id", account.id);
        accounts.add(account);
        return account;
    }

    /** The newest account of that type with that phone (country code and local number), or null. */
    public synchronized Account accountByPhone(String type, String cc, String mobile) {
        for (int i = accounts.size() - 1; i >= 0; i--) {
            Account a = accounts.get(i);
            if (a.type.equals(type) && a.data.get("cc").getAsString().equals(cc)
                    && a.data.get("mobile").getAsString().equals(mobile)) return a;
        }
        return null;
    }

    /** The account with that id, or null. */
    synchronized Account accountById(int id) {
        for (Account a : accounts) if (a.id == id) return a;
        return null;
    }

    /** The providers that work for the owner (their owner_id is its id), oldest first. */
    synchronized List<Account> providersOf(Account owner) {
        List<Account> out = new ArrayList<>();
        for (Account a : accounts)
            if (a.type.equals("providers") && Orders.is(a.data, "owner_id", owner.id)) out.add(a);
        return out;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts);
    }

    /** A fresh token for the account; earlier tokens of the account stay valid. */
    public synchronized String issueToken(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        return token;
    }

    public synchronized void revokeToken(String token) {
        tokens.remove(token);
    }

    public synchronized Account account(String token) {
        return tokens.get(token);
    }

    public synchronized int nextId() {
        return ++lastId;
    }

    /** A copy of one catalogue section (an object or an array), which the caller may change. */
    public synchronized JsonElement catalogue(String section) {
        JsonElement e = catalogue.get(section);
        if (e == null) throw new IllegalArgumentException("no catalogue section " + section);
        return e.deepCopy();
    }

    public JsonArray catalogueArray(String section) {
        return catalogue(section).getAsJsonArray();
    }

    private static JsonObject loadCatalogue() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("/backend/catalogue.json")) {
            if (in == null) throw new IOException("/backend/catalogue.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---- request parsing ----

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || h.isBlank()) return null;
        h = h.trim();
        return h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : h;
    }

    private static String language(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("lang");
        if (h == null || h.isBlank()) h = ex.getRequestHeaders().getFirst("Accept-Language");
        if (h == null || h.isBlank()) return "ar";
        return h.trim().toLowerCase(Locale.ROOT).startsWith("en") ? "en" : "ar";
    }

    /** Parses a=1&b=2 (a query or a form-urlencoded body) into the map. */
    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseBody(String contentType, byte[] body, Request req) {
        if (body.length == 0) return;
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8);
        if (ct.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (!m.find()) throw new ApiError(400, "Multipart body without a boundary.");
            parseMultipart(body, m.group(1), req);
        } else if (ct.contains("json") || (ct.isEmpty() && (text.trim().startsWith("{") || text.trim().startsWith("[")))) {
            try {
                req.json = JsonParser.parseString(text);
            } catch (RuntimeException e) {
                throw new ApiError(400, "Malformed JSON body.");
            }
            if (req.json.isJsonObject())
                for (Map.Entry<String, JsonElement> e : req.json.getAsJsonObject().entrySet())
                    if (e.getValue().isJsonPrimitive()) req.fields.put(e.getKey(), e.getValue().getAsString());
        } else {
            parseForm(text, req.fields);
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    private static void parseMultipart(byte[] body, String boundary, Request req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int start = at + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = Math.max(start, next - 2);
            int headEnd = indexOf(body, blank, start);
            if (headEnd >= 0 && headEnd < end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
                Matcher name = PART_NAME.matcher(head), file = PART_FILE.matcher(head), type = PART_TYPE.matcher(head);
                if (name.find()) {
                    if (file.find())
                        req.files.put(name.group(1), new Upload(file.group(1), type.find() ? type.group(1) : "application/octet-stream", content));
                    else
                        req.fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++)
                if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- manual runs ----

    /** Starts the server, prints its base URL and waits until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        Backend b = start();
        Runtime.getRuntime().addShutdownHook(new Thread(b::stop));
        System.out.println(b.baseUrl());
        new CountDownLatch(1).await();
    }
}
