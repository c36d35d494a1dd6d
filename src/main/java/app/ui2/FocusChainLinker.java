/*
 * Wires D-pad navigation inside the track-selection dialog. It sets explicit next-focus ids and
 * one shared DpadFocusKeyListener on the tabs, on the focusable items of whichever track list is
 * visible, and on Cancel and Apply. It runs after the dialog is shown and again after each tab
 * switch, because the visible list decides which items are chained. The key listener resolves ids
 * only under the dialog layout, so every id linked here must belong to a view inside that layout.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.ui.TrackSelectionView;

import com.dalvorio.rebuilt.PlayerActivity;

/**
 * Builds the D-pad focus chain inside the track-selection dialog:
 * tab bar ↔ track items of the visible list ↔ cancel/apply row.
 * Key handling looks up its targets only inside the dialog layout.
 */
public final class FocusChainLinker implements Runnable {
    private final PlayerActivity activity;
    private final LinearLayout layout;
    private final TextView videoTab;
    private final TextView audioTab;
    private final TrackSelectionView audioTracks;
    private final TrackSelectionView videoTracks;
    private final TextView cancelButton;
    private final TextView applyButton;

    public FocusChainLinker(PlayerActivity activity, LinearLayout layout, TextView videoTab,
                            TextView audioTab, TrackSelectionView audioTracks,
                            TrackSelectionView videoTracks, TextView cancelButton,
                            TextView applyButton) {
        this.activity = activity;
        this.layout = layout;
        this.videoTab = videoTab;
        this.audioTab = audioTab;
        this.audioTracks = audioTracks;
        this.videoTracks = videoTracks;
        this.cancelButton = cancelButton;
        this.applyButton = applyButton;
    }

    @Override
    public final void run() {
        // The audio list and tab are used while audio shows, otherwise the video ones.
        // TrackOptionClickListener calls showTab before running this, so the visibility
        // already reflects the new tab.
        ViewGroup group = this.audioTracks.getVisibility() == View.VISIBLE ? this.audioTracks : this.videoTracks;
        View anchor = this.audioTracks.getVisibility() == View.VISIBLE ? this.audioTab : this.videoTab;

        java.util.ArrayList<View> items = new java.util.ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only focusable, enabled and visible children join the chain, in child order.
            if (child.isFocusable() && child.isEnabled() && child.getVisibility() == View.VISIBLE) {
                items.add(child);
            }
        }

        DpadFocusKeyListener keyListener = new DpadFocusKeyListener(this.layout);
        java.util.Iterator<View> it = items.iterator();
        while (it.hasNext()) {
            it.next().setOnKeyListener(keyListener);
        }
        for (View v : new View[]{this.videoTab, this.audioTab, this.cancelButton, this.applyButton}) {
            v.setOnKeyListener(keyListener);
        }

        // Left and Right between the two tabs and between the two buttons link each pair to each
        // other.
        this.videoTab.setNextFocusRightId(PlayerActivity.generateViewIdIfNeeded(this.audioTab));
        this.audioTab.setNextFocusLeftId(PlayerActivity.generateViewIdIfNeeded(this.videoTab));
        this.cancelButton.setNextFocusRightId(PlayerActivity.generateViewIdIfNeeded(this.applyButton));
        this.applyButton.setNextFocusLeftId(PlayerActivity.generateViewIdIfNeeded(this.cancelButton));

        // With no usable items, Down from either tab goes straight to Apply. Up from both buttons
        // then returns to the visible tab, because previous is still the anchor.
        View first = items.isEmpty() ? this.applyButton : items.get(0);
        this.videoTab.setNextFocusDownId(PlayerActivity.generateViewIdIfNeeded(first));
        this.audioTab.setNextFocusDownId(PlayerActivity.generateViewIdIfNeeded(first));

        View previous = anchor;
        // Walks the items in order. Each item's Up is the one before it (the visible tab for the
        // first item), each earlier item's Down is the next one, and Right always goes to Apply.
        // For example, with items A and B: A up = tab, B up = A, A down = B, B down = Apply.
        for (View item : items) {
            item.setNextFocusUpId(PlayerActivity.generateViewIdIfNeeded(previous));
            if (previous != anchor) {
                previous.setNextFocusDownId(PlayerActivity.generateViewIdIfNeeded(item));
            }
            item.setNextFocusRightId(PlayerActivity.generateViewIdIfNeeded(this.applyButton));
            previous = item;
        }
        if (!items.isEmpty()) {
            previous.setNextFocusDownId(PlayerActivity.generateViewIdIfNeeded(this.applyButton));
        }

        // Both buttons go Up to the last chained item, or to the tab when the list is empty.
        this.cancelButton.setNextFocusUpId(PlayerActivity.generateViewIdIfNeeded(previous));
        this.applyButton.setNextFocusUpId(PlayerActivity.generateViewIdIfNeeded(previous));
    }
}
