/*
 * Click listener for one tab of the track-selection dialog. It passes the clicked tab and its
 * track list, the other pair, the scroll panel and the D-pad flag to PlayerActivity.showTab. In
 * D-pad mode it then reruns the shared FocusChainLinker, which must come after showTab because the
 * linker reads which list is visible. Kind 0, kind 1 and any other kind all take this same path.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.media3.ui.TrackSelectionView;

import com.dalvorio.rebuilt.PlayerActivity;

/**
 * Switches the track-selection dialog to the clicked tab. Both kinds do the
 * same; when autoRun is set the D-pad focus chain is linked again afterwards.
 */
public final class TrackOptionClickListener implements View.OnClickListener {
    private final int kind;
    private final PlayerActivity activity;
    /**
     * The clicked tab and its track view are the first pair; the listener for the other tab is
     * built with the pairs swapped.
     */
    private final TextView firstTab;
    private final TextView secondTab;
    private final TrackSelectionView firstTracks;
    private final TrackSelectionView secondTracks;
    private final MaxHeightScrollView dialogPanel;
    /**
     * autoRun is the dialog's isTelevision result, so touch mode never relinks focus.
     */
    private final boolean autoRun;
    private final FocusChainLinker onComplete;

    public TrackOptionClickListener(PlayerActivity activity, TextView firstTab, TextView secondTab,
                                    TrackSelectionView firstTracks, TrackSelectionView secondTracks,
                                    MaxHeightScrollView dialogPanel, boolean autoRun,
                                    FocusChainLinker onComplete, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.firstTab = firstTab;
        this.secondTab = secondTab;
        this.firstTracks = firstTracks;
        this.secondTracks = secondTracks;
        this.dialogPanel = dialogPanel;
        this.autoRun = autoRun;
        this.onComplete = onComplete;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                activity.showTab(this.firstTab, this.secondTab, this.firstTracks, this.secondTracks, this.dialogPanel, this.autoRun);
                if (this.autoRun) {
                    this.onComplete.run();
                }
                return;
            }
            case 1: {
                activity.showTab(this.firstTab, this.secondTab, this.firstTracks, this.secondTracks, this.dialogPanel, this.autoRun);
                if (this.autoRun) {
                    this.onComplete.run();
                }
                return;
            }
            default: {
                activity.showTab(this.firstTab, this.secondTab, this.firstTracks, this.secondTracks, this.dialogPanel, this.autoRun);
                if (this.autoRun) {
                    this.onComplete.run();
                }
                return;
            }
        }
    }
}
