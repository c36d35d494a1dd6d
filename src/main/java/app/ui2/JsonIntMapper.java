/*
 * Casts each element to JSONObject and returns MainActivity.eventStatusNow for it as an int key;
 * any other element type throws ClassCastException.
 */
package app.ui2;

import com.dalvorio.rebuilt.MainActivity;

import java.util.function.ToIntFunction;

import org.json.JSONObject;

/** Maps an event to MainActivity.eventStatusNow(event). */
public final class JsonIntMapper implements ToIntFunction {
    @Override
    public final int applyAsInt(Object obj) {
        return MainActivity.eventStatusNow((JSONObject) obj);
    }
}
