/*
 * Runs one of three click actions, chosen by mode, and casts the four stored objects to different
 * types in each branch. Modes 0 and 1 both close a popup menu and an options dialog for a playlist
 * JSONObject. Mode 0 then opens the playlist editor, and mode 1 builds a delete confirmation
 * dialog. Any other mode checks a host object, builds a new configuration from its current one
 * with an extra keyed entry, hands that back to the host and dismisses a view.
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
        Object dialog = this.dialog;
        Object data = this.data;
        Object anchor = this.anchor;
        Object owner = this.owner;

        switch (this.mode)
        {
            case 0:
            {
                BitmapMemoryCache cache = MainActivity.eventBitmapCache;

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
                BitmapMemoryCache cache = MainActivity.eventBitmapCache;

                MainActivity activity = (MainActivity) owner;
                UpdateDialog optionsDialog = (UpdateDialog) dialog;
                android.widget.PopupWindow menu = (android.widget.PopupWindow) anchor;
                org.json.JSONObject playlist = (org.json.JSONObject) data;

                menu.dismiss();
                optionsDialog.dismiss();

                // Cancel runs DialogActionTask mode 3 and Delete runs UiTask mode 9 with the
                // playlist. Both buttons are attached before show().
                UpdateDialog confirmDialog = new UpdateDialog(activity, "Delete playlist?", "Playlists");
                android.widget.LinearLayout content = (android.widget.LinearLayout) confirmDialog.listLayout;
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

            default:
            {
                I0.h_2 view = (I0.h_2) owner;
                y.N_2 context = (y.N_2) anchor;
                I0.q_2 entry = (I0.q_2) data;

                view.getClass();
                f0.d_2 host = (f0.d_2) context;

                // When c(29) is false the click does nothing, and nothing is dismissed either.
                if (!host.c(29)) return;

                F.I_2 player = (F.I_2) host;
                U.j_2 config = player.C();
                config.getClass();
                // The builder starts from a copy of the host's current C() value. The extra entry
                // and the d call go into a new U.j_2, and O receives that object.
                U.i_2 builder = new U.i_2(config);

                y.U_2 trackKey = (y.U_2) dialog;
                T0.Y_2 factories = T0.G_2.o(entry.b);
                y.V_2 binding = new y.V_2(trackKey, factories);

                // The map entry is keyed by the binding's own key, which comes from the dialog
                // object.
                y.U_2 key = binding.a;

                builder.a(key.c);
                builder.r.put(key, binding);
                builder.d(entry.a.b.c, false);
                player.O(new U.j_2(builder));

                String label = entry.c;
                // Only view.e == 0 writes the entry's label into slot 1 of view.f.f.d. Any other
                // value skips the write, and the view is still dismissed below.
                switch (view.e)
                {
                    case 0:
                    {
                        view.f.f.d[1] = label;
                        break;
                    }

                    default:
                    {
                        break;
                    }
                }

                view.d.k.dismiss();
                return;
            }
        }
    }
}
