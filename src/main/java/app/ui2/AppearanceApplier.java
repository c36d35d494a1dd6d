/*
 * Main-thread runnable with two modes. Mode 0 applies a fetched appearance: it persists the
 * snowfall flag and background URL, enables or disables the snowfall drawable, drops the
 * background bitmap when the URL becomes empty, and restarts the animation. Mode 1 opens a channel
 * with the scroll flag.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.os.Build;

import com.dalvorio.rebuilt.MainActivity;

import org.json.JSONObject;

public final class AppearanceApplier implements Runnable {
    public final int mode;
    public final boolean snowfall;
    public final Object context;
    public final Object data;
    public AppearanceApplier(AppearanceController controller, boolean snowfall, String backgroundUrl) {
        this.mode = 0;
        this.context = controller;
        this.snowfall = snowfall;
        this.data = backgroundUrl;
    }

    public AppearanceApplier(MainActivity activity, JSONObject event, boolean scroll) {
        this.mode = 1;
        this.context = activity;
        this.data = event;
        this.snowfall = scroll;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> { AppearanceController controller = (AppearanceController) context;
                        // The controller may have become inactive between posting and running. In
                        // that case nothing is applied, and nothing is persisted either.
                        if (!controller.active) {
                            return;
                        }
                        // These are the keys that refresh reads back, so the next failed fetch
                        // falls back to these values.
                        controller.prefs.edit().putBoolean("snowfall", snowfall)
                                .putString("backgroundUrl", (String) data).apply();
                        SnowfallDrawable drawable = controller.snowfallDrawable;
                        drawable.enabled = snowfall;
                        if (!snowfall) {
                            drawable.stop();
                        }
                        drawable.invalidateSelf();
                        String backgroundUrl = (String) data;
                        // Only clearing is handled here, while a non-empty URL is left to the
                        // bitmap task. Setting bitmap to null and calling onBoundsChange rebuilds
                        // the gradient shader.
                        if (backgroundUrl.isEmpty() && !controller.backgroundUrl.isEmpty()) {
                            drawable.bitmap = null;
                            drawable.onBoundsChange(drawable.getBounds());
                            drawable.invalidateSelf();
                            controller.backgroundUrl = "";
                        }
                        // start() has no effect when snowfall is disabled or already running, so
                        // this only resumes an enabled, stopped drawable.
                        if (controller.active && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                                || ValueAnimator.areAnimatorsEnabled())) {
                            drawable.start();
                        }
                    }
            // Mode 1 passes the event JSON and scroll flag straight to openChannel.
            default -> ((MainActivity) context).openChannel((JSONObject) data, snowfall);
        }
    }
}
