/*
 * A click handler that dismisses the dialog first and then passes the stored index to the
 * callback, so the choice is reported after the dialog closes.
 */
package app.ui2;

import android.view.View;

public final class DismissAndPickListener implements View.OnClickListener {
    public final UpdateDialog dialog;
    public final RendererSelector callback;
    public final int index;
    public DismissAndPickListener(UpdateDialog dialog, RendererSelector callback, int index) {
        this.dialog = dialog;
        this.callback = callback;
        this.index = index;
    }
    public void onClick(View ignored) {
        dialog.dismiss();
        callback.accept(index);
    }
}
