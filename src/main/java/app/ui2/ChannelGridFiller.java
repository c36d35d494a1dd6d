/*
 * Fills rowContainer with rows of channel cards, resuming across animation frames through
 * startIndex, addedCount and currentRow. Each run first checks that listCounter still matches the
 * captured generation and that the container is attached. Entries are parsed, filtered by
 * visibility and group, given a fallback logo, and placed perRow to a row. When no entries remain,
 * an empty message or last-row padding finishes the grid.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvorio.rebuilt.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelGridFiller implements Runnable {
    public final MainActivity activity;
    public final int generation;
    public final LinearLayout rowContainer;
    public final boolean paged;
    public final int perRow;
    public final JSONArray channels;
    public final String group;
    public final JSONObject defaultChannel;
    public final boolean showLogo;
    public int startIndex = 0;
    public int addedCount = 0;
    public LinearLayout currentRow;

    public ChannelGridFiller(MainActivity activity, int generation, LinearLayout rowContainer,
                             boolean paged, int perRow, JSONArray channels, String group,
                             JSONObject defaultChannel, boolean showLogo) {
        this.activity = activity;
        this.generation = generation;
        this.rowContainer = rowContainer;
        this.paged = paged;
        this.perRow = perRow;
        this.channels = channels;
        this.group = group;
        this.defaultChannel = defaultChannel;
        this.showLogo = showLogo;
    }

    @Override
    public void run() {
        JSONObject entry;
        // A newer list or a detached container stops the run without reposting, so the rest of the
        // list is never added.
        if (generation != activity.listCounter
                || !rowContainer.isAttachedToWindow()) {
            return;
        }
        // When paged, adds at most four rows per frame
        int limit = paged ? addedCount + perRow * 4 : Integer.MAX_VALUE;
        while (startIndex < channels.length()
                && addedCount < limit) {
            // Entries that aren't objects, or throw a JSONException below, are skipped; startIndex
            // has already moved past them.
            entry = channels.optJSONObject(startIndex++);
            if (entry == null) continue;
            try {
                entry = MainActivity.parseEntry(entry, "channel");
                // Entries default to visible; an empty group accepts every group, otherwise the
                // trimmed group must match exactly.
                if (!entry.optBoolean("visible", true)
                        || !group.isEmpty() && !group.equals(entry.optString("group").trim())) continue;
                // The logo falls back to image, then to defaultChannel's logo, and is written into
                // the parsed entry before the card is built.
                if (entry.optString("logo").trim().isEmpty()) {
                    String logo = entry.optString("image").trim();
                    if (logo.isEmpty()) {
                        logo = defaultChannel.optString("logo").trim();
                    }
                    entry.put("logo", logo);
                }
                if (addedCount % perRow == 0) {
                    currentRow = new LinearLayout(activity);
                    rowContainer.addView(currentRow, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                currentRow.addView(activity.buildChannelCard(entry, false, showLogo, false),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                ++addedCount;
            } catch (JSONException ignored) {}
        }
        // Reposts only while entries remain, which includes a paged run that stopped at its limit.
        if (startIndex < channels.length()) {
            rowContainer.postOnAnimation(this);
            return;
        }
        if (addedCount == 0) {
            rowContainer.addView(activity.makeText(16, -3355444, "No channels available right now."));
        }
        // Pad the last row so its cards keep the same width
        if (currentRow != null && addedCount % perRow != 0) {
            for (int j = addedCount % perRow; j < perRow; ++j) {
                View placeholder = new View(activity);
                currentRow.addView(placeholder, new LinearLayout.LayoutParams(0, 1, 1.0f));
            }
        }
    }
}
