/*
 * Delayed check tied to one play attempt. It stops without action if the activity has moved to
 * another attempt, if there is no player or it does not want to play, or if video is disabled. When
 * it is playing with an audio group, it reports only if some track group is video. In every other
 * case it logs a warning and calls reportFailure with its attempt number.
 */
package app.ui2;

import android.util.Log;

import androidx.media3.common.C;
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
    private final PlayerActivity activity;
    private final int attempt;
    private final long timeoutMs;

    public VideoFrameWatchdog(PlayerActivity activity, int attempt, long timeoutMs) {
        this.activity = activity;
        this.attempt = attempt;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public final void run() {
        // Comparing with generation makes a check left over from an older attempt do nothing
        // after a retry has started.
        if (this.attempt != activity.generation) return;

        ExoPlayer exoPlayer = activity.player;
        if (exoPlayer == null || !exoPlayer.getPlayWhenReady()) return;

        Tracks trackInfo = exoPlayer.getCurrentTracks();
        if (exoPlayer.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_VIDEO)) return;
        if (exoPlayer.isPlaying() && trackInfo.containsType(C.TRACK_TYPE_AUDIO)) {
            boolean hasVideoGroup = false;
            for (int index = 0; index < trackInfo.getGroups().size(); index++) {
                if (trackInfo.getGroups().get(index).getType() == C.TRACK_TYPE_VIDEO) {
                    hasVideoGroup = true;
                    break;
                }
            }
            if (!hasVideoGroup) return; // Audio-only stream.
        }

        // timeoutMs appears only in this log text; the delay is set by whatever posts this
        // runnable.
        Log.w("DalvorioPlayer", "No video frame within " + this.timeoutMs + " ms; trying next source");
        activity.reportFailure(this.attempt);
    }
}
