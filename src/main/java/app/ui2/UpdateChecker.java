/*
 * Coordinates update checks for the activity. While autoCheckEnabled is set, scheduleUpdateCheck
 * posts a repeating mode-1 UpdateTask on the main looper every 30 seconds. It also starts a mode-0
 * UpdateTask on the executor unless one is already running, and that worker posts its results back
 * through mainHandler. validMinimumVersion vets a minimum-version config. showUpdateDialog shows a
 * lazily created dialog built from downloadUri and minimumBuild, so downloadUri must be set before
 * it is called.
 */
package app.ui2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.dalvorio.rebuilt.MainActivity;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class UpdateChecker {
    public final MainActivity activity;
    public final ExecutorService executor;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The same instance is posted every time, so removeCallbacks can find and drop it.
     */
    public final UpdateTask updateTask = new UpdateTask(this, 1);
    public final boolean isOfficialBuild;
    public final int versionCode;
    public final String versionLabel;
    public UpdateDialog updateDialog;
    public Uri downloadUri;
    public long minimumBuild;
    /**
     * checkInProgress stops a new fetch from starting while one is running.
     */
    public boolean checkInProgress, autoCheckEnabled;
    public JSONObject latestAppInfo, cachedAppInfo;

    public UpdateChecker(final MainActivity activity, final ExecutorService executor) {
        this.activity = activity;
        this.executor = executor;
        isOfficialBuild = "com.newapp.live".equals(activity.getPackageName());
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        // A failed package lookup leaves versionCode 0 and an empty label; otherwise the label
        // reads like "2.1 (build 42)".
        versionCode = packageInfo == null ? 0 : packageInfo.versionCode;
        versionLabel = packageInfo == null ? "" : packageInfo.versionName + " (build " + versionCode + ")";
    }

    /**
     * Returns the minimum build only when the config is enabled, its downloadUrl is https with a
     * non-empty host and no user info, and minimumVersionCode lies in 1..2100000000; anything
     * else, including a null config, gives 0.
     */
    public static long validMinimumVersion(final JSONObject config) {
        if (config == null || !config.optBoolean("enabled"))
            return 0;
        final Uri url = Uri.parse(config.optString("downloadUrl"));
        final long code = config.optLong("minimumVersionCode");
        if (!"https".equals(url.getScheme()) || url.getHost() == null || url.getHost().isEmpty() || url.getUserInfo() != null || code <= 0 || code > 2100000000L)
            return 0;
        return code;
    }

    public void scheduleUpdateCheck() {
        // Removing the task first leaves at most one pending tick, and returning when auto checks
        // are off ends the cycle.
        mainHandler.removeCallbacks(updateTask);
        if (!autoCheckEnabled)
            return;
        mainHandler.postDelayed(updateTask, 30_000);
        // The next tick is posted even while a fetch is running; only the worker launch is
        // skipped.
        if (checkInProgress)
            return;
        checkInProgress = true;
        executor.execute(new UpdateTask(this, 0));
    }

    public void showUpdateDialog() {
        // No dialog is created or shown for a finishing or destroyed activity.
        if (activity.isFinishing() || activity.isDestroyed())
            return;
        // The dialog is created once and reused, so its status text stays between calls unless the
        // link changes.
        if (updateDialog == null)
            updateDialog = new UpdateDialog(activity, versionLabel);
        final UpdateDialog dialog = updateDialog;
        // A different download link hides the previous status
        if (!downloadUri.equals(dialog.downloadUri))
            dialog.statusText.setVisibility(View.GONE);
        dialog.downloadUri = downloadUri;
        dialog.minimumBuildText.setText("Minimum build  " + minimumBuild);
        if (!updateDialog.isShowing())
            updateDialog.show();
    }
}
