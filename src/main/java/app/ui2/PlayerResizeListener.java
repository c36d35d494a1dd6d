/*
 * Kind 3: when the player's root changes width (rotation, window resize), phones outside
 * fullscreen and picture-in-picture get the 16:9 frame for the new width, and the source bar is
 * placed again for the new shape.
 */
package app.ui2;

import android.view.View;


import com.dalvorio.rebuilt.PlayerActivity;

public final class PlayerResizeListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final PlayerActivity activity;

    public PlayerResizeListener(int kind, PlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View root, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left == oldRight - oldLeft) return;
        if (!StreamUtils.isTelevision(activity) && !activity.fullscreen && !activity.inPictureInPicture) {
            activity.videoFrame.getLayoutParams().height = activity.videoHeightFor(right - left - root.getPaddingLeft() - root.getPaddingRight());
            activity.videoFrame.requestLayout();
        }
        activity.placeSourceBar();
    }
}
