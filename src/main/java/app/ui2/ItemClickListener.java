/*
 * Routes a click on a list item: action 0 opens it as an event, passing whether "Sports" is the
 * current tab, and every other action plays it as a channel.
 */
package app.ui2;

import android.view.View;

import com.dalvorio.rebuilt.MainActivity;

import org.json.JSONObject;

public final class ItemClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;
    public final JSONObject item;

    public ItemClickListener(MainActivity activity, JSONObject item, int action) {
        this.action = action;
        this.activity = activity;
        this.item = item;
    }

    @Override public void onClick(View view) {
        if (action == 0) activity.openEvent(item,
                activity.currentTab.equals("Sports"));
        else if (action == 1) activity.playChannel(item);
        else activity.playChannel(item);
    }
}
