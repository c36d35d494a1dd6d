/*
 * On long press, shows the favourite popup with the item's current favourite state and a
 * MessageRunnable built with code 19 for the item. Returning true consumes the press, so no click
 * follows.
 */
package app.ui2;

import android.view.View;

import app.playback.MessageRunnable;

import com.dalvorio.rebuilt.MainActivity;

import org.json.JSONObject;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final JSONObject item;

    public ItemLongClickListener(MainActivity activity, JSONObject item) {
        this.activity = activity;
        this.item = item;
    }

    @Override public boolean onLongClick(View view) {
        activity.showFavoritePopup(view, activity.isFavorite(item),
                new MessageRunnable(19, activity, item));
        return true;
    }
}
