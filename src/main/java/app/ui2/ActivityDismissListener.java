/*
 * Restores the owning activity after a dialog closes, with the action chosen by mode. Mode 0
 * reopens the playlists dialog on a MainActivity. Any other mode treats the activity as a
 * PlayerActivity, shows its player controls and puts focus on the play/pause button.
 */
package app.ui2;

import android.app.Activity;

import com.dalvorio.rebuilt.MainActivity;
import com.dalvorio.rebuilt.PlayerActivity;
import com.dalvorio.rebuilt.R;

public final class ActivityDismissListener implements android.content.DialogInterface.OnDismissListener
{
    public final int mode;
    public final Activity activity;

    public ActivityDismissListener(Activity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(android.content.DialogInterface dialog)
    {
        switch (this.mode)
        {
            case 0:
            {
                MainActivity activity = (MainActivity) this.activity;
                // No dialog is reopened once the activity is finishing or destroyed.
                if (activity.isFinishing() || activity.isDestroyed()) break;
                activity.showPlaylistsDialog();
                break;
            }

            default:
            {
                PlayerActivity activity = (PlayerActivity) this.activity;
                // This path is also skipped in picture-in-picture, so closing a dialog
                // neither touches the player view nor moves focus then.
                if (activity.isFinishing() || activity.isDestroyed() || activity.inPictureInPicture) break;
                activity.playerView.showController();
                activity.playerView.findViewById(R.id.exo_play_pause).requestFocus();
                break;
            }
        }
    }
}
