/*
 * Resizes and repositions a date-tab indicator whenever the observed view's width changes. The
 * indicator is sized to the tab at activity.dateFilter minus 4dp and placed 2dp in from that tab's
 * left edge. When targetIndex is non-negative and animations are allowed, it starts under that tab
 * and slides to the selected one.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalvorio.rebuilt.MainActivity;

public final class IndicatorAlignListener implements View.OnLayoutChangeListener {
    public final MainActivity activity;
    public final LinearLayout container;
    public final FrameLayout.LayoutParams params;
    public final View indicator;
    public final int targetIndex;
    public IndicatorAlignListener(MainActivity activity, LinearLayout container, FrameLayout.LayoutParams params, View indicator, int targetIndex) {
this.activity = activity; this.container = container; this.params = params;
this.indicator = indicator; this.targetIndex = targetIndex;
}
    public void onLayoutChange(View ignored, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        final int newWidth = right - left, oldWidth = oldRight - oldLeft;
        // Only width changes matter. Height-only changes and relayouts at the same size leave the
        // indicator alone.
        if (newWidth == oldWidth) {
            return;
        }
        final View selected = container.getChildAt(activity.dateFilter);
        if (selected == null) return;
        // The floor of 1 keeps the width positive even when the tab is narrower than 4dp.
        final int target = Math.max(1, selected.getWidth() - activity.dp(4f));
        params.width = target; indicator.setLayoutParams(params);
        // areAnimatorsEnabled exists only from API 26, so older releases always animate.
        if (targetIndex >= 0 && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ValueAnimator.areAnimatorsEnabled())) {
            indicator.setTranslationX(container.getChildAt(targetIndex).getLeft() + activity.dp(2f));
            indicator.animate().translationX(selected.getLeft() + activity.dp(2f)).setDuration(240L).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            indicator.setTranslationX(selected.getLeft() + activity.dp(2f));
        }
    }
}
