// Part of the stand-in backend: one request as the route classes see it.
package backend;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Call {
    public final BackendServer server;
    public final String method;
    /** The path without the leading "/", e.g. "categories/2/specs". */
    public final String route;
    public final Map<String, List<String>> query = new LinkedHashMap<>();
    /** The JSON body, or an empty object when the body is no JSON object. */
    public final JsonObject body;
    public final byte[] bytes;
    /** The Authorization header: the device token the app sent. */
    public final String token;
    /** The groups of the last successful {@link #matches}. */
    public Matcher groups;

    Call(BackendServer server, String method, String route, String rawQuery, JsonObject body, byte[] bytes, String token) {
        this.server = server;
        this.method = method;
        this.route = route;
        this.body = body;
        this.bytes = bytes;
        this.token = token;
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                        .add(kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
    }

    /** Whether this call is [method] on a route matching [regex]; its groups are kept in {@link #groups}. */
    public boolean matches(String method, String regex) {
        if (!this.method.equals(method)) {
            return false;
        }
        Matcher m = Pattern.compile(regex).matcher(route);
        if (m.matches()) {
            groups = m;
            return true;
        }
        return false;
    }

    public int intGroup(int i) {
        return Integer.parseInt(groups.group(i));
    }

    public String param(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** A body field as text, or null. */
    public String field(String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : null;
    }
}
