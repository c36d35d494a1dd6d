/*
 * ValueCallback for a state string from the page. It ignores results unless its poller is still
 * the activity's webLoadCheck. It resets the poller's startTime and lastStatus when the state is
 * paused or differs from the last one seen.
 */
package app.ui2;

import android.os.SystemClock;
import android.webkit.ValueCallback;

/**
 * Receives a playback state string for the current poller; a paused state or
 * a changed state restarts the poller's timer.
 */
public final class PlaybackStateReceiver implements ValueCallback {
    private final PlaybackStatusPoller owner;

    public PlaybackStateReceiver(PlaybackStatusPoller poller) {
        this.owner = poller;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String readyState = (String) obj;
        if (owner.activity.webLoadCheck != owner) return;

        // WebView script results arrive JSON-encoded, so a string keeps its quotes. The quoted
        // paused value resets the timer on every poll, while a Java null or the text null never
        // does.
        boolean stuckPaused = "\"paused\"".equals(readyState);
        if (stuckPaused || (readyState != null && !"null".equals(readyState)
                && !readyState.equals(owner.lastStatus))) {
            // startTime uses elapsedRealtime, which is unaffected by changes to the wall clock.
            owner.startTime = SystemClock.elapsedRealtime();
            owner.lastStatus = readyState;
        }
    }
}
