/*
 * Applies or fetches the per-source entries behind the match-score cards of a MainActivity,
 * choosing the job by mode. Mode 0 takes an already loaded list, stores it in the activity's
 * sourceMap under its url, rebuilds the flat scoreList from all sources and rebinds the cards of
 * that source. Any other mode fetches JSON for the url and posts an ImageApplyTask with mode 1 to
 * the activity's uiHandler, carrying the result and the same items.
 */
package app.ui2;

import com.dalvorio.rebuilt.MainActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

import app.image.ImageApplyTask;

public final class StreamLoader implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String url;
    /**
     * In mode 0, the loaded entries, or null when nothing was loaded; in other modes they are
     * passed unchanged to the ImageApplyTask.
     */
    public final ArrayList items;

    public StreamLoader(MainActivity activity, String url, ArrayList items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
        this.items = items;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Merge the loaded entries and rebind every card that belongs to this source
                // The url leaves fetchingSports before any other check, so it is unmarked even if the
                // activity is closing or the load produced null.
                activity.fetchingSports.remove(this.url);
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    ArrayList loaded = this.items;
                    if (loaded != null) {
                        activity.sourceMap.put(this.url, loaded);
                        ArrayList merged = new ArrayList();
                        // Concatenates every source's list in the map's iteration order; with two
                        // sources of 3 and 2 entries, scoreList gets 5.
                        for (List list : (Collection<List>) activity.sourceMap.values()) {
                            merged.addAll(list);
                        }
                        activity.scoreList = merged;
                        // Only holders whose source equals this url are rebound, each scored by
                        // resolveScore against the whole merged list.
                        for (PendingRequest pendingRequest : (ArrayList<PendingRequest>) activity.scoreRequests) {
                            if (this.url.equals(pendingRequest.sport)) {
                                MainActivity.bindMatchScore(pendingRequest, MainActivity.resolveScore(pendingRequest.item, pendingRequest.sport, activity.scoreList));
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                // Fetch in the background and hand the result, or null on failure, to the UI thread
                JSONArray result = null;
                try {
                    // Any exception leaves result null; the post below still runs, so a result,
                    // possibly null, is always handed over.
                    result = MainActivity.fetchEncryptedJson(4000, 5000, url);
                } catch (Exception ignored) {
                }
                activity.uiHandler.post(new ImageApplyTask(activity, this.url, result, this.items, 1));
                return;
            }
        }
    }
}
