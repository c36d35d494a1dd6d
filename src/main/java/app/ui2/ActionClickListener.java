/*
 * Runs one of two click actions, chosen by mode, and casts the four stored objects to the types
 * each branch needs. Modes 0 and 1 both close a popup menu and an options dialog for a playlist
 * JSONObject. Mode 0 then opens the playlist editor, and mode 1 builds a delete confirmation
 * dialog. Any other mode does nothing.
 */
package app.ui2;

import com.dalvorio.rebuilt.MainActivity;

import app.dialog.UiTask;

public final class ActionClickListener implements android.view.View.OnClickListener
{
    /**
     * Picks the branch in onClick. The runtime types that owner, anchor, dialog and data must have
     * depend on this value, so a mismatched combination fails with a ClassCastException only when
     * the click happens.
     */
    public final int mode;
    public final Object owner;
    public final Object anchor;
    public final Object dialog;
    public final Object data;

    public ActionClickListener(Object owner, Object anchor, Object dialog, Object data, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.anchor = anchor;
        this.dialog = dialog;
        this.data = data;
    }

    @Override
    public final void onClick(android.view.View unusedView)
    {
        switch (this.mode)
        {
            case 0:
            {
                MainActivity activity = (MainActivity) owner;
                UpdateDialog optionsDialog = (UpdateDialog) dialog;
                android.widget.PopupWindow menu = (android.widget.PopupWindow) anchor;
                org.json.JSONObject playlist = (org.json.JSONObject) data;

                // The menu and the options dialog are both closed before the editor opens, so
                // neither is left behind it.
                menu.dismiss();
                optionsDialog.dismiss();
                activity.showPlaylistEditor(playlist);
                return;
            }

            case 1:
            {
                MainActivity activity = (MainActivity) owner;
                UpdateDialog optionsDialog = (UpdateDialog) dialog;
                android.widget.PopupWindow menu = (android.widget.PopupWindow) anchor;
                org.json.JSONObject playlist = (org.json.JSONObject) data;

                menu.dismiss();
                optionsDialog.dismiss();

                // Cancel runs DialogActionTask mode 3 and Delete runs UiTask mode 9 with the
                // playlist. Both buttons are attached before show().
                UpdateDialog confirmDialog = new UpdateDialog(activity, "Delete playlist?", "Playlists");
                android.widget.LinearLayout content = confirmDialog.listLayout;
                // A playlist without a "name" key is shown as "Playlist".
                String playlistName = playlist.optString("name", "Playlist");
                content.addView(activity.makeText(15, 0xffa5b2c8, playlistName));

                confirmDialog.addDualButtons(
                    "Cancel",
                    new DialogActionTask(activity, confirmDialog, 3),
                    "Delete",
                    new UiTask(activity, playlist, confirmDialog, 9)
                );
                confirmDialog.show();
                return;
            }
        }
    }
}
