/*
 * Reacts to player callbacks for one playback attempt, and does nothing when its session no longer
 * equals the activity's generation. That check stops a listener left from an earlier attempt from
 * touching the activity. State changes arm or cancel a delayed hide runnable on the activity's
 * main handler and hide the spinner. Errors either switch once to the HLS media source or log a
 * named error code and report failure. startedAt is subtracted from SystemClock.elapsedRealtime,
 * so it must come from that same clock.
 */
package app.ui2;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.dalvorio.rebuilt.PlayerActivity;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

// Player listener bound to one playback attempt; events from an older attempt
// are ignored. Handles buffering timeouts, a single retry with the fallback
// media item on parsing failures, failure reporting and timing logs.
public final class PlaybackListener implements Player.Listener {
    /**
     * The activity whose runnables, handler, player and spinner every callback reads and changes.
     */
    public final PlayerActivity activity;
    /**
     * Attempt number this listener belongs to; the acting callbacks compare it with
     * activity.generation and return early on a mismatch.
     */
    public final int session;
    /**
     * Start time on the elapsedRealtime clock; for example, a start of 5000 with ready reached at
     * 6250 logs "Ready after 1250 ms".
     */
    public final long startedAt;
    public PlaybackListener(PlayerActivity activity, int session, long startedAt) {
        this.activity = activity; this.session = session; this.startedAt = startedAt;
    }
@Override public void onPlaybackStateChanged(int playbackState) {
            if (session != activity.generation) return;
            if (playbackState == Player.STATE_BUFFERING) {
                // Clearing before reassigning keeps at most one hide runnable pending, so repeated
                // buffering reports restart the countdown instead of stacking.
                activity.cancelStallCheck();
                // Stored on the activity so that cancelStallCheck can cancel it later; it is
                // built with this session and the activity.
                activity.stallCheck = new StallWatchdog(session, 2, activity);
                // Runs after 20_000 ms only if no later state change or error for this attempt
                // clears it first.
                activity.handler.postDelayed(activity.stallCheck, 20_000);
            } else activity.cancelStallCheck();
            // The spinner is hidden for every state of the current attempt, including buffering.
            activity.loadingSpinner.setVisibility(View.GONE);
            if (playbackState == Player.STATE_READY)
                Log.i("DalvorioPlayer", "Ready after " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
        }
/**
 * Errors from an older attempt are dropped; for the current attempt, both pending runnables are
 * cancelled and the spinner hidden before choosing between retry and failure.
 */
@Override public void onPlayerError(PlaybackException error) {
            if (session != activity.generation) return;
            activity.cancelLoadTimeout();
            activity.cancelStallCheck();
            activity.loadingSpinner.setVisibility(View.GONE);
            // Parsing failures retry once with the fallback media item.
            boolean retryWithHls =
                    (activity.hlsMediaItem != null && !activity.hlsMediaItemUsed) &&
                    (error.errorCode == PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED
                     || error.errorCode == PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED
                     || error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED
                     || error.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED);
            // Retry needs an HLS source that has not been tried yet. Because hlsMediaItemUsed
            // becomes true here, a first 3002 switches source, while a second 3002 falls through,
            // is logged as ERROR_CODE_PARSING_MANIFEST_MALFORMED and is reported as a failure.
            if (retryWithHls) {
                activity.hlsMediaItemUsed = true;
                activity.player.setMediaItem(activity.hlsMediaItem);
                activity.player.prepare();
                activity.player.setPlayWhenReady(true);
                // Returning skips the log and reportFailure, so the same session keeps playing on
                // the new source.
                return;
            }
            // The name is used only for the log message and never changes control flow.
            String errorName;
            switch (error.errorCode) {
                case 1000: errorName = "ERROR_CODE_UNSPECIFIED"; break;
                case 1001: errorName = "ERROR_CODE_REMOTE_ERROR"; break;
                case 1002: errorName = "ERROR_CODE_BEHIND_LIVE_WINDOW"; break;
                case 1003: errorName = "ERROR_CODE_TIMEOUT"; break;
                case 1004: errorName = "ERROR_CODE_FAILED_RUNTIME_CHECK"; break;
                case 2000: errorName = "ERROR_CODE_IO_UNSPECIFIED"; break;
                case 2001: errorName = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED"; break;
                case 2002: errorName = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT"; break;
                case 2003: errorName = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE"; break;
                case 2004: errorName = "ERROR_CODE_IO_BAD_HTTP_STATUS"; break;
                case 2005: errorName = "ERROR_CODE_IO_FILE_NOT_FOUND"; break;
                case 2006: errorName = "ERROR_CODE_IO_NO_PERMISSION"; break;
                case 2007: errorName = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED"; break;
                case 2008: errorName = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE"; break;
                case 3001: errorName = "ERROR_CODE_PARSING_CONTAINER_MALFORMED"; break;
                case 3002: errorName = "ERROR_CODE_PARSING_MANIFEST_MALFORMED"; break;
                case 3003: errorName = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED"; break;
                case 3004: errorName = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED"; break;
                case 4001: errorName = "ERROR_CODE_DECODER_INIT_FAILED"; break;
                case 4002: errorName = "ERROR_CODE_DECODER_QUERY_FAILED"; break;
                case 4003: errorName = "ERROR_CODE_DECODING_FAILED"; break;
                case 4004: errorName = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES"; break;
                case 4005: errorName = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED"; break;
                case 4006: errorName = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED"; break;
                case 5001: errorName = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED"; break;
                case 5002: errorName = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED"; break;
                case 5003: errorName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED"; break;
                case 5004: errorName = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED"; break;
                case 6000: errorName = "ERROR_CODE_DRM_UNSPECIFIED"; break;
                case 6001: errorName = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED"; break;
                case 6002: errorName = "ERROR_CODE_DRM_PROVISIONING_FAILED"; break;
                case 6003: errorName = "ERROR_CODE_DRM_CONTENT_ERROR"; break;
                case 6004: errorName = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED"; break;
                case 6005: errorName = "ERROR_CODE_DRM_DISALLOWED_OPERATION"; break;
                case 6006: errorName = "ERROR_CODE_DRM_SYSTEM_ERROR"; break;
                case 6007: errorName = "ERROR_CODE_DRM_DEVICE_REVOKED"; break;
                case 6008: errorName = "ERROR_CODE_DRM_LICENSE_EXPIRED"; break;
                case 7001: errorName = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED"; break;
                case 7000: errorName = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED"; break;
                case -100: errorName = "ERROR_CODE_DISCONNECTED"; break;
                case -6: errorName = "ERROR_CODE_NOT_SUPPORTED"; break;
                case -3: errorName = "ERROR_CODE_BAD_VALUE"; break;
                case -4: errorName = "ERROR_CODE_PERMISSION_DENIED"; break;
                case -2: errorName = "ERROR_CODE_INVALID_STATE"; break;
                case -103: errorName = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED"; break;
                case -104: errorName = "ERROR_CODE_CONCURRENT_STREAM_LIMIT"; break;
                case -105: errorName = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED"; break;
                case -106: errorName = "ERROR_CODE_NOT_AVAILABLE_IN_REGION"; break;
                case -110: errorName = "ERROR_CODE_CONTENT_ALREADY_PLAYING"; break;
                case -109: errorName = "ERROR_CODE_END_OF_PLAYLIST"; break;
                case -107: errorName = "ERROR_CODE_SKIP_LIMIT_REACHED"; break;
                case -102: errorName = "ERROR_CODE_AUTHENTICATION_EXPIRED"; break;
                case -108: errorName = "ERROR_CODE_SETUP_REQUIRED"; break;
                // Unlisted codes are labelled by range: 1000001 gives "custom error code", and
                // 3005 or -1 gives "invalid error code".
                default: errorName = (error.errorCode >= 1000000)
                                             ? "custom error code" : "invalid error code"; break;
            }
            // Passing the error as the throwable puts its stack trace in the log.
            Log.w("DalvorioPlayer", "Playback failed: " + errorName, error);
            // Reached for every error of the current attempt that is not retried, including a
            // parsing error that arrives after the single retry.
            activity.reportFailure(session);
        }
/**
 * For the current attempt only, cancels the fallback runnable and logs elapsed time since
 * startedAt.
 */
@Override public void onRenderedFirstFrame() {
            if (session == activity.generation) activity.cancelLoadTimeout();
            if (session == activity.generation)
                Log.i("DalvorioPlayer", "First frame after " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
        }
}
