/*
 * On long press, opens the favourite popup with the current favourite state read from the
 * activity's private preferences.
 */
package app.ui2;

import android.content.Context;
import android.view.View;

import com.dalvorio.rebuilt.MainActivity;

import org.json.JSONObject;

public final class FavoriteLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;public final String key;public final JSONObject item;
    public FavoriteLongClickListener(MainActivity activity, String key, JSONObject item) {this.activity = activity; this.key = key; this.item = item;}
    /**
     * Any stored value under the key counts as favourite; returning true consumes the long press
     * so that no click follows it.
     */
    @Override public boolean onLongClick(View v) {boolean favorite = activity.getPreferences(Context.MODE_PRIVATE).contains(key); activity.showFavoritePopup(v, favorite, new AppearanceFetcher(activity, favorite, key, item, 1)); return true;}
}
