/*
 * Reacts to scroll changes of the activity's scrolling view. A real vertical scroll records the
 * time and schedules a refresh, the scroll direction decides whether the floating control is
 * shown, and every callback asks for link prefetching. During a pending scroll restore, only the
 * prefetch still runs.
 */
package app.ui2;

import android.os.SystemClock;
import android.view.View;

import com.dalvorio.rebuilt.MainActivity;

public final class ScrollChangeListener implements View.OnScrollChangeListener {
    public final MainActivity activity;

    public ScrollChangeListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChange(final View v, final int x, final int y, final int oldX, final int oldY) {
        if (y != oldY && !activity.scrollRestorePending) {
            activity.lastTouchUptime = SystemClock.uptimeMillis();
            activity.scheduleRefresh();
        }
        if (!activity.scrollRestorePending && !StreamUtils.isTelevision(activity)) {
            if (y <= 0)
                activity.setFloatingVisible(false);
            else {
                final int dyChange = y - oldY;
                if (dyChange != 0) {
                    // restoreCounter sums movement in one direction and resets when the direction
                    // flips; with a threshold of 8, deltas of +3, +3, +3 reach 9 and show the
                    // control, and scrolling back hides it once the threshold is reached the other
                    // way.
                    if (Integer.signum(activity.restoreCounter) != Integer.signum(dyChange))
                        activity.restoreCounter = 0;
                    activity.restoreCounter += dyChange;
                    if (Math.abs(activity.restoreCounter) >= activity.dp(8f))
                        activity.setFloatingVisible(dyChange > 0);
                }
            }
        }
        activity.scheduleLinkPrefetch();
    }
}
