/*
 * A polling task that re-posts itself every 500 ms on the ad container and shows a web ad only
 * while that container is fully on screen. Each tick measures visibility with the two scratch
 * rects, creates a WebView on the activity if none exists, attaches it to the container, and
 * reloads the page at most once every 120 seconds. When the container stops being fully visible,
 * the activity is told the web view is inactive. The shared state lives on the activity: webView,
 * webResumed, webLoadTime and setWebActive.
 */
package app.ui2;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dalvorio.rebuilt.MainActivity;

public final class WebLoader implements Runnable {
    public final MainActivity activity;
    public final Rect containerRect;
    public final Rect navRect;
    public final LinearLayout largeAd;

    public WebLoader(MainActivity activity, LinearLayout layout, Rect containerRect, Rect navRect) {
        this.activity = activity;
        this.largeAd = layout;
        this.containerRect = containerRect;
        this.navRect = navRect;
    }

    @Override
    public void run() {
        long now = SystemClock.elapsedRealtime();

        // Active only when the app is visible and focused and the container's visible rect covers
        // its whole size, meaning it is not clipped. It must also not overlap the navigation
        // container while that container is visible.
        boolean active = activity.appVisible
                && activity.hasWindowFocus()
                && largeAd.isShown()
                && largeAd.getWidth() > 0
                && largeAd.getHeight() > 0
                && largeAd.getGlobalVisibleRect(containerRect)
                && containerRect.width() >= largeAd.getWidth()
                && containerRect.height() >= largeAd.getHeight()
                && (!activity.navContainer.getGlobalVisibleRect(navRect) || !Rect.intersects(containerRect, navRect));

        // While the user has touched the screen recently, nothing changes, even if the container
        // is active.
        if (active && !activity.recentlyTouched()) {
            if (activity.webView == null) {
                WebView webView = new WebView(activity);
                // On TV the WebView is kept out of D-pad focus.
                if (StreamUtils.isTelevision(activity)) {
                    webView.setFocusable(false);
                    webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }
                webView.setBackgroundColor(0xff111827);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setAllowFileAccess(false);
                webView.getSettings().setAllowContentAccess(false);
                webView.setWebViewClient(new SilentWebViewClient());
                activity.webView = webView;
                activity.webResumed = true;
            }
            if (activity.webView.getParent() == null) {
                largeAd.addView(activity.webView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            }
            activity.setWebActive(true);
            // webLoadTime gates reloads. After a load it moves 120,000 ms ahead, so later ticks in
            // that window only keep the view attached.
            if (now >= activity.webLoadTime) {
                activity.webView.loadUrl("https://buzzonclick.com/jump/next.php?r=PUBLISHER_ID");
                activity.webLoadTime = now + 120_000L;
            }
        } else if (!active && activity.webView != null && activity.webView.getParent() == largeAd) {
            activity.setWebActive(false);
        }

        // Rescheduling happens on every tick, so the loop never stops on its own.
        largeAd.postDelayed(this, 500L);
    }
}
