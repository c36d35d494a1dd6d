/*
 * Checks playback status every 2 seconds for one play attempt and reports a failure once 20
 * seconds have passed. Each run reschedules itself on the activity's main handler first, then asks
 * the page for its status, and PlaybackStateReceiver gets the answer.
 */
package app.ui2;

import android.webkit.WebView;

import com.dalvorio.rebuilt.PlayerActivity;

public final class PlaybackStatusPoller implements Runnable
{
    public final PlayerActivity activity;
    public final WebView webView;
    public final int requestId;
    /**
     * Uses elapsedRealtime, so wall-clock changes do not move it. It is compared against the 20000
     * ms limit on every run.
     */
    public long startTime;
    public String lastStatus;

    public PlaybackStatusPoller(PlayerActivity activity, WebView webView, int requestId)
    {
        this.activity = activity;
        this.webView = webView;
        this.requestId = requestId;
        this.startTime = android.os.SystemClock.elapsedRealtime();
    }

    @Override
    public final void run()
    {
        // The chain ends quietly once the activity holds a different poller, is not started, uses
        // another web view or has moved on to a new play attempt. A stale poller never reschedules
        // itself.
        if (activity.webLoadCheck != this || !activity.started || this.webView != activity.webView
            || this.requestId != activity.generation) return;

        if (android.os.SystemClock.elapsedRealtime() - this.startTime >= 20000L)
        {
            activity.reportFailure(this.requestId);
            return;
        }

        // The next poll is scheduled before the script runs, so polling goes on even if the page
        // never answers.
        activity.handler.postDelayed(this, 2000L);
        this.webView.evaluateJavascript(
            "window.dalvorioPlaybackStatus && window.dalvorioPlaybackStatus()",
            new PlaybackStateReceiver(this)
        );
    }
}
