/*
 * Kind 2, the stall watchdog: posted when an attempt starts buffering and cancelled when it leaves
 * that state, so running means 20 s of buffering; the attempt is then reported as failed.
 */
package app.ui2;

import android.util.Log;

import com.dalvorio.rebuilt.PlayerActivity;

public final class StallWatchdog implements Runnable {
    public final int attempt;
    public final int kind;
    public final PlayerActivity activity;

    public StallWatchdog(int attempt, int kind, PlayerActivity activity) {
        this.attempt = attempt;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.w("DalvorioPlayer", "Buffering for 20000 ms; trying next source");
        activity.reportFailure(attempt);
    }
}
