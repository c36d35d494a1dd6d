/*
 * Runnable for an inline settings toggle. It reads a boolean preference (false when absent),
 * stores the inverse with apply(), and then calls reloadKeepScroll. Mode 0 flips floatingPlayer;
 * every other mode flips lowQuality.
 */
package app.ui2;

import android.content.SharedPreferences;

import com.dalvorio.rebuilt.MainActivity;

/**
 * Runnables behind the inline settings toggles (mode 0: floatingPlayer,
 * mode 1: lowQuality): flip the preference, then reload the page.
 */
public final class PreferenceToggleTask implements Runnable {
    private final int mode;
    private final MainActivity activity;
    private final SharedPreferences preferences;

    public PreferenceToggleTask(MainActivity activity, SharedPreferences preferences, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivityCompanion companion = MainActivity.COMPANION;
                // apply() updates the in-memory values at once, so the reload that follows already
                // reads the new value from this SharedPreferences. For example, an absent
                // floatingPlayer is read as false and stored as true.
                preferences.edit().putBoolean("floatingPlayer", !preferences.getBoolean("floatingPlayer", false)).apply();
                activity.reloadKeepScroll();
                break;
            }
            // Any mode other than 0 lands here, so only mode 0 touches floatingPlayer.
            default: {
                MainActivityCompanion companion = MainActivity.COMPANION;
                preferences.edit().putBoolean("lowQuality", !preferences.getBoolean("lowQuality", false)).apply();
                activity.reloadKeepScroll();
                break;
            }
        }
    }
}
