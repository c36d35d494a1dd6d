/*
 * Saves the playlist editor: the name (or "Playlist") and the address go into playlistCategories,
 * replacing the playlist being edited in its place or added at the end, and the editor closes. An
 * empty address is refused on its field, since a playlist is opened from it.
 */
package app.dialog;

import android.widget.EditText;

import app.ui2.UpdateDialog;

import com.dalvorio.rebuilt.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlaylistSaveListener implements Runnable {
    public final MainActivity activity;
    public final UpdateDialog dialog;
    public final EditText nameField;
    public final EditText urlField;
    public final JSONObject editing;

    public PlaylistSaveListener(MainActivity activity, UpdateDialog dialog, EditText nameField, EditText urlField, JSONObject editing) {
        this.activity = activity;
        this.dialog = dialog;
        this.nameField = nameField;
        this.urlField = urlField;
        this.editing = editing;
    }

    @Override
    public void run() {
        String url = urlField.getText().toString().trim();
        if (url.isEmpty()) {
            urlField.setError("Enter the playlist address");
            urlField.requestFocus();
            return;
        }
        String name = nameField.getText().toString().trim();
        try {
            JSONObject saved = new JSONObject().put("name", name.isEmpty() ? "Playlist" : name).put("api", url);
            JSONArray playlists = activity.loadSavedPlaylists();
            JSONArray updated = new JSONArray();
            boolean replaced = false;
            for (int i = 0; i < playlists.length(); i++) {
                JSONObject playlist = playlists.optJSONObject(i);
                if (playlist == null) continue;
                boolean same = editing != null && editing.optString("api").equals(playlist.optString("api"));
                updated.put(same ? saved : playlist);
                replaced |= same;
            }
            if (!replaced) updated.put(saved);
            activity.getPreferences(0).edit().putString("playlistCategories", updated.toString()).apply();
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
        dialog.dismiss();
    }
}
