// Part of the stand-in backend: small helpers to build JSON answers.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class Json {
    private Json() {}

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
