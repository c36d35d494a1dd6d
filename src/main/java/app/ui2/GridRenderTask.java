/*
 * Builds the event list or grid into activity.contentLayout one batch at a time, and reposts
 * itself with postOnAnimation until every item is placed. Progress is kept in the mutable fields
 * (itemIndex, rowItemCount, currentRow, lastStatus, sponsorCardAdded), so the same instance must
 * be reposted rather than recreated. Each frame first checks that requestId still equals
 * activity.viewGeneration. If a rebuild has started in the meantime, the old task stops without
 * rescheduling. When the last item is placed it pads the final row, refreshes the focus chain and
 * triggers any pending scroll restore.
 */
package app.ui2;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvorio.rebuilt.MainActivity;

import java.util.ArrayList;
import java.util.IdentityHashMap;

import org.json.JSONObject;

public final class GridRenderTask implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final ArrayList<JSONObject> items;
    public final int columns;
    public final boolean reset;
    public final IdentityHashMap<JSONObject, Integer> statusMap;
    public final boolean addSponsorCards;
    /**
     * Status of the section being rendered in non-reset mode; -1 until the first item has been
     * compared.
     */
    public int lastStatus = -1;
    /**
     * itemIndex is the next item to render; rowItemCount is how many slots of currentRow are
     * filled, wrapping to 0 when the row is full.
     */
    public int itemIndex, rowItemCount;
    public boolean sponsorCardAdded;
    public LinearLayout currentRow;

    public GridRenderTask(MainActivity activity, int requestId, ArrayList<JSONObject> items, int columns,
            boolean reset, IdentityHashMap<JSONObject, Integer> statusMap, boolean addSponsorCards) {
        this.activity = activity;
        this.requestId = requestId;
        this.items = items;
        this.columns = columns;
        this.reset = reset;
        this.statusMap = statusMap;
        this.addSponsorCards = addSponsorCards;
    }

    @Override public void run() {
        if (requestId != activity.viewGeneration
                || activity.isFinishing() || activity.isDestroyed())
            return;
        // Render a limited batch per frame, but finish an open row before stopping
        int limit = Math.min(items.size(),
                itemIndex + Math.max(8, columns * 3));
        // With 4 columns up to 12 items go per frame, and with 1 column up to 8; the rowItemCount
        // > 0 term runs past that limit until the open row is full, e.g. with 3 columns and
        // rowItemCount 2 at the limit, one more item is placed, the count wraps to 0 and the loop
        // ends.
        while (itemIndex < items.size()
                && (itemIndex < limit || rowItemCount > 0)) {
            JSONObject item = items.get(itemIndex);
            // Every item needs an entry in statusMap, because the Integer is unboxed directly.
            int status = statusMap.get(item);
            // A pinned item with status 2 is grouped with status 1, so it never falls under the
            // FINISHED heading.
            if (item.optBoolean("pinned") && status == 2) status = 1;
            // Section breaks happen only in non-reset mode: the open row is padded with spacers so
            // the new section starts on a fresh row, and status 2 also gets a bold FINISHED label.
            if (!reset && status != lastStatus) {
                if (currentRow != null && rowItemCount > 0)
                    MainActivity.addSpacers(activity, currentRow, rowItemCount, columns);
                rowItemCount = 0;
                currentRow = null;
                if (status == 2) {
                    TextView finished = activity.makeText(10, 0xFF9DAEC7, "FINISHED");
                    finished.setTypeface(null, Typeface.BOLD);
                    finished.setLetterSpacing(0.1f);
                    finished.setPadding(activity.dp(2), activity.dp(8), 0,
                            activity.dp(9));
                    activity.contentLayout.addView(finished);
                }
                lastStatus = status;
            }
            // One column adds cards straight to contentLayout with no rows, so rowItemCount stays
            // 0 on this path.
            if (columns == 1) {
                activity.addEventCard(item, activity.contentLayout, columns, 0);
            } else {
                // A count of 0 means the previous row is full or none exists yet, so a new
                // horizontal row is opened.
                if (rowItemCount == 0) {
                    LinearLayout row = new LinearLayout(activity);
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    activity.contentLayout.addView(row, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    currentRow = row;
                    // At most one card is inserted this way per task
                    if (reset && addSponsorCards && itemIndex > 0 && !sponsorCardAdded) {
                        // In reset mode this fires at the start of the first row after item 0;
                        // with 3 columns, items 0-2 fill row one, then row two opens with this
                        // card in slot 0 and item 3 in slot 1.
                        MainActivity.addSponsorCard(activity, row, columns, rowItemCount++);
                        sponsorCardAdded = true;
                    }
                }
                activity.addEventCard(item, currentRow, columns, rowItemCount);
                // The modulo wraps the count: with 3 columns it goes 1, 2, 0, and 0 makes the next
                // item open a new row.
                rowItemCount = (rowItemCount + 1) % columns;
            }
            itemIndex++;
            // After the third item, insert a card
            if (itemIndex == 3 && !reset && addSponsorCards) {
                // Non-reset mode puts the card after three items: with 4 columns it takes slot 3
                // of the first row, and with 2 columns it shares row two with item 2.
                if (columns == 1) MainActivity.addSponsorCard(activity, activity.contentLayout, columns, 0);
                else {
                    if (rowItemCount == 0) {
                        LinearLayout row = new LinearLayout(activity);
                        row.setOrientation(LinearLayout.HORIZONTAL);
                        activity.contentLayout.addView(row, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        currentRow = row;
                    }
                    MainActivity.addSponsorCard(activity, currentRow, columns, rowItemCount);
                    rowItemCount = (rowItemCount + 1) % columns;
                }
            }
        }
        // Once a reset batch is in place, the view tagged pendingFixtureTag takes focus; the tag
        // is kept when not found so a later batch can retry.
        if (reset) {
            String targetTag = activity.pendingFixtureTag;
            if (targetTag != null) {
                View match = activity.contentLayout.findViewWithTag(targetTag);
                if (match != null) {
                    match.requestFocus();
                    activity.pendingFixtureTag = null;
                }
            }
        }
        // Items remain, so this same instance is reposted for the next frame with its counters
        // intact.
        if (itemIndex < items.size()) {
            activity.contentLayout.postOnAnimation(this);
            return;
        }
        // Fills the last partial row with spacers.
        if (currentRow != null && rowItemCount > 0)
            MainActivity.addSpacers(activity, currentRow, rowItemCount, columns);
        if (reset && itemIndex > 0) activity.updateFocusChain();
        // Cleared at the end in every case, so a tag that was never found is dropped.
        activity.pendingFixtureTag = null;
        if (activity.scrollRestorePending) activity.restoreScrollLater(requestId);
    }

}
