/*
 * Handles clicks by action code: 0 dismisses an UpdateDialog and opens the URL in secondary, 1
 * applies a sport filter and rebuilds the content, 2 toggles autoOpened, and any other code passes
 * an Intent and a Dialog to openSponsorIntent. primary and secondary change meaning with the
 * action and are cast on each click.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.image.ImageApplyTask;

import com.dalvorio.rebuilt.MainActivity;

public final class ClickActionListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final Object primary;
    public final Object secondary;

    public ClickActionListener(MainActivity activity, Object primary, Object secondary, int action) {
        this.action = action;
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Shortcut for action 1: the dialog goes in primary and the filter string in secondary.
     */
    public ClickActionListener(MainActivity activity, String url, Dialog dialog) {
        this.action = 1;
        this.activity = activity;
        this.secondary = url;
        this.primary = dialog;
    }

    @Override public void onClick(View view) {
        if (action == 0) {
            ((UpdateDialog) primary).dismiss();
            activity.openUrl((String) secondary);
        } else if (action == 1) {
            activity.sportFilter = (String) secondary;
            ((Dialog) primary).dismiss();
            activity.rebuildContent();
        } else if (action == 2) {
            // Flips autoOpened and updates the chip icon and description to match. It then reruns
            // the ImageApplyTask held in secondary.
            activity.autoOpened = !activity.autoOpened;
            String icon = activity.autoOpened ? "▦" : "☷";
            ((TextView) primary).setText(icon);
            ((TextView) primary).setContentDescription(activity.autoOpened ? "Switch to grid view" : "Switch to list view");
            ((ImageApplyTask) secondary).run();
        } else {
            activity.openSponsorIntent((Intent) primary, (Dialog) secondary);
        }
    }

}
