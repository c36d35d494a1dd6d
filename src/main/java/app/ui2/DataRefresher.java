/*
 * Applies a JSONArray result to a MainActivity's state, choosing by mode which part it updates,
 * and calls refreshIfIdle when the current tab depends on it. Modes 0 and 1 compare the new data
 * with the held array by toString, and only when it differs store it and cache it in the
 * app_data_cache preferences. Mode 2 and the default assign the data outright. Modes 0 and 1 clear
 * their flag even when the activity is finishing or destroyed; all other work needs the activity
 * still alive.
 */
package app.ui2;

import android.content.Context;

import com.dalvorio.rebuilt.MainActivity;

import org.json.JSONArray;

public final class DataRefresher implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final JSONArray data;

    public DataRefresher(MainActivity activity, JSONArray data, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Cleared before the lifecycle check, so the flag is reset however the result
                // ends.
                activity.refreshInProgress = false;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    if (data == null || data.length() == 0) {
                        // An empty or missing result only triggers a refresh when, on the Sports
                        // tab outside favoritesMode, neither sports nor timChannels holds any
                        // entry.
                        if (activity.currentTab.equals("Sports") && activity.sports.length() == 0 && activity.timChannels.length() == 0 && !activity.favoritesMode) {
                            activity.refreshIfIdle();
                        }
                        return;
                    }
                    String json = data.toString();
                    // Serialized text is compared, so an identical array arriving again causes no
                    // write and no refresh.
                    if (!json.equals(activity.timChannels.toString())) {
                        activity.timChannels = data;
                        // apply writes asynchronously.
                        activity.getSharedPreferences("app_data_cache", Context.MODE_PRIVATE).edit().putString("timStreamsSports", json).apply();
                        if (activity.currentTab.equals("Sports") && !activity.favoritesMode) {
                            activity.refreshIfIdle();
                        }
                    }
                    return;
                }
                return;
            case 1:
                activity.sportsFetchStarted = false;
                // Null and unchanged results are both dropped here; only a new, different array is
                // stored, cached under sports and refreshed.
                if (!(activity.isFinishing() || activity.isDestroyed() || data == null || data.toString().equals(activity.sports.toString()))) {
                    activity.sports = data;
                    activity.getSharedPreferences("app_data_cache", Context.MODE_PRIVATE).edit().putString("sports", data.toString()).apply();
                    // Unlike mode 0, favoritesMode here causes a refresh rather than blocking one.
                    if (activity.currentTab.equals("Sports") || activity.favoritesMode) {
                        activity.refreshIfIdle();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    // The array is stored as given, null included, with no comparison or caching.
                    activity.categories = data;
                    activity.refreshEvents = false;
                    if (activity.currentTab.equals("Categories")) {
                        activity.refreshIfIdle();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.sports = data;
                    // Clears refreshCategories and refreshes only when the Sports tab is current.
                    activity.refreshCategories = false;
                    if (activity.currentTab.equals("Sports")) {
                        activity.refreshIfIdle();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
