/*
 * Shared key listener for the views that FocusChainLinker wires. On key-down of a D-pad arrow, it
 * reads the view's matching next-focus id and looks that id up only under the container. It
 * consumes the event only when the target view accepts focus; otherwise it returns false so the
 * framework's default handling still runs.
 */
package app.ui2;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

/** Shared D-pad traversal using explicit focus ids only in the track dialog. */
public final class DpadFocusKeyListener implements View.OnKeyListener {
    private final LinearLayout container;

    public DpadFocusKeyListener(LinearLayout container) {
        this.container = container;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        // Key-up events are never consumed.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            int targetId = View.NO_ID;
            // Any key other than the four D-pad arrows keeps View.NO_ID and is not handled.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    targetId = view.getNextFocusUpId();
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    targetId = view.getNextFocusDownId();
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    targetId = view.getNextFocusLeftId();
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    targetId = view.getNextFocusRightId();
                    break;
            }

            // View.NO_ID means no explicit target was set. A target outside the container, or
            // one that refuses focus, also leaves the event unhandled.
            View next = targetId == View.NO_ID ? null : this.container.findViewById(targetId);
            if (next != null && next.requestFocus()) {
                handled = true;
            }
        }
        return handled;
    }
}
