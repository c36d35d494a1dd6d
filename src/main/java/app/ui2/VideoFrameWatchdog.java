/*
 * Delayed check tied to one play attempt. It stops without action if the activity has moved to
 * another attempt, if there is no player or it does not want to play, or if video is disabled. When
 * it is playing with an audio group, it reports only if some track group is video. In every other
 * case it logs a warning and calls reportFailure with its attempt number.
 */
package app.ui2;

import android.util.Log;

import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;

import com.dalvorio.rebuilt.PlayerActivity;

/**
 * Posted once per play attempt: if that attempt is still the current one and
 * the player has no video track after the timeout, the source is reported as
 * failed so the next one is tried. Audio-only streams without any video group
 * are left alone.
 */
public final class VideoFrameWatchdog implements Runnable {
    private final PlayerActivity player;
    private final int sourceIndex;
    private final long timeoutMs;

    public VideoFrameWatchdog(PlayerActivity player, int sourceIndex, long timeoutMs) {
        this.player = player;
        this.sourceIndex = sourceIndex;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public final void run() {
        PlayerActivity player = this.player;
        // Comparing with generation makes a check left over from an older attempt do nothing
        // after a retry has started.
        if (this.sourceIndex != player.generation) return;

        ExoPlayer playerImpl = player.player;
        if (playerImpl == null || !playerImpl.getPlayWhenReady()) return;

        Tracks trackInfo = player.player.getCurrentTracks();
        if (player.player.getTrackSelectionParameters().disabledTrackTypes.contains(2)) return;
        if (player.player.isPlaying() && trackInfo.containsType(1)) {
            boolean hasVideoGroup = false;
            for (int index = 0; index < trackInfo.getGroups().size(); index++) {
                if (trackInfo.getGroups().get(index).getType() == 2) {
                    hasVideoGroup = true;
                    break;
                }
            }
            if (!hasVideoGroup) return; // Audio-only stream.
        }

        // timeoutMs appears only in this log text; the delay is set by whatever posts this
        // runnable.
        Log.w("DalvorioPlayer", "No video frame within " + this.timeoutMs + " ms; trying next source");
        player.reportFailure(this.sourceIndex);
    }
}
