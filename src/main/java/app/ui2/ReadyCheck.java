/*
 * Decides whether MainActivity may refresh: it must not be busy, 2000 ms must have passed since
 * lastRefreshTime on the monotonic clock, and the Menu tab needs overlayData present.
 */
package app.ui2;

import android.os.SystemClock;

import com.dalvorio.rebuilt.MainActivity;

import java.util.function.BooleanSupplier;

public final class ReadyCheck implements BooleanSupplier {
    public final MainActivity activity;

    public ReadyCheck(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean getAsBoolean() {
        return (!activity.currentTab.equals("Menu")
                || activity.overlayData != null)
                && !activity.busy
                && SystemClock.elapsedRealtime()
                - activity.lastRefreshTime >= 2000;
    }
}
