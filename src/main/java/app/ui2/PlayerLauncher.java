/*
 * Consumer that opens the player activity for a JSON item. It passes the whole object, serialized,
 * as the source extra and its name field as eventTitle. optString yields an empty title when name
 * is absent.
 */
package app.ui2;

import android.content.Intent;

import com.dalvorio.rebuilt.MainActivity;
import com.dalvorio.rebuilt.PlayerActivity;

import java.util.function.Consumer;

import org.json.JSONObject;

public final class PlayerLauncher implements Consumer<JSONObject> {
    public final MainActivity activity;
    public PlayerLauncher(MainActivity activity) { this.activity = activity; }
    @Override public void accept(JSONObject data) {
        Intent intent = new Intent(activity, PlayerActivity.class)
                .putExtra("source", data.toString())
                .putExtra("eventTitle", data.optString("name"));
        activity.startActivity(intent);
    }
}
