/*
 * Applies a finished score fetch to a card. After the token and activity checks, it hands the
 * title and entries to the card's callback. When a summary exists, it then writes it into the
 * score and status views.
 */
package app.ui2;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;

public final class ScoreUpdateTask implements Runnable {
    public final String title;
    public final MatchCardView2 holder;
    public final ArrayList entries;
    public final ScoreSummary score;
    public final int token;
    public ScoreUpdateTask(MatchCardView2 holder, int token, String title, ArrayList entries, ScoreSummary score) {
        this.holder = holder;
        this.token = token;
        this.title = title;
        this.entries = entries;
        this.score = score;
    }
    public void run() {
        if (token != holder.counter) return;
        final Activity activity = holder.activity;
        if (activity.isFinishing() || activity.isDestroyed()) return;
        // The callback runs even when score is null; in that case the score and status views are
        // left unchanged.
        holder.callback.accept(title, entries);
        if (score == null) return;
        final String description = score.describe();
        final RollingTextView scoreView = holder.scoreView;
        scoreView.setText(description);
        scoreView.setContentDescription("Score " + score.describe());
        final TextView statusText = holder.statusText;
        final String detail = score.detail;
        // The detail is appended after a middle dot only when it is non-empty.
        statusText.setText(score.status + (detail.isEmpty() ? "" : " · " + detail));
    }
}
