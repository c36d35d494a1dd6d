/*
 * Fills the activity's content layout with channel cards in rows of perRow, placing a few rows per
 * animation frame rather than the whole list at once. Each run resumes from startIndex, keeps
 * addedCount and currentRow between frames, and reposts itself until every entry has been checked.
 * A run stops at once if the activity's sportsGeneration no longer equals the generation captured
 * at construction. When the list ends with nothing added, the empty state is shown, and a pending
 * scroll restore is scheduled at the end.
 */
package app.ui2;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvorio.rebuilt.MainActivity;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelRowLoader implements Runnable {
    public final MainActivity activity;
    public final int generation;
    public final int perRow;
    public final JSONArray channels;
    public final String filter;
    public final boolean highlighted;
    /**
     * startIndex, addedCount and currentRow carry progress from one frame's run to the next;
     * addedCount counts only cards actually placed, so it alone decides where rows break.
     */
    public int startIndex;
    public int addedCount;
    public LinearLayout currentRow;

    public ChannelRowLoader(MainActivity activity, int generation, int perRow, JSONArray channels,
                            String filter, boolean highlighted) {
        this.activity = activity;
        this.generation = generation;
        this.perRow = perRow;
        this.channels = channels;
        this.filter = filter;
        this.highlighted = highlighted;
    }

    @Override
    public void run() {
        // A newer list build replaced this one, or the activity is going away
        if (generation != activity.sportsGeneration
                || activity.isFinishing()
                || activity.isDestroyed()) {
            return;
        }
        // Adds at most three rows per frame
        int end = Math.min(startIndex + (perRow * 3), channels.length());
        while (startIndex < end) {
            try {
                int index = startIndex++;
                JSONObject raw = channels.getJSONObject(index);
                JSONObject entry = MainActivity.parseEntry(raw, "channel");
                if (!activity.isVisibleChannel(entry)) continue;
                // An empty filter accepts every visible entry; otherwise the filter is searched
                // for in the lowercased JSON text of the whole entry, so a match in any field
                // counts.
                if (filter.isEmpty() || entry.toString().toLowerCase(Locale.ROOT).contains(filter)) {
                    if (addedCount % perRow == 0) {
                        currentRow = new LinearLayout(activity);
                        currentRow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                        activity.contentLayout.addView(currentRow, new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                    // Replace a filler view added at the end of the previous batch
                    if (currentRow.getChildCount() == perRow) {
                        currentRow.removeViewAt(addedCount % perRow);
                    }
                    currentRow.addView(activity.buildChannelCard(entry, true, false, highlighted),
                            addedCount % perRow,
                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                    addedCount++;
                }
            } catch (JSONException ignored) {
            }
        }
        // Pads the open row with weighted fillers so its cards keep the same width as full rows;
        // skipped when nothing was added, since currentRow may still be null.
        if (addedCount > 0) {
            while (currentRow.getChildCount() < perRow) {
                View filler = new View(activity);
                currentRow.addView(filler, new LinearLayout.LayoutParams(0, 1, 1.0f));
            }
        }
        if (startIndex < channels.length()) {
            activity.contentLayout.postOnAnimation(this);
            return;
        }
        // Reached only after the last entry is checked, so the empty state appears only when no
        // entry in the whole list passed the filters.
        if (addedCount == 0) {
            activity.showEmptyState(activity.refreshCategories || activity.refreshInProgress, activity.loadErrored);
        }
        if (activity.scrollRestorePending) activity.restoreScrollLater(activity.viewGeneration);
    }
}
