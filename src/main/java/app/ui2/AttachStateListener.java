/*
 * Ties a WebLoader to a container's window attachment. Attaching schedules the loader 500 ms
 * later. Detaching cancels it, and if the activity's shared webView sits in that container,
 * deactivates and removes it.
 */
package app.ui2;

import android.view.View;
import android.widget.LinearLayout;

import com.dalvorio.rebuilt.MainActivity;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final LinearLayout container;
    public final WebLoader task;

    public AttachStateListener(LinearLayout container, WebLoader task) {
        this.container = container;
        this.task = task;
    }

    @Override public void onViewAttachedToWindow(View view) {
        container.postDelayed(task, 500);
    }

    @Override public void onViewDetachedFromWindow(View view) {
        LinearLayout host = task.largeAd;
        host.removeCallbacks(task);
        MainActivity activity = task.activity;
        // Only a webView whose parent is this host is torn down; one held by another container is
        // left alone.
        if (activity.webView != null && activity.webView.getParent() == host) {
            activity.setWebActive(false);
            host.removeView(activity.webView);
        }
    }

}
