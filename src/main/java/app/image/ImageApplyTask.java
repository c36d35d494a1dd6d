/*
 * Main-thread work that follows a background load, chosen by mode. Mode 3 sets a downloaded bitmap
 * and then runs onLoaded. Mode 2 fills an open list's panel with its channels for the chosen group,
 * as a grid or as a list. Mode 1 keeps a prefetched stream list for its path, so opening that event
 * needs no second fetch; a failed prefetch is forgotten so that a later scroll tries again.
 */
package app.image;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.graphics.Bitmap;

import app.ui2.ChannelGridFiller;
import app.ui2.StreamUtils;

import com.dalvorio.rebuilt.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ImageApplyTask implements Runnable {
    public final MainActivity activity;
    public final Object data;
    public final Object extra;
    public final Object target;
    public final int mode;

    public ImageApplyTask(MainActivity activity, Object data, Object extra, Object target, int mode) {
        this.activity = activity;
        this.data = data;
        this.extra = extra;
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        switch (mode) {
            case 3 -> {
                ((ImageView) data).setImageBitmap((Bitmap) extra);
                if (target != null) ((Runnable) target).run();
            }
            case 2 -> {
                LinearLayout panel = (LinearLayout) target;
                panel.removeAllViews();
                // autoOpened is the list view: one plain row per channel; the grid shows logos.
                int perRow = activity.autoOpened ? 1 : activity.getResources().getConfiguration().screenWidthDp >= 600 ? 5 : 3;
                new ChannelGridFiller(activity, ++activity.listCounter, panel, true, perRow, (JSONArray) extra,
                        activity.lastTitle, (JSONObject) data, !activity.autoOpened).run();
            }
            default -> {
                if (extra == null) activity.prefetchedLinks.remove((String) data);
                else activity.prefetchedLinks.put((String) data, StreamUtils.filterValidLinks((JSONArray) extra));
            }
        }
    }
}
