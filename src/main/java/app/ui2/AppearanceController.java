/*
 * Runs the periodic appearance refresh. The constructor applies the stored snowfall flag to the
 * drawable. While active is set, refresh reposts refresher every 30 s, and unless scheduled is
 * already set it submits a mode-0 AppearanceFetcher on the executor, passing the stored values as
 * fallbacks. AppearanceApplier checks active again before applying anything on the main thread.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dalvorio.rebuilt.MainActivity;

import java.util.concurrent.ExecutorService;

import app.ui.UiTask;

public final class AppearanceController {
    public final SharedPreferences prefs;
    public final ExecutorService executor;
    public final SnowfallDrawable snowfallDrawable;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final UiTask refresher = new UiTask(12, this);
    public boolean active;
    public boolean scheduled;
    public String backgroundUrl = "";

    public AppearanceController(MainActivity activity, SnowfallDrawable snowfallDrawable,
            ExecutorService executor) {
        this.snowfallDrawable = snowfallDrawable;
        this.executor = executor;
        prefs = activity.getSharedPreferences("appearance", Context.MODE_PRIVATE);
        snowfallDrawable.enabled = prefs.getBoolean("snowfall", true);
        if (!snowfallDrawable.enabled) {
            snowfallDrawable.stop();
        }
        snowfallDrawable.invalidateSelf();
    }

    public void refresh() {
        // Removing first keeps exactly one refresher pending, however often refresh is called, and
        // inactive controllers end up with none.
        handler.removeCallbacks(refresher);
        if (!active) {
            return;
        }
        handler.postDelayed(refresher, 30_000L);
        // While scheduled is set, calls only keep the timer going and never start a second fetch.
        if (scheduled) {
            return;
        }
        scheduled = true;
        // The stored flag and URL, written by AppearanceApplier, are passed as fallbacks for when
        // the fetch fails.
        boolean fallbackSnowfall = prefs.getBoolean("snowfall", true);
        String fallbackBackground = prefs.getString("backgroundUrl", "");
        executor.execute(new AppearanceFetcher(this, fallbackSnowfall,
                fallbackBackground, backgroundUrl, 0));
    }
}
