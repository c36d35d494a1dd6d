/*
 * Sort key for event JSON objects: 0 when the trimmed eventName equals the title ignoring case,
 * otherwise 1, so ascending order puts name matches first.
 */
package app.ui2;

import com.dalvorio.rebuilt.MainActivity;

import java.util.function.ToIntFunction;

import org.json.JSONObject;

/** Sort key that puts events whose name equals the title first. */
public final class EventNameMatcher implements ToIntFunction {
    private final String title;

    public EventNameMatcher(String title) {
        this.title = title;
    }

    @Override
    public final int applyAsInt(Object obj) {
        JSONObject event = (JSONObject) obj;
        MainActivityCompanion companion = MainActivity.COMPANION;
        // An empty title makes every event return 1, so no event is ranked ahead of another.
        return !this.title.isEmpty() && this.title.equalsIgnoreCase(event.optString("eventName").trim())
                ? 0 : 1;
    }
}
