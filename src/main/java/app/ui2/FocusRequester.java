/*
 * Moves focus to a target view once the UpdateDialog's window gains focus, then unregisters itself
 * from the root layout's tree observer.
 */
package app.ui2;

import android.view.View;
import android.view.ViewTreeObserver;

public final class FocusRequester implements ViewTreeObserver.OnWindowFocusChangeListener {
    public final UpdateDialog host;
    public final View target;

    public FocusRequester(UpdateDialog host, View target) {
        this.host = host;
        this.target = target;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) return;
        host.container.getViewTreeObserver().removeOnWindowFocusChangeListener(this);
        target.requestFocus();
    }
}
