/*
 * Click listener for the sponsor screen. Mode 0 closes the activity. Any other mode hides the
 * error view and loads the sponsor page again in the web view.
 */
package app.ui2;

import android.view.View;

import com.dalvorio.rebuilt.SponsorActivity;

public final class SponsorClickListener implements View.OnClickListener {
    public final int mode;
    public final SponsorActivity activity;
    public SponsorClickListener(SponsorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0 -> activity.finish();
            // GONE means the error view also stops taking up layout space while the page reloads.
            default -> { activity.errorView.setVisibility(View.GONE);
                        activity.webView.loadUrl("https://buzzonclick.com/jump/next.php?r=PUBLISHER_ID");
                    }
        }
    }
}
