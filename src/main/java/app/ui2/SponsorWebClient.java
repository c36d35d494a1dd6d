/*
 * Handles the sponsor page's WebView events. Main-frame failures, meaning network errors or HTTP
 * status 400 and above, stop loading and show a retry message in errorView. Failures of
 * sub-resources are ignored. Navigation from both the current and the deprecated overload goes to
 * SponsorActivity.handleUrl, whose result tells the WebView whether to skip loading.
 */
package app.ui2;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvorio.rebuilt.SponsorActivity;

public final class SponsorWebClient extends WebViewClient {
    public final SponsorActivity activity;
    public SponsorWebClient(SponsorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            activity.webView.stopLoading();
            activity.errorView.setText("Sponsor could not load. Tap here to retry.");
            activity.errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest request,
            WebResourceResponse error) {
        // For example, a 404 on the main frame shows the error, while a 404 for an image inside
        // the page does not.
        if (request.isForMainFrame() && error.getStatusCode() >= 400) {
            activity.webView.stopLoading();
            activity.errorView.setText("Sponsor could not load. Tap here to retry.");
            activity.errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        String url = request.getUrl().toString();
        return SponsorActivity.handleUrl(activity, webView, url);
    }

    /**
     * Devices below API level N only call this String overload, so both overloads share the same
     * handling.
     */
    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        return SponsorActivity.handleUrl(activity, webView, url);
    }
}
