/*
 * Dismisses its dialog on click. Every action value takes a branch that calls dismiss, so the
 * action code does not change what happens.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override public void onClick(View view) {
        if (action == 0) {
            dialog.dismiss();
        } else if (action == 1) {
            dialog.dismiss();
        } else if (action == 2) {
            dialog.dismiss();
        } else {
            dialog.dismiss();
        }
    }
}
