/*
 * Kind 20: the player controller's visibility drives the source bar, which overlays the video only
 * while the controls show.
 */
package app.ui2;

import androidx.media3.ui.PlayerView;

import com.dalvorio.rebuilt.PlayerActivity;

public final class SourceBarVisibilityListener implements PlayerView.ControllerVisibilityListener {
    public final int kind;
    public final PlayerActivity activity;

    public SourceBarVisibilityListener(int kind, PlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        activity.updateSourceBarVisibility(visibility);
    }
}
