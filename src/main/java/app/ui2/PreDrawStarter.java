/*
 * One-shot pre-draw listener: on the root layout's first pre-draw it unregisters itself and posts
 * the activity's introHideRunnable to its handler instead of running it inline. Returning true lets the
 * current frame draw.
 */
package app.ui2;

import android.view.ViewTreeObserver;

import com.dalvorio.rebuilt.PlayerActivity;

/**
 * Removes itself on the first pre-draw of the root layout and posts the
 * activity's stop runnable.
 */
public final class PreDrawStarter implements ViewTreeObserver.OnPreDrawListener {
    private final PlayerActivity activity;

    public PreDrawStarter(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreDraw() {
        // Removing the listener before posting keeps later frames from posting the runnable again.
        activity.root.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.handler.post(activity.introHideRunnable);
        return true;
    }
}
