/*
 * Kind 3: when the player's root changes width (rotation, window resize), phones outside
 * fullscreen and picture-in-picture get the 16:9 frame for the new width, and the source bar is
 * placed again for the new shape.
 */
package I0;

import android.view.View;

import app.ui2.StreamUtils;

import com.dalvorio.rebuilt.PlayerActivity;

public final class g_2 implements View.OnLayoutChangeListener {
    public final int kind;
    public final PlayerActivity activity;

    public g_2(int kind, PlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View root, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left == oldRight - oldLeft) return;
        PlayerActivity a = activity;
        if (!StreamUtils.isTelevision(a) && !a.fullscreen && !a.inPictureInPicture) {
            a.videoFrame.getLayoutParams().height = a.videoHeightFor(right - left - root.getPaddingLeft() - root.getPaddingRight());
            a.videoFrame.requestLayout();
        }
        a.placeSourceBar();
    }
}
