/*
 * Handles a tap on a date-filter header by saving the old filter, switching dateFilter to this
 * index, rebuilding the content and fading in the rows that follow.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvorio.rebuilt.MainActivity;

public final class TabClickListener implements View.OnClickListener {
    /**
     * When focus is true the header takes focus and the fade is skipped. The fade covers at most
     * four rows after the header's position before the rebuild, so oldIndex 2 fades children 3 to
     * 6.
     */
    public final MainActivity activity;public final boolean focus;public final int index;public final LinearLayout container;
    public TabClickListener(MainActivity activity, boolean focus, int index, LinearLayout container) {this.activity = activity; this.focus = focus; this.index = index; this.container = container;}
    // Switches the filter, rebuilds the content and fades in the rows following the tapped header.
    @Override public void onClick(View v) {if (focus) v.requestFocus(); if (activity.dateFilter != index) {activity.pendingFilterScroll = activity.dateFilter; activity.dateFilter = index; int oldIndex = activity.contentLayout.indexOfChild(container); int start = oldIndex + 1; activity.rebuildContent(); if (!focus && (Build.VERSION.SDK_INT < 26 || ValueAnimator.areAnimatorsEnabled())) for (int found = start; found < Math.min(activity.contentLayout.getChildCount(), oldIndex + 5); found++) { View child = activity.contentLayout.getChildAt(found); child.setAlpha(0.45f); child.animate().alpha(1f).setDuration(190).start(); } }}
}
