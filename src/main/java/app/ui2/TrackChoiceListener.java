/*
 * Handles a tap in one of two pickers, chosen by mode, and the same fields hold different things
 * in each. In mode 0, payload is a title stored on MainActivity, trackList and selectedItem are a
 * row list and the tapped row, and target is a task run afterwards. In any other mode, payload is
 * the player the dialog was built for, the two view fields are TrackSelectionViews, and target is
 * the dialog to close.
 */
package app.ui2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.ui.TrackSelectionView;

import androidx.media3.exoplayer.ExoPlayer;

import app.image.ImageApplyTask;

import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionParameters;

import com.dalvorio.rebuilt.MainActivity;
import com.dalvorio.rebuilt.PlayerActivity;

public final class TrackChoiceListener implements View.OnClickListener {
    public final Activity activity;
    public final Object payload;
    public final LinearLayout trackList;
    public final ViewGroup selectedItem;
    public final Object target;
    public final int mode;

    public TrackChoiceListener(Activity activity, Object payload, LinearLayout trackList, ViewGroup selectedItem, Object target, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
        this.trackList = trackList;
        this.selectedItem = selectedItem;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                ((MainActivity) activity).lastTitle = (String) payload;
                // Every row is restyled, not only the tapped one, so the previous highlight is
                // cleared. Each row's child 1 is made INVISIBLE rather than GONE, so the row
                // keeps its size.
                for (int i = 0; i < trackList.getChildCount(); i++) {
                    FrameLayout frameLayout = (FrameLayout) trackList.getChildAt(i);
                    boolean selected = frameLayout == selectedItem;
                    ((TextView) frameLayout.getChildAt(0)).setTextColor(selected ? -42067 : -2038546);
                    frameLayout.getChildAt(1).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                }
                ((ImageApplyTask) target).run();
                return;
            default:
                ExoPlayer player = ((PlayerActivity) activity).player;
                ExoPlayer dialogPlayer = (ExoPlayer) payload;
                // Only apply the chosen tracks if the dialog's player is still the active one
                if (player == dialogPlayer) {
                    TrackSelectionParameters config = dialogPlayer.getTrackSelectionParameters();
                    TrackSelectionParameters.Builder builder = config.buildUpon();
                    PlayerActivity.applyTrackOverrides(builder, C.TRACK_TYPE_VIDEO, (TrackSelectionView) trackList);
                    PlayerActivity.applyTrackOverrides(builder, C.TRACK_TYPE_AUDIO, (TrackSelectionView) selectedItem);
                    dialogPlayer.setTrackSelectionParameters(builder.build());
                }
                ((Dialog) target).dismiss();
                return;
        }
    }
}
