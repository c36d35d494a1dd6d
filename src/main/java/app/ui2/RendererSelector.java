/*
 * Saves the chosen renderer index under the "renderer" preference and then tells the activity to
 * react.
 */
package app.ui2;

import android.content.SharedPreferences;

import com.dalvorio.rebuilt.MainActivity;

import java.util.function.IntConsumer;

public final class RendererSelector implements IntConsumer {
    public final MainActivity activity;
    public final SharedPreferences prefs;

    public RendererSelector(final MainActivity activity, final SharedPreferences prefs) {
        this.activity = activity;
        this.prefs = prefs;
    }

    @Override
    public void accept(final int settingIndex) {
        // apply updates the in-memory preferences at once and writes to disk later, so
        // onRendererChanged can already read the new index.
        prefs.edit().putInt("renderer", settingIndex).apply();
        activity.onRendererChanged();
    }
}
