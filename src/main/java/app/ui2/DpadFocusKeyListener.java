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

import com.dalvorio.rebuilt.PlayerActivity;

/** Shared D-pad traversal using explicit focus ids only in the track dialog. */
public final class DpadFocusKeyListener implements View.OnKeyListener {
    private final LinearLayout container;

    public DpadFocusKeyListener(LinearLayout container) {
        this.container = container;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        int requestCode = PlayerActivity.DEFAULT_REQUEST_CODE;
        boolean handled = false;
        // 0 is ACTION_DOWN; key-up events are never consumed.
        if (keyEvent.getAction() == 0) {
            int targetId = -1;
            // 19 to 22 are DPAD_UP, DOWN, LEFT and RIGHT; any other key keeps -1 and is not
            // handled.
            switch (keyCode) {
                case 19:
                    targetId = view.getNextFocusUpId();
                    break;
                case 20:
                    targetId = view.getNextFocusDownId();
                    break;
                case 21:
                    targetId = view.getNextFocusLeftId();
                    break;
                case 22:
                    targetId = view.getNextFocusRightId();
                    break;
            }

            // -1 is View.NO_ID, meaning no explicit target was set. A target outside the
            // container, or one that refuses focus, also leaves the event unhandled.
            View next = targetId == -1 ? null : this.container.findViewById(targetId);
            if (next != null && next.requestFocus()) {
                handled = true;
            }
        }
        return handled;
    }
}
