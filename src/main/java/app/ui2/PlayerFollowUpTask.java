/*
 * Player follow-ups chosen by kind. Kind 4 runs after an attempt failed: a cached kickoff clip is
 * retried from the bundled asset, otherwise the next source whose key has not failed is played,
 * and with none left the retry control is shown. Kind 3 polls a match's score feed off the main
 * thread and hands the events and the match's score to its card.
 */
package app.ui2;

import android.util.Log;


import com.dalvorio.rebuilt.MainActivity;
import com.dalvorio.rebuilt.PlayerActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class PlayerFollowUpTask implements Runnable {
    public final Object owner;
    public final Object first;
    public final Object second;
    public final int kind;

    public PlayerFollowUpTask(Object owner, Object first, Object second, int kind) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            MatchCardView2 holder = (MatchCardView2) owner;
            int generation = (Integer) second;
            if (generation != holder.counter) return;
            String sport = MainActivity.detectSport(holder.match);
            try {
                ArrayList entries = "cricket".equals(sport) ? ScoreFeeds.fetchCricketScores()
                        : ScoreFeeds.parseEspnEvents(ScoreFeeds.download((String) first), sport);
                holder.activity.runOnUiThread(new ScoreUpdateTask(holder, generation, sport, entries,
                        MainActivity.resolveScore(holder.match, sport, entries)));
            } catch (Exception e) {
                Log.w("DalvorioFeed", "Match feed unavailable", e);
            }
            return;
        }
        PlayerActivity activity = (PlayerActivity) owner;
        if ((Integer) first != activity.generation || activity.isFinishing() || activity.isDestroyed()) return;
        // The next failure of the attempt started here must be handled again.
        activity.failureHandled = false;
        if (activity.kickoffFromCache && StreamUtils.isKickoffPlaceholder(activity.source)) {
            activity.skipKickoffCache = true;
            activity.failedKeys.remove(second);
            activity.releasePlayer();
            activity.resumePlayback();
            return;
        }
        for (int i = 0; i < activity.sources.length(); i++) {
            JSONObject next = activity.sources.optJSONObject(i);
            if (next != null && !activity.failedKeys.contains(StreamUtils.serializeStream(next))) {
                activity.source = next;
                activity.statusView.setText(next.optString("name", "Live stream"));
                activity.populateSourceList(true);
                activity.releasePlayer();
                activity.resumePlayback();
                return;
            }
        }
        activity.releasePlayer();
        activity.retryShown = true;
        activity.showRetry();
    }
}
