/*
 * In mode 0 this loads a card's match image. When loadImage reports failure, it posts mode 1 to
 * the UI thread to reveal the fallback view.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;

public final class LogoLoadTask implements Runnable {
    public final int mode;
    public final MatchCardView2 holder;
    public final int token;
    public LogoLoadTask(MatchCardView2 holder, int token, int mode) { this.mode = mode; this.holder = holder; this.token = token; }
    public void run() {
        switch (mode) {
            case 0: {
                final ImageView image = holder.imageView;
                final String imageUrl = holder.match.optString("matchImage").trim();
                // on failure, show the fallback view from the UI thread
                if (!holder.loadImage(image, imageUrl, 1024, 512, token))
                    holder.activity.runOnUiThread(new LogoLoadTask(holder, token, 1));
                return;
            }
            default:
                // A changed holder.counter means the card was rebound after the load started, so
                // the fallback stays hidden. The fallback is also skipped once the activity is
                // destroyed.
                if (token == holder.counter && !holder.activity.isDestroyed())
                    holder.infoPanel.setVisibility(View.VISIBLE);
        }
    }
}
