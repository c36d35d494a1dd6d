/*
 * Injects scripts into the player page after each load or commit and filters its navigation and
 * network requests. A playback script from assets runs only in the activity's current web view; it
 * is read once and then cached on the activity. A second script hides unmute and embed buttons on
 * every page. A third runs only on https pages from two listed hosts and also skips small buffered
 * gaps in stalled videos. Main-frame navigation stays on https and on the starting page's host,
 * and requests to hosts that StreamUtils.isAdHost flags get an empty response.
 */
package app.ui2;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvorio.rebuilt.PlayerActivity;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public final class PlayerWebViewClient extends WebViewClient
{
    public final PlayerActivity activity;

    /**
     * The only host the main frame may navigate to.
     */
    public final String pageUrl;

    public PlayerWebViewClient(PlayerActivity activity, String pageUrl)
    {
        this.activity = activity;
        this.pageUrl = pageUrl;
    }

    @Override
    public final void onPageFinished(WebView view, String url)
    {
        if (view == activity.webView)
        {
            // The asset text stays in activity.playbackScript after the first good read. If a read
            // fails it stays null, and the next page load tries again.
            String script = activity.playbackScript;
            if (script == null)
            {
                try (java.io.InputStream stream = activity.getAssets().open("embed-playback.js");
                     java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream())
                {
                    byte[] data = new byte[2048];
                    int read;
                    while ((read = stream.read(data)) != -1) buffer.write(data, 0, read);
                    script = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                    activity.playbackScript = script;
                }
                catch (java.io.IOException e) { Log.w("DalvorioPlayer", "Could not load embed playback controls", e); }
            }
            // Runs only when loaded. The button-hiding script below still runs if the asset could
            // not be read.
            if (script != null) view.evaluateJavascript(script, null);
        }
        // The window.dalvorioEmbedClean flag means repeated calls from onPageFinished and
        // onPageCommitVisible add only one observer per page. That observer hides matching buttons
        // again after every DOM or text change, matching them by id, class or lowercased label
        // with whitespace collapsed.
        view.evaluateJavascript(
            "(function(){if(window.dalvorioEmbedClean)return;window.dalvorioEmbedClean=true;"
                + "function clean(){document.querySelectorAll('button,[role=button],#unmuteBtn,#embedBtn,.unmute-btn,.embed-btn').forEach(function(el){"
                + "var label=(el.textContent||'').trim().toLowerCase().replace(/\\s+/g,' ');"
                + "if(el.matches('#unmuteBtn,#embedBtn,.unmute-btn,.embed-btn')||['click to unmute','copy embed','copy to embed'].includes(label))el.style.setProperty('display','none','important');"
                + "});}clean();new MutationObserver(clean).observe(document.documentElement,{childList:true,subtree:true,characterData:true});})()", null);
        Uri page = Uri.parse(url);
        // Scheme and host are compared without regard to case; other pages get only the scripts
        // above.
        if ("https".equalsIgnoreCase(page.getScheme())
            && ("taifood-blog.asia".equalsIgnoreCase(page.getHost())
                || "ehgembxe.cfd".equalsIgnoreCase(page.getHost())))
        {
            // On each "waiting" event a 1500 ms timer looks at the buffered ranges. If a range
            // starts less than 2 s ahead and is longer than 0.5 s, playback jumps 0.05 s into it
            // and resumes. For example, at 10.0 s with a range from 11.2 to 30 s, it seeks to
            // 11.25. The observer that picks up new videos disconnects after 15 s.
            view.evaluateJavascript("(function(){if(window.dalvorioEnhanceReady)return;window.dalvorioEnhanceReady=true;"
                + "var style=document.createElement('style');style.textContent='#unmuteBtn,#embedBtn,.unmute-btn,.embed-btn{display:none!important;visibility:hidden!important;pointer-events:none!important}';document.head.appendChild(style);"
                + "function start(){document.querySelectorAll('button,[role=button]').forEach(function(b){"
                + "var t=(b.textContent||'').trim().toLowerCase();if(t==='copy embed'||t==='click to unmute')b.style.display='none';"
                + "});document.querySelectorAll('video').forEach(function(v){"
                + "if(v.dataset.dalvorioStarted)return;v.dataset.dalvorioStarted='1';"
                + "v.addEventListener('waiting',function(){"
                + "if(v.dalvorioGapTimer)clearTimeout(v.dalvorioGapTimer);v.dalvorioGapTimer=setTimeout(function(){"
                + "if(v.paused||v.ended||!v.isConnected)return;var now=v.currentTime;"
                + "for(var i=0;i<v.buffered.length;i++){var start=v.buffered.start(i);"
                + "if(start>now&&start-now<2&&v.buffered.end(i)-start>.5){v.currentTime=start+.05;"
                + "var resumed=v.play();if(resumed&&resumed.catch)resumed.catch(function(){});break;}"
                + "}},1500);});"
                + "v.addEventListener('playing',function(){if(v.dalvorioGapTimer)clearTimeout(v.dalvorioGapTimer);});"
                + "});}"
                + "start();var o=new MutationObserver(start);o.observe(document.documentElement,{childList:true,subtree:true});"
                + "setTimeout(function(){o.disconnect()},15000);})()", null);
        }
    }

    @Override
    public final void onPageCommitVisible(WebView view, String url)
    {
        // Commit can arrive before the load finishes, so injection starts earlier. The window
        // flags in the scripts stop a second install when onPageFinished follows.
        onPageFinished(view, url);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
    {
        android.net.Uri target = request.getUrl();
        // Returning true cancels the navigation. Ad hosts, non-https schemes and main-frame loads
        // to any host other than pageUrl's are blocked, while subframes may load other https
        // hosts.
        return StreamUtils.isAdHost(target.getHost())
            || !"https".equalsIgnoreCase(target.getScheme())
            || (request.isForMainFrame()
                && !android.net.Uri.parse(this.pageUrl).getHost().equalsIgnoreCase(target.getHost()));
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
    {
        // Null lets the web view load as usual. Flagged hosts get an empty text body and the
        // request is not sent.
        if (!StreamUtils.isAdHost(request.getUrl().getHost())) return null;
        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
    }
}
