// Part of the stand-in backend: a group of endpoints; answers null for a call that is not its own.
package backend;

import com.google.gson.JsonElement;

public interface Routes {
    JsonElement answer(Call call);

    /** Forgets the state kept since the last reset of the server. */
    default void reset() {}
}
