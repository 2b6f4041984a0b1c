// Part of the stand-in backend: small helpers to build JSON answers.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Json {
    private Json() {}

    /** The JSON object of the data file [name] beside these classes. */
    public static JsonObject resource(String name) {
        try (InputStream in = Json.class.getResourceAsStream(name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An object from key, value pairs; values may be JSON elements, numbers, booleans or text. */
    public static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            JsonElement e;
            if (v instanceof JsonElement) {
                e = (JsonElement) v;
            } else if (v instanceof Number) {
                e = new JsonPrimitive((Number) v);
            } else if (v instanceof Boolean) {
                e = new JsonPrimitive((Boolean) v);
            } else {
                e = v == null ? null : new JsonPrimitive(String.valueOf(v));
            }
            o.add((String) pairs[i], e);
        }
        return o;
    }

    public static JsonObject error(int code, String message) {
        return obj("code", code, "message", message);
    }
}
