// Stand-in for the app's own backend (the real server can't be had here): a small HTTP server on
// 127.0.0.1 with its state in memory and its seed data in seed.json beside this file. It answers the
// endpoints the app calls, computing each answer from the request and its state.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {
    private static BackendServer shared;

    private final HttpServer server;
    private final Gson gson = new Gson();
    private JsonObject seed;
    private final Set<String> tokens = new HashSet<>();
    /** Every request as "METHOD /path", in order, for the tests and the log. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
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

    /** The base URL the app's host setting takes, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Back to the seed data, with no tokens issued and nothing requested. */
    public synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        tokens.clear();
        requests.clear();
        failing = false;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("backend listening on " + shared().baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        requests.add(method + " " + path);
        String route = path.replaceFirst("^/", "");
        try {
            if (route.startsWith("images/")) {
                send(exchange, 200, "image/png", Images.png(route.substring("images/".length())));
                return;
            }
            if (method.equals("POST") && route.equals("tokens")) {
                String token = "Bearer " + UUID.randomUUID();
                synchronized (this) {
                    tokens.add(token);
                }
                json(exchange, 201, object("token", token));
                return;
            }
            if (failing) {
                json(exchange, 500, error(500, "server error"));
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                if (auth == null || !tokens.contains(auth)) {
                    json(exchange, 401, error(401, "unauthorized"));
                    return;
                }
            }
            JsonElement answer = answer(method, route, exchange.getRequestURI().getQuery(), body(exchange));
            if (answer == null) {
                json(exchange, 404, error(404, "not found: " + route));
            } else {
                json(exchange, 200, answer);
            }
        } catch (RuntimeException e) {
            json(exchange, 400, error(400, String.valueOf(e.getMessage())));
        }
    }

    private synchronized JsonElement answer(String method, String route, String query, JsonObject body) {
        Matcher m;
        if (method.equals("GET")) {
            switch (route) {
                case "configs/android":
                    return object("banners", withImages(seed.getAsJsonArray("banners")));
                case "categories": {
                    JsonArray categories = new JsonArray();
                    for (JsonElement c : seed.getAsJsonArray("categories")) {
                        categories.add(category(c.getAsJsonObject()));
                    }
                    JsonObject answer = object("categories", categories);
                    JsonArray defaults = new JsonArray();
                    defaults.add(categories.get(0));
                    answer.add("default_categories", defaults);
                    return answer;
                }
                case "specs/hot":
                    return object("specs", specs(seed.getAsJsonArray("hot_spec_ids")));
                case "home_visa_spec":
                    return object("specs", specs(seed.getAsJsonArray("visa_spec_ids")));
                case "pop_ups/home":
                    return withImage(seed.getAsJsonObject("home_pop_up").deepCopy());
                case "pop_ups/logo":
                    return seed.getAsJsonObject("logo_pop_up");
                case "article/brief":
                    return seed.getAsJsonObject("articles");
                case "specs": {
                    String name = param(query, "name");
                    JsonArray found = new JsonArray();
                    for (JsonElement s : seed.getAsJsonArray("specs")) {
                        if (name == null || s.getAsJsonObject().get("name").getAsString().contains(name)) {
                            found.add(spec(s.getAsJsonObject()));
                        }
                    }
                    return object("specs", found);
                }
                default:
                    break;
            }
            if ((m = match("categories/(\\d+)/specs", route)) != null) {
                JsonObject category = find(seed.getAsJsonArray("categories"), Integer.parseInt(m.group(1)));
                return category == null ? null : object("specs", specs(category.getAsJsonArray("spec_ids")));
            }
            if ((m = match("specs/(\\d+)", route)) != null) {
                JsonObject spec = find(seed.getAsJsonArray("specs"), Integer.parseInt(m.group(1)));
                return spec == null ? null : object("spec", spec(spec));
            }
        }
        return null;
    }

    private JsonObject category(JsonObject c) {
        JsonObject answer = new JsonObject();
        answer.add("id", c.get("id"));
        answer.add("name", c.get("name"));
        answer.add("specs", specs(c.getAsJsonArray("spec_ids")));
        return answer;
    }

    private JsonArray specs(JsonArray ids) {
        JsonArray answer = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject spec = find(seed.getAsJsonArray("specs"), id.getAsInt());
            if (spec != null) {
                answer.add(spec(spec));
            }
        }
        return answer;
    }

    /** A spec as the app reads it: the seed plus its icon's URL on this server. */
    private JsonObject spec(JsonObject seedSpec) {
        JsonObject spec = seedSpec.deepCopy();
        spec.addProperty("spec_id", spec.get("id").getAsInt());
        spec.addProperty("image_url", baseUrl() + "images/spec-" + spec.get("id").getAsInt() + ".png");
        return spec;
    }

    private JsonArray withImages(JsonArray items) {
        JsonArray answer = new JsonArray();
        for (JsonElement item : items) {
            answer.add(withImage(item.getAsJsonObject().deepCopy()));
        }
        return answer;
    }

    private JsonObject withImage(JsonObject item) {
        if (item.has("image")) {
            item.addProperty("image_url", baseUrl() + "images/" + item.get("image").getAsString());
        }
        return item;
    }

    private static JsonObject find(JsonArray items, int id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsInt() == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static Matcher match(String regex, String route) {
        Matcher m = Pattern.compile(regex).matcher(route);
        return m.matches() ? m : null;
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) {
                return java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static JsonObject object(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else {
            o.addProperty(key, String.valueOf(value));
        }
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    private JsonObject body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        String text = out.toString(StandardCharsets.UTF_8).trim();
        return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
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
