/*
 * Bounces each newly focused view through StreamUtils.bounceView with factor 0.975 whenever focus
 * moves.
 */
package app.ui2;

import android.view.View;
import android.view.ViewTreeObserver;

public final class FocusDimmer implements ViewTreeObserver.OnGlobalFocusChangeListener {
    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        StreamUtils.bounceView(newFocus, 0.975f);
    }
}
