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
        Activity context = this.activity;

        switch (this.mode)
        {
            case 0:
            {
                BitmapMemoryCache cache = MainActivity.eventBitmapCache;

                MainActivity activity = (MainActivity) context;
                // No dialog is reopened once the activity is finishing or destroyed.
                if (activity.isFinishing() || activity.isDestroyed()) break;
                activity.showPlaylistsDialog();
                break;
            }

            default:
            {
                int requestCode = PlayerActivity.DEFAULT_REQUEST_CODE;

                PlayerActivity activity = (PlayerActivity) context;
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
