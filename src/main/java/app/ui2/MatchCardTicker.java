/*
 * Kind 7: the player's related match cards tick every second like the main screen's, so their
 * times and live states stay current; the loop ends when the activity stops.
 */
package app.ui2;


import com.dalvorio.rebuilt.MainActivity;
import com.dalvorio.rebuilt.PlayerActivity;

public final class MatchCardTicker implements Runnable {
    public final int kind;
    public final PlayerActivity activity;

    public MatchCardTicker(int kind, PlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.started) return;
        long now = System.currentTimeMillis();
        for (Object card : activity.matchCards) MainActivity.updateMatchCard(((MatchCardView) card).holder, now);
        activity.handler.postDelayed(this, 1000L);
    }
}
