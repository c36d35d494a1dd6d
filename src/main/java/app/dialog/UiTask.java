/*
 * Runs one of several small UI callbacks chosen by taskType, so one Runnable class
 * carries up to three untyped arguments. Each case casts target, payload and extra to the types it
 * expects, so whoever builds a task must pair the number with matching objects or run throws
 * ClassCastException. The cases cover playlist and banner preferences, event refresh scheduling,
 * image loading, the appearance background, the sponsor intent and update checks.
 * Case 10 chains into case 11 by posting a new task to the activity's main handler.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ui2.AppearanceController;
import app.ui2.SnowfallDrawable;
import app.ui2.UpdateChecker;
import app.ui2.UpdateDialog;

import com.dalvorio.rebuilt.MainActivity;
import com.dalvorio.rebuilt.PlayerActivity;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/** Deferred action whose behaviour is selected by {@code taskType}, applied to the given objects. */
public final class UiTask implements Runnable {
    /**
     * Any value no case matches falls through to the update-checker default branch.
     */
    public final int taskType;
    public final Object target;
    public final Object extra;
    public final Object payload;

    /**
     * Arguments come as target, payload, extra, which is not the field order. Case 10 relies on
     * this: new UiTask(activity, image, bitmap, 11) makes case 11 read the image from payload and
     * the bitmap from extra.
     */
    public UiTask(Object target, Object payload, Object extra, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Only case 7 changes this: 1 means an Events refresh follows, 0 skips it.
        int schedule = 1;
        switch (taskType) {
            case 4: {
                AppearanceController controller = (AppearanceController) target;
                // The flag is cleared either way. An inactive controller or a null bitmap leaves
                // the drawable and backgroundUrl unchanged.
                controller.scheduled = false;
                if (controller.active) {
                    Bitmap bitmap = (Bitmap) payload;
                    if (bitmap != null) {
                        SnowfallDrawable drawable = controller.snowfallDrawable;
                        drawable.bitmap = bitmap;
                        drawable.onBoundsChange(drawable.getBounds());
                        drawable.invalidateSelf();
                        controller.backgroundUrl = (String) extra;
                    }
                }
                return;
            }
            case 9: {
                MainActivity activity = (MainActivity) target;
                JSONArray playlists = activity.loadSavedPlaylists();
                JSONArray kept = new JSONArray();
                String api = ((JSONObject) payload).optString("api");
                // Keeps every saved playlist whose "api" differs from the payload's. Non-object
                // entries are dropped because optJSONObject returns null for them.
                for (int i = 0; i < playlists.length(); i++) {
                    JSONObject entry = playlists.optJSONObject(i);
                    if (entry != null && !api.equals(entry.optString("api"))) {
                        kept.put(entry);
                    }
                }
                activity.getPreferences(Context.MODE_PRIVATE).edit().putString("playlistCategories", kept.toString()).apply();
                ((UpdateDialog) extra).dismiss();
                activity.showPlaylistsDialog();
                return;
            }
            case 5: {
                MainActivity activity = (MainActivity) target;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                String eventBanner = activity.eventBanner;
                String banner = (String) payload;
                boolean equals = banner.equals(eventBanner);
                String bannerUrl = (String) extra;
                // Nothing is written when both banner and URL are unchanged. If either differs,
                // both are stored in memory and in app_data_cache.
                if (equals && bannerUrl.equals(activity.eventBannerUrl)) return;
                activity.eventBanner = banner;
                activity.eventBannerUrl = bannerUrl;
                activity.getSharedPreferences("app_data_cache", Context.MODE_PRIVATE).edit().putString("eventBanner", banner).putString("eventBannerUrl", bannerUrl).apply();
                // The content is rebuilt only while the Events tab is shown outside favorites
                // mode.
                if (activity.currentTab.equals("Events") && !activity.favoritesMode) {
                    activity.rebuildContent();
                    return;
                }
                return;
            }
            case 8: {
                ((MainActivity) target).openSponsorIntent((Intent) payload, (UpdateDialog) extra);
                return;
            }
            case 10: {
                String url = (String) payload;
                ImageView image = (ImageView) extra;
                PlayerActivity activity = (PlayerActivity) target;
                try {
                    // The blocking download runs on whatever thread executes this task. A null
                    // bitmap or an IOException ends it quietly, with nothing cached or posted.
                    Bitmap bitmap = MainActivity.downloadBitmap(url);
                    if (bitmap == null) return;
                    MainActivity.eventBitmapCache.put(url, bitmap);
                    activity.handler.post(new UiTask(activity, image, bitmap, 11));
                    return;
                } catch (IOException ex) {
                    return;
                }
            }
            case 11: {
                Activity activity = (PlayerActivity) target;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                ((ImageView) payload).setImageBitmap((Bitmap) extra);
                return;
            }
            case 7: {
                MainActivity activity = (MainActivity) target;
                activity.startupLoaded = false;
                if (activity.isFinishing() || activity.isDestroyed()) return;
                long currentTimeMillis = System.currentTimeMillis();
                long nextTime = activity.nextEventTime;
                JSONArray fixtures = (JSONArray) payload;
                // 0 skips the refresh below when the next event is still ahead and nothing relevant changed
                int nextSchedule = currentTimeMillis < nextTime && (activity.events.length() != 0 || (!activity.keepSportFilter && activity.refreshSports == (fixtures == null))) ? 0 : 1;
                activity.keepSportFilter = false;
                // refreshSports records whether this round had no fixtures, for the next run's
                // comparison; keepSportFilter affects only this one run.
                activity.refreshSports = fixtures == null;
                if (fixtures != null) {
                    if (Log.isLoggable("DalvorioFeed", Log.DEBUG)) {
                        Log.d("DalvorioFeed", "Refreshed " + fixtures.length() + " fixtures");
                    }
                    String cached = activity.cachedEventsJson;
                    String json = (String) extra;
                    // Changed JSON replaces events, is persisted and leaves schedule at 1.
                    // Example: now 1000, nextEventTime 5000 and a non-empty events array give
                    // nextSchedule 0, so identical JSON triggers no refresh, only a prefetch when
                    // Events shows with no search.
                    if (!json.equals(cached)) {
                        activity.events = fixtures;
                        activity.cachedEventsJson = json;
                        activity.getSharedPreferences("app_data_cache", Context.MODE_PRIVATE).edit().putString("events", json).apply();
                    } else {
                        schedule = nextSchedule;
                        if (activity.currentTab.equals("Events") && !activity.favoritesMode && activity.searchQuery.isEmpty()) {
                            activity.prefetchVisibleLinks();
                            schedule = nextSchedule;
                        }
                    }
                } else {
                    schedule = nextSchedule;
                }
                // pendingRefreshTag marks the refresh. It runs at once only when the activity is
                // resumed, focused and not recently touched; otherwise scheduleRefresh defers it.
                if (schedule != 0 && activity.currentTab.equals("Events")) {
                    activity.pendingRefreshTag = activity.currentTab;
                    if (activity.resumed && !activity.recentlyTouched() && activity.hasWindowFocus()) {
                        activity.refreshNow();
                        return;
                    } else {
                        activity.scheduleRefresh();
                        return;
                    }
                }
                return;
            }
            case 6: {
                MainActivity activity = (MainActivity) target;
                ViewGroup container = (FrameLayout) payload;
                ImageView image = (ImageView) extra;
                container.removeView(image);
                // Cleared only if the field still points at the removed view, so a logo assigned
                // since then is kept.
                if (activity.slideSnapshot == image) {
                    activity.slideSnapshot = null;
                    return;
                }
                return;
            }
            default: {
                UpdateChecker checker = (UpdateChecker) target;
                checker.checkInProgress = false;
                JSONObject remote = (JSONObject) payload;
                // A null payload or extra keeps the previous remote or cached info, so either
                // source alone can drive the check.
                if (remote != null) {
                    checker.latestAppInfo = remote;
                }
                JSONObject cached = (JSONObject) extra;
                if (cached != null) {
                    checker.cachedAppInfo = cached;
                }
                if (checker.autoCheckEnabled) {
                    long latestBuild = UpdateChecker.validMinimumVersion(checker.latestAppInfo);
                    long cachedBuild = UpdateChecker.validMinimumVersion(checker.cachedAppInfo);
                    // The higher minimum build of the two wins. At or below versionCode, any
                    // download URI is cleared and an open dialog is dismissed.
                    if ((checker.minimumBuild = Math.max(latestBuild, cachedBuild)) <= checker.versionCode) {
                        checker.downloadUri = null;
                        Dialog dialog = checker.updateDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                            checker.updateDialog = null;
                            return;
                        }
                        return;
                    }
                    // Uses the URL from the source with the higher build, latest winning ties.
                    // Example: latest 40, cached 42 and versionCode 41 give minimumBuild 42, so
                    // the cached downloadUrl is shown.
                    checker.downloadUri = Uri.parse((cachedBuild > latestBuild ? checker.cachedAppInfo : checker.latestAppInfo).optString("downloadUrl"));
                    checker.showUpdateDialog();
                }
                return;
            }
        }
    }
}
