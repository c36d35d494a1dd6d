/*
 * Handles clicks on a playlist row in the UpdateDialog, with the behaviour chosen by action.
 * Action 0 closes the dialog and plays the playlist through MainActivity.playChannel. Any other
 * action opens a small popup under the clicked view with edit and delete entries, each wired to an
 * ActionClickListener that gets the popup, dialog and playlist.
 */
package app.ui2;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalvorio.rebuilt.MainActivity;

import org.json.JSONObject;

public final class PlaylistMenuListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final UpdateDialog dialog;
    public final JSONObject playlist;

    public PlaylistMenuListener(MainActivity activity, UpdateDialog dialog, JSONObject playlist, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
        this.playlist = playlist;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // Dismissed first, so playChannel runs with the dialog already closed.
                this.dialog.dismiss();
                this.activity.playChannel(this.playlist);
                return;
            }
            default: {
                // Show the edit/delete popup below the clicked view
                LinearLayout linearLayout = new LinearLayout(activity);
                // The two buttons are stacked vertically.
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(activity.dp(6.0f), activity.dp(6.0f), activity.dp(6.0f), activity.dp(6.0f));
                linearLayout.setBackground(activity.roundedBox(-15722972, -13354930, 12));
                // 172 dp wide, height -2 (WRAP_CONTENT), and focusable true, so the popup takes
                // focus while open.
                PopupWindow popupWindow = new PopupWindow(linearLayout, activity.dp(172.0f), -2, true);
                // The transparent background lets the rounded box from roundedBox show, and
                // setOutsideTouchable lets a touch outside dismiss the popup.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                popupWindow.setOutsideTouchable(true);
                popupWindow.setElevation((float) activity.dp(12.0f));
                View editButton = dialog.createLabelButton(-15393488, -1, "Edit playlist");
                // Action 0 marks the edit entry and action 1 the delete entry for
                // ActionClickListener.
                editButton.setOnClickListener(new ActionClickListener(activity, popupWindow, dialog, this.playlist, 0));
                linearLayout.addView(editButton, new LinearLayout.LayoutParams(-1, activity.dp(44.0f)));
                View deleteButton = dialog.createLabelButton(-14477273, -22586, "Delete playlist");
                deleteButton.setOnClickListener(new ActionClickListener(activity, popupWindow, dialog, this.playlist, 1));
                // The delete button uses createSpacedParams(44) rather than the plain params given
                // to the edit button.
                linearLayout.addView(deleteButton, dialog.createSpacedParams(44));
                // Anchored 4 dp below the view, with the popup's end edge aligned with the view's.
                popupWindow.showAsDropDown(view, 0, activity.dp(4.0f), Gravity.END);
                // When StreamUtils.isTelevision reports true, focus starts on the edit button.
                if (StreamUtils.isTelevision(activity)) {
                    editButton.requestFocus();
                    return;
                }
                return;
            }
        }
    }
}
