/*
 * Removes an overlay frame: kind 0 detaches it at once, sets activity.layoutReady and calls
 * showCommunityPrompt, while any other kind fades the frame out over 160 ms and then runs a kind-0
 * task as the end action.
 */
package app.ui2;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvorio.rebuilt.MainActivity;

public final class OverlayDismissTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final FrameLayout frame;

    public OverlayDismissTask(MainActivity activity, FrameLayout frame, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.frame = frame;
    }

    @Override public void run() {
        if (kind == 0) {
            if (frame.getParent() instanceof ViewGroup) ((ViewGroup) frame.getParent()).removeView(frame);
            activity.layoutReady = true;
            activity.showCommunityPrompt();
        } else {
            // Skipped when the frame is already detached, so the prompt is not shown a second
            // time.
            if (frame.getParent() != null) frame.animate().alpha(0).setDuration(160)
                    .withEndAction(new OverlayDismissTask(activity, frame, 0)).start();
        }
    }

}
