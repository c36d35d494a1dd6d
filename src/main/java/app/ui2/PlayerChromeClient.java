/*
 * Handles full-screen requests from page content in the player. A shown custom view goes into a
 * new full-size frame with a 54 dp back button along the top; that frame is added over the
 * activity content and the activity is marked immersive. Hiding goes through the activity's
 * exitCustomView, and requests for new windows are refused.
 */
package app.ui2;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalvorio.rebuilt.PlayerActivity;

public final class PlayerChromeClient extends WebChromeClient
{
    public final PlayerActivity activity;

    public PlayerChromeClient(PlayerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onShowCustomView(android.view.View view, WebChromeClient.CustomViewCallback callback)
    {
        // Only one custom view is allowed at a time. A second request is turned down at once
        // through its callback, so the page is not left waiting.
        if (activity.customView != null)
        {
            callback.onCustomViewHidden();
            return;
        }
        activity.customView = view;
        activity.customViewCallback = callback;
        activity.setImmersive(true);
        activity.customViewContainer = new android.widget.FrameLayout(activity);
        activity.customViewContainer.addView(view, new android.widget.FrameLayout.LayoutParams(-1, -1));
        int height = activity.dpToPx(54.0F);

        // The back button spans the width along the top, above the custom view.
        activity.customViewContainer.addView(activity.createWebTopBar(), new android.widget.FrameLayout.LayoutParams(-1, height, android.view.Gravity.TOP));
        activity.addContentView(activity.customViewContainer, new android.view.ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public final void onHideCustomView()
    {
        // Ignored when no custom view is showing, so exitCustomView never runs twice for one view.
        if (activity.customView != null) activity.hideCustomView();
    }

    @Override
    public final boolean onCreateWindow(WebView unusedWebView, boolean unusedDialog, boolean unusedUserGesture, android.os.Message unusedResultMsg)
    {
        // Returning false means no window is created, so pop-ups opened by the page do not load.
        return false;
    }
}
