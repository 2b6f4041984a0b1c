// Part of the stand-in backend: a group of endpoints; answers null for a call that is not its own,
// JsonNull for an answer without content (204).
package backend;

import com.google.gson.JsonElement;

public interface Routes {
    JsonElement answer(Call call);

    /** Back to the state of a fresh server; called by {@link BackendServer#reset()}. */
    default void reset() {}
}
