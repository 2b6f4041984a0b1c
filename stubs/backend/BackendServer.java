// Stand-in for the app's own backend (the real server can't be had here): a small HTTP server on
// 127.0.0.1 with its state in memory and its seed data in seed.json beside this file. It answers the
// endpoints the app calls, computing each answer from the request and its state. The endpoints are
// grouped in the Routes classes of this folder.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackendServer {
    private static BackendServer shared;

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Retouch, coupons and photo tools. */
    public final RetouchRoutes retouch = new RetouchRoutes();
    /** The orders, their payments and the balance; tests mark payments made through it. */
    public final OrderRoutes orders = new OrderRoutes();
    private final List<Routes> routes = List.of(new TeamRoutes(), new HomeRoutes(), new SpecRoutes(), new CartoonRoutes(), retouch, new PhotoRoutes(), new ServiceRoutes(), new AccountRoutes(), new PrintRoutes(), orders, new InvoiceRoutes());
    /** The seed data, as read from seed.json at the last reset. */
    public JsonObject seed;
    /** Uploaded files by key; they are served back under "uploads/<key>". */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Set<String> tokens = new HashSet<>();
    /** Every request as "METHOD /path", in order, for the tests and the log. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The JSON bodies of the requests, in the same order. */
    public final List<JsonObject> bodies = new CopyOnWriteArrayList<>();
    /** When set, every endpoint but the token answers 500: the backend is down. */
    public volatile boolean failing;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        reset();
    }

    /** The one server of this process, started on first use. */
    public static synchronized BackendServer shared() throws IOException {
        if (shared == null) {
            shared = new BackendServer();
            shared.server.start();
        }
        return shared;
    }

    /** The base URL the app's host setting takes, ending in "/v1/" like the real server's. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
    }

    /** How the real server answers a task URL: a path from the root, to go after the host. */
    public static String taskUrl(String route) {
        return "/v1/" + route;
    }

    /** Back to the seed data, with no tokens issued, nothing uploaded and nothing requested. */
    public synchronized void reset() {
        seed = Json.resource("seed.json");
        tokens.clear();
        uploads.clear();
        requests.clear();
        bodies.clear();
        failing = false;
        routes.forEach(Routes::reset);
    }

    /** The route group of [type], for a test to read or change its state. */
    public <T extends Routes> T route(Class<T> type) {
        for (Routes r : routes) {
            if (type.isInstance(r)) {
                return type.cast(r);
            }
        }
        throw new IllegalArgumentException(type.getName());
    }

    public static void main(String[] args) throws Exception {
        System.out.println("backend listening on " + shared().baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String route = exchange.getRequestURI().getPath().replaceFirst("^/(v1/)?", "");
        String path = "/" + route;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(raw);
        byte[] bytes = raw.toByteArray();
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        JsonObject body = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        requests.add(method + " " + path);
        bodies.add(body);
        try {
            if (route.startsWith("images/")) {
                send(exchange, 200, "image/png", Images.png(route.substring("images/".length())));
                return;
            }
            if (route.startsWith("uploads/")) {
                String key = route.substring("uploads/".length());
                if (method.equals("PUT") || method.equals("POST")) {
                    uploads.put(key, bytes);
                    json(exchange, 200, Json.obj("key", key, "url", baseUrl() + route));
                } else {
                    byte[] file = uploads.get(key);
                    if (file == null) {
                        json(exchange, 404, Json.error(404, "not found: " + route));
                    } else {
                        send(exchange, 200, "application/octet-stream", file);
                    }
                }
                return;
            }
            if (route.startsWith("web/")) {
                String page = ServiceRoutes.page(this, route.substring("web/".length()), exchange.getRequestURI().getRawQuery());
                if (page == null) {
                    page = PrintRoutes.page(this, route.substring("web/".length()), exchange.getRequestURI().getRawQuery());
                }
                if (page == null) {
                    json(exchange, 404, Json.error(404, "not found: " + route));
                } else {
                    send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            if (method.equals("POST") && route.equals("tokens")) {
                String token = "Bearer " + UUID.randomUUID();
                synchronized (this) {
                    tokens.add(token);
                }
                json(exchange, 201, Json.obj("token", token));
                return;
            }
            if (failing) {
                json(exchange, 500, Json.error(500, "server error"));
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                if (auth == null || !tokens.contains(auth)) {
                    json(exchange, 401, Json.error(401, "unauthorized"));
                    return;
                }
            }
            Call call = new Call(this, method, route, exchange.getRequestURI().getRawQuery(), body, bytes, auth);
            JsonElement answer = null;
            synchronized (this) {
                for (Routes r : routes) {
                    answer = r.answer(call);
                    if (answer != null) {
                        break;
                    }
                }
            }
            if (answer == null) {
                json(exchange, 404, Json.error(404, "not found: " + route));
            } else if (answer.isJsonNull()) {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            } else {
                json(exchange, 200, answer);
            }
        } catch (RuntimeException e) {
            json(exchange, 400, Json.error(400, String.valueOf(e.getMessage())));
        }
    }

    /** The seed item of [list] with [id], or null. */
    public JsonObject find(String list, int id) {
        for (JsonElement item : seed.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** A spec as the app reads it: the seed, its id and name also under their other names, and its icon's URL. */
    public JsonObject spec(JsonObject seedSpec) {
        JsonObject spec = seedSpec.deepCopy();
        spec.addProperty("spec_id", spec.get("id").getAsInt());
        spec.addProperty("spec_name", spec.get("name").getAsString());
        spec.addProperty("image_url", baseUrl() + "images/spec-" + spec.get("id").getAsInt() + ".png");
        if (!spec.has("paper")) {
            spec.add("paper", PrintRoutes.paper(spec.get("width_px").getAsInt(), spec.get("height_px").getAsInt()));
        }
        return spec;
    }

    /** The specs of the given ids, in that order. */
    public JsonArray specs(JsonArray ids) {
        JsonArray answer = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject spec = find("specs", id.getAsInt());
            if (spec != null) {
                answer.add(spec(spec));
            }
        }
        return answer;
    }

    /** A copy of [item] whose "image" file name is also given as a full "image_url" on this server. */
    public JsonObject withImage(JsonObject item) {
        JsonObject copy = item.deepCopy();
        if (copy.has("image")) {
            copy.addProperty("image_url", baseUrl() + "images/" + copy.get("image").getAsString());
        }
        return copy;
    }

    private void json(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
