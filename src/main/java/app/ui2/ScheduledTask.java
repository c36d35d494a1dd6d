/*
 * A Runnable that reposts itself on one of the activity's handlers, with mode choosing the job.
 * Mode 0 starts background fetches for a fixed list of sports, mode 1 refreshes visible match
 * cards every second, and any other value reloads startup data every 30 seconds. Each run reposts
 * this same instance, so the loop continues until its callbacks are removed from that handler.
 */
package app.ui2;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewParent;

import com.dalvorio.rebuilt.MainActivity;

import java.util.ArrayList;

public final class ScheduledTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public ScheduledTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Uses uptimeMillis because postAtTime measures against the uptime clock.
                activity.nextRefreshTime = SystemClock.uptimeMillis() + 10000;
                String[] sports = {"nba", "nhl", "nfl", "mlb", "cricket", "soccer"};
                for (int i = 0; i < sports.length; i++) {
                    String sport = sports[i];
                    // Set.add returns false for a sport already present, so each sport is fetched
                    // only while it is absent from fetchingSports.
                    if (activity.fetchingSports.add(sport)) {
                        activity.workerPool.execute(new DataFetchTask(activity, sport, 0));
                    }
                }
                activity.mainHandler.postAtTime(this, activity.nextRefreshTime);
                return;
            case 1:
                // The whole pass is skipped while recentlyTouched is true.
                if (!activity.recentlyTouched()) {
                    long now = System.currentTimeMillis();
                    for (ProgramTimeInfo card : (ArrayList<ProgramTimeInfo>) activity.cardTimings) {
                        ViewParent parent = card.footerView.getParent();
                        // Only cards whose parent view is at least partly on screen are updated.
                        // The shared visibleRect is reused for every check.
                        if (parent instanceof View && ((View) parent).getLocalVisibleRect(activity.visibleRect)) {
                            MainActivity.updateMatchCard(card, now);
                        }
                    }
                }
                activity.focusHandler.postDelayed(this, 1000);
                return;
            default:
                activity.loadStartupData();
                // Sports data is refreshed only when the Sports tab is current.
                if (activity.currentTab.equals("Sports")) {
                    activity.refreshSports(false);
                }
                activity.uiHandler.postDelayed(this, 30000);
                return;
        }
    }
}
