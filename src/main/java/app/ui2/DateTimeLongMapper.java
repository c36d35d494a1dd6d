/*
 * Casts each element to JSONObject and returns MainActivity.parseEventTime for its "date" and
 * "time" fields as a long key.
 */
package app.ui2;

import com.dalvorio.rebuilt.MainActivity;

import java.util.function.ToLongFunction;

import org.json.JSONObject;

/** Maps an event to its time parsed from the "date" and "time" fields. */
public final class DateTimeLongMapper implements ToLongFunction {
    @Override
    public final long applyAsLong(Object obj) {
        return MainActivity.parseEventTime((JSONObject) obj, "date", "time");
    }
}
