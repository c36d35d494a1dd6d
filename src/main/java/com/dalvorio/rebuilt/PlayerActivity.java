/*
 * Plays one stream, passed as the JSON intent extra "source", inside a screen whose layout is
 * built in code: a vertical root holding a video frame, a bar of chips for the alternative entries
 * in "sources", and optional match info. onCreate builds the views, onStart arranges for playback
 * to begin, and onStop cancels every scheduled check and releases the player. startPlayback either
 * loads the link into a WebView or builds a player with headers, buffering, renderer and DRM
 * settings. Each attempt takes a new value of generation, which is handed to its timeouts, load
 * checks and listener, and reportFailure ignores any attempt number that no longer
 * matches. View work runs on the main thread through the shared handler, while event data, images
 * and match feeds load on executors.
 */
package com.dalvorio.rebuilt;

import app.ui2.PlayerFollowUpTask;

import anim.SpinnerFrameListener;

import app.ui2.StallWatchdog;
import app.ui2.SourceBarVisibilityListener;

import app.playback.MessageRunnable;

import app.ui.UiTask;

import app.ui2.MatchCardTicker;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.VideoSize;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.util.Rational;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.decoder.ffmpeg.FfmpegLibrary;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.drm.DefaultDrmSessionManager;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.LocalMediaDrmCallback;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.TrackSelectionView;

import app.ui2.ActionClickListener2;
import app.ui2.ActivityBiConsumer;
import app.ui2.BackgroundExecutor;
import app.ui2.CaseInsensitivePredicate;
import app.ui2.IconDrawable;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui2.IconDrawable2;
import app.ui2.InsetsListener;
import app.ui2.LogoLoadTask;
import app.ui2.MatchCardView2;
import app.ui2.MaxHeightScrollView;

import app.ui2.MultiActionTask;
import app.ui2.OffsetTextView;
import app.ui2.PlaybackListener;
import app.ui2.PlaybackStatusPoller;
import app.ui2.PlayerChromeClient;

import app.ui2.PlayerControlClickListener;
import app.ui2.PlayerRelatedTask;
import app.ui2.PlayerResizeListener;
import app.ui2.PlayerWebViewClient;
import app.ui2.PreDrawStarter;
import app.ui2.StreamUtils;
import app.ui2.VideoFrameWatchdog;

public class PlayerActivity extends Activity {
    public PlayerView playerView;
    /**
     * Null until startPlayback builds a player and again after releasePlayer; startPlayback
     * replaces it on every attempt.
     */
    public ExoPlayer player;
    public JSONObject source;
    /**
     * Set only for HLS links whose path does not end in .m3u8; startPlayback clears it and
     * hlsMediaItemUsed at the start of every non-WebView attempt.
     */
    public MediaItem hlsMediaItem;
    public boolean hlsMediaItemUsed;
    /**
     * Parsed from the "sources" extra, or a one-element array holding source when that extra is
     * missing or invalid.
     */
    public JSONArray sources;
    public LinearLayout sourceChips;
    public TextView statusView;
    public boolean fullscreen = false; public boolean muted = false;
    public WebView webView;
    public FrameLayout webParent;
    public View customView;
    public FrameLayout webTopBar;
    public FrameLayout customViewContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public FrameLayout videoFrame;
    public ProgressBar loadingSpinner;
    public FrameLayout dimOverlay;
    public HorizontalScrollView sourceBar;
    public LinearLayout root;
    public MatchCardView2 matchView;
    public TextView thanksView;
    public ScrollView overlayScroll;
    /**
     * The related match list's scroll; overlayScroll moves on to the channel grid when there is one.
     */
    public ScrollView matchListScroll;
    public FrameLayout overlayControls;
    public VideoFrameWatchdog loadTimeout;
    public PlaybackStatusPoller webLoadCheck;
    public StallWatchdog stallCheck;
    /**
     * True only between onStart and onStop; scheduleEventRefresh, resumePlayback and
     * enterPictureInPicture do nothing while it is false.
     */
    public boolean started;
    /**
     * While true, onStart and leaving picture-in-picture show the retry control again instead of
     * starting playback.
     */
    public boolean retryShown;
    public boolean inPictureInPicture;
    public boolean fitMode;
    /**
     * Chooses fill over fit for kickoff sources in fullscreen; setFullscreen clears it whenever
     * the fullscreen state actually changes.
     */
    public boolean kickoffFill;
    public boolean kickoffFromCache;
    public boolean skipKickoffCache;
    public boolean eventFetchStarted;
    public boolean reloadRequested;
    public boolean introShown;
    // Set by the first empty source refresh, so only a second one gives up on the sources.
    public boolean awaitingSources;
    public String playbackScript;
    /**
     * Main-looper handler; every delayed check, timer and cross-thread result in this class goes
     * through it, so their callbacks run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keys from StreamUtils.serializeStream for sources whose attempt failed; reportFailure adds
     * to it and nothing here removes entries.
     */
    public final HashSet failedKeys = new HashSet<>();
    /**
     * Attempt counter. startPlayback, releasePlayer and onStop each increase it, so a callback
     * carrying an older number is recognised as stale.
     */
    public int generation = 0;
    /**
     * Once true, reportFailure returns at once, so several failure reports for one attempt
     * are handled only once.
     */
    public boolean failureHandled = false;
    /**
     * A single thread, so event fetches run one at a time; onDestroy shuts it down.
     */
    public final ExecutorService eventExecutor = Executors.newSingleThreadExecutor();
    public final PlayerRelatedTask eventRefresh = new PlayerRelatedTask(this, 2);
    /**
     * Related match cards; onStart posts matchCardTicker for them when the intro is not shown.
     */
    public final ArrayList matchCards = new ArrayList<>();
    public final MatchCardTicker matchCardTicker = new MatchCardTicker(7, this);
    public final PlayerRelatedTask introRunnable = new PlayerRelatedTask(this, 3);
    public final PlayerRelatedTask introHideRunnable = new PlayerRelatedTask(this, 4);
    public final PlayerRelatedTask hideOverlayControls = new PlayerRelatedTask(this, 0);
    /**
     * While true, the TV D-pad handling in dispatchKeyEvent leaves focus movement to the default
     * path.
     */
    public boolean controlsLocked = false;

    /**
     * Shows shownPanel and hides hiddenPanel, styles the two tabs through tabBackground, scrolls
     * back to the top, then fades the new panel in while it rises 6dp over 180 ms.
     */
    public void showTab(TextView selectedTab, TextView otherTab, View shownPanel, View hiddenPanel, MaxHeightScrollView scrollView, boolean immediate) {
        shownPanel.setVisibility(View.VISIBLE);
        hiddenPanel.setVisibility(View.GONE);
        selectedTab.setTextColor(-1);
        otherTab.setTextColor(-5855058);
        selectedTab.setBackground(tabBackground(true));
        otherTab.setBackground(tabBackground(false));
        scrollView.scrollTo(0, 0);
        // The fade is skipped when immediate is true, or when the system has animations turned
        // off; that check needs API 26, so older devices always animate.
        if (immediate || (Build.VERSION.SDK_INT >= 26 && !ValueAnimator.areAnimatorsEnabled())) {
            return;
        }

        shownPanel.setAlpha(0.0F);
        shownPanel.setTranslationY(dpToPx(6.0F));
        shownPanel.animate().alpha(1.0F).translationY(0.0F).setDuration(180L).start();
    }

    /**
     * Puts the controller into retry mode: one control view is hidden and the retry view is shown
     * (the same pair resumePlayback swaps back), and the controller stops hiding on touch or by
     * timeout.
     */
    public void showRetry() {
        // Skipped during picture-in-picture; applyPictureInPictureMode calls this again on exit
        // while retryShown is still set.
        if (inPictureInPicture) {
            return;
        }

        playerView.findViewById(2131165263).setVisibility(View.GONE);
        playerView.findViewById(2131165312).setVisibility(View.VISIBLE);
        playerView.setControllerHideOnTouch(false);
        playerView.setControllerShowTimeoutMs(0);
        playerView.showController();
    }

    // Phones in portrait show the source chips below the video instead of over it
    public boolean chipsBelowVideo() {
        // Example: a 411dp-wide phone that is not fullscreen gives true, a 600dp tablet gives
        // false, and TV or fullscreen always gives false.
        return !fullscreen && !StreamUtils.isTelevision(this)
                && getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /**
     * PictureInPictureParams needs API 26, and the device must also report the picture-in-picture
     * feature.
     */
    public boolean supportsPictureInPicture() {
        return Build.VERSION.SDK_INT >= 26 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    public void setIcon(int viewId, String name) {
        ((ImageView) playerView.findViewById(viewId)).setImageDrawable(new IconDrawable(name, getResources().getDisplayMetrics().density));
    }

    /**
     * Selected tabs get a solid fill and unselected tabs a transparent one; both have 10dp
     * corners.
     */
    public GradientDrawable tabBackground(boolean selected) {
        GradientDrawable gradientDrawable = selected ? new GradientDrawable() : new GradientDrawable();
        gradientDrawable.setColor(selected ? -13355461 : 0);
        gradientDrawable.setCornerRadius(dpToPx(10.0F));
        return gradientDrawable;
    }

    /**
     * controlsVisibility uses View visibility codes, so 0 means the controls are showing.
     */
    public void updateSourceBarVisibility(int controlsVisibility) {
        boolean visible;

        if (sourceBar == null) {
            return;
        }
        // The bar hides during picture-in-picture, when there is at most one source, and, when it
        // overlays the video, whenever the controls are hidden; below the video it stays visible
        // with the controls.
        if (inPictureInPicture || !hasMultipleSources() || (!chipsBelowVideo() && controlsVisibility != 0)) {
            visible = false;
        } else {
            visible = true;
        }
        // On TV, focus is moved to the player view before a focused bar is hidden, so D-pad focus
        // is not left on a gone view.
        if (!visible && StreamUtils.isTelevision(this) && sourceBar.hasFocus()) {
            playerView.requestFocus();
        }
        sourceBar.setVisibility(visible ? 0 : 8);
    }

    /**
     * Chips below the video get a 1dp outline whose color depends on isSelected, so call this
     * after setting the selection; chips over the video have no background.
     */
    public void styleChip(View view, boolean outlined) {
        if (!outlined) {
            view.setBackground(null);
            return;
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0);
        gradientDrawable.setCornerRadius(dpToPx(10.0F));
        gradientDrawable.setStroke(dpToPx(1.0F), view.isSelected() ? -39243 : -13354683);
        view.setBackground(gradientDrawable);
    }

    /**
     * Outside fullscreen, or for non-kickoff sources, the user's fitMode decides; a kickoff source
     * in fullscreen uses fit unless kickoffFill is set.
     */
    public void updateResizeMode() {
        boolean fit;
        boolean zoom = false;
        if (!fullscreen || !StreamUtils.isKickoffPlaceholder(source)) {
            fit = fitMode;
        } else if (!kickoffFill) {
            fit = true;
        } else {
            fit = false;
        }
        PlayerView view = playerView;
        if (!fit) {
            zoom = true;
        }
        // fit selects resize mode 0 (the whole frame, letterboxed) and the label "FIT"; otherwise
        // mode 4 (zoom, filling the view and cropping) and "FILL", so the button text always
        // matches the mode just applied.
        view.setResizeMode(zoom ? 4 : 0);
        ((TextView) playerView.findViewById(2131165308)).setText(fit ? "FIT" : "FILL");
    }

    /**
     * Does nothing until onCreate has built videoFrame, because this can be called from
     * configuration callbacks.
     */
    public void applyPictureInPictureMode(boolean inPip) {
        if (videoFrame == null) {
            return;
        }
        inPictureInPicture = inPip;
        playerView.setUseController(!inPip);
        // Entering picture-in-picture hides the controller and removes the root padding so the
        // video fills the small window.
        if (inPictureInPicture) {
            playerView.hideController();

            dimOverlay.setVisibility(View.GONE);
            root.setPadding(0, 0, 0, 0);
        } else if (retryShown) {
            showRetry();
        }

        View matchInfo = matchView;
        if (matchInfo != null) {
            matchInfo.setVisibility((!inPictureInPicture && !fullscreen) ? 0 : 8);
        }

        View scroll = overlayScroll;
        if (scroll != null) {
            scroll.setVisibility((!inPictureInPicture && !fullscreen) ? 0 : 8);
        }
        if (matchListScroll != null) {
            matchListScroll.setVisibility((!inPictureInPicture && !fullscreen) ? View.VISIBLE : View.GONE);
        }

        View thanks = thanksView;
        if (thanks != null) {
            thanks.setVisibility(inPictureInPicture ? 8 : 0);
        }

        boolean controlsShown = playerView.isControllerFullyVisible();
        int visibility = 8;
        if (controlsShown) {
            visibility = 0;
        }

        updateSourceBarVisibility(visibility);
        // Frame height: 0 on TV (its weight of 1 then fills the space), -1 (match parent) in
        // picture-in-picture or fullscreen, otherwise 16:9 of the root's inner width; for example,
        // an inner width of 1080 gives 607 before the cap in videoHeightFor.
        int width = root.getWidth() - root.getPaddingLeft() - root.getPaddingRight();
        int height = -1;
        if (!StreamUtils.isTelevision(this)) {
            if (!inPictureInPicture && !fullscreen) {
                height = videoHeightFor(width);
            }
        } else {
            height = 0;
        }

        videoFrame.getLayoutParams().height = height;
        root.requestApplyInsets();
        videoFrame.requestLayout();
    }

    /**
     * The three cancel methods remove their pending runnable from the handler and clear the field,
     * so a later schedule always starts fresh and a stale runnable cannot fire.
     */
    public void cancelWebLoadCheck() {
        if (webLoadCheck != null) {
            handler.removeCallbacks(webLoadCheck);
        }

        webLoadCheck = null;
    }

    public void cancelStallCheck() {
        if (stallCheck != null) {
            handler.removeCallbacks(stallCheck);
        }

        stallCheck = null;
    }

    public void cancelLoadTimeout() {
        if (loadTimeout != null) {
            handler.removeCallbacks(loadTimeout);
        }

        loadTimeout = null;
    }

    /**
     * Runs only while started, with a source and a non-empty "eventSourcePath" extra.
     */
    public void scheduleEventRefresh() {
        String stringExtra = getIntent().getStringExtra("eventSourcePath");
        if (!started || source == null || stringExtra == null || stringExtra.isEmpty()) {
            return;
        }
        // Removing before posting keeps a single refresh pending, 30 s from the latest call,
        // however often this runs.
        handler.removeCallbacks(eventRefresh);
        if (started) {
            handler.postDelayed(eventRefresh, 30000L);
        }
        // The background fetch is submitted only on the first call; eventFetchStarted is set
        // before the task is queued on eventExecutor.
        if (eventFetchStarted) {
            return;
        }
        eventFetchStarted = true;
        eventExecutor.execute(new MessageRunnable(22, this, stringExtra));
    }

    /**
     * Undoes a page's custom fullscreen view: its container is detached, then the page is told it
     * was hidden.
     */
    public void hideCustomView() {
        FrameLayout frameLayout = customViewContainer;
        if (frameLayout != null) {
            ((ViewGroup) frameLayout.getParent()).removeView(customViewContainer);
            customViewContainer = null;
        }
        customView = null;
        WebChromeClient.CustomViewCallback callback = customViewCallback;
        // The callback field is cleared before onCustomViewHidden is called, so a nested call
        // cannot run the same callback twice.
        customViewCallback = null;
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        setFullscreen(false);
        // The web top bar becomes the overlay again and is shown, which also restarts its
        // auto-hide timer.
        overlayControls = webTopBar;
        showOverlayControls();
    }

    /**
     * Restyles only the CheckedTextView rows: 14sp text, a tinted check mark, a minimum height of
     * 44dp and a wrap-content height.
     */
    public void styleTrackItems(TrackSelectionView trackSelectionView) {
        for (int index = 0; index < trackSelectionView.getChildCount(); index++) {
            View childAt = trackSelectionView.getChildAt(index);
            if (childAt instanceof CheckedTextView) {
                CheckedTextView checkedTextView = (CheckedTextView) childAt;
                checkedTextView.setTextSize(14.0F);
                // On TV, each enabled row gets a generated id of its own and the shared focus
                // style.
                if (StreamUtils.isTelevision(this) && checkedTextView.isEnabled()) {
                    checkedTextView.setId(View.generateViewId());

                    checkedTextView.setBackgroundColor(0);
                    StreamUtils.applyFocusRing(checkedTextView, 8, 0);
                }
                checkedTextView.setCheckMarkTintList(ColorStateList.valueOf(-2697253));

                checkedTextView.setMinHeight(dpToPx(44.0F));
                checkedTextView.setMinimumHeight(dpToPx(44.0F));

                checkedTextView.setPaddingRelative(dpToPx(12.0F), dpToPx(4.0F), dpToPx(12.0F), dpToPx(4.0F));
                ViewGroup.LayoutParams layoutParams = checkedTextView.getLayoutParams();
                layoutParams.height = -2;
                checkedTextView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * -1 is View.NO_ID, so views without an id get a generated one; an existing id is kept.
     */
    public static int generateViewIdIfNeeded(View view) {
        if (view.getId() == -1) {
            view.setId(View.generateViewId());
        }
        return view.getId();
    }

    public TextView createLabelView(String text, String description) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextColor(-1);
        textView.setTextSize(19.0F);

        textView.setGravity(17);
        textView.setContentDescription(description);
        return textView;
    }

    /**
     * Rounds to the nearest pixel: 6dp at density 2.75 gives 16.5 + 0.5, which becomes 17.
     */
    public int dpToPx(float value) {
        return (int) ((value * getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Requires API support, a player, the activity started and not finishing, and not already in
     * picture-in-picture; otherwise it returns false.
     */
    public boolean enterPictureInPicture() {
        if (supportsPictureInPicture() && player != null && !inPictureInPicture && started && !isFinishing()) {
            ExoPlayer currentPlayer = player;
            VideoSize videoSize = currentPlayer.getVideoSize();
            float aspect = 1.7777778f;
            // Uses the video's display aspect when its size is known, otherwise 16:9
            // (1.7777778).
            if (videoSize.width > 0 && videoSize.height > 0) {
                aspect = ((videoSize.width * videoSize.pixelWidthHeightRatio) / videoSize.height);
            }

            // The ratio is clamped to 0.5..2.3 so the platform accepts it, then expressed in
            // thousandths: 2.35 becomes 2.3, giving Rational(2300, 1000), and 4:3 gives 1333/1000.
            float clamped = Math.max(0.5f, Math.min(2.3f, aspect));
            PictureInPictureParams.Builder pipBuilder = new PictureInPictureParams.Builder().setAspectRatio(new Rational(Math.round(clamped * 1000.0f), 1000));
            Rect rect = new Rect();
            // When the video frame is on screen, its global bounds are passed along with the
            // builder as the source rect hint.
            if (videoFrame.getGlobalVisibleRect(rect)) {
                pipBuilder.setSourceRectHint(rect);
            }
            // The picture-in-picture layout is applied before the request; if the request fails or
            // throws IllegalStateException and the activity is not in picture-in-picture, the
            // layout is reverted and false is returned.
            applyPictureInPictureMode(true);
            try {
                if (enterPictureInPictureMode(pipBuilder.build())) {
                    return true;
                }
            } catch (IllegalStateException ignored) {
            }
            if (isInPictureInPictureMode()) {
                return true;
            }
            applyPictureInPictureMode(false);
        }
        return false;
    }

    /**
     * Focuses the selected chip when the bar is showing; otherwise focus goes to the retry view or
     * the other control, depending on retryShown.
     */
    public void focusSourceChip() {
        if (sourceChips.isShown()) {
            for (int index = 0; index < sourceChips.getChildCount(); index++) {
                View childAt = sourceChips.getChildAt(index);
                if (childAt.isSelected() && childAt.requestFocus()) {
                    return;
                }
            }
        }

        playerView.findViewById(retryShown ? 2131165312 : 2131165263).requestFocus();
    }

    public boolean hasMultipleSources() {
        JSONArray array = sources;
        // Kickoff sources never show the chip bar, even when several sources exist.
        return array != null && array.length() > 1 && !StreamUtils.isKickoffPlaceholder(source);
    }

    // 16:9 height for the given width, capped to the screen height minus room for the rest of the UI
    public int videoHeightFor(int width) {
        // Example: a width of 2340 gives 1316; with screenHeightDp 411 the cap is dpToPx(301), about
        // 790 at density 2.625, so 790 is returned. Math.max keeps the cap at least 1dp, and a
        // screenHeightDp of 0 or less means no cap.
        int height = ((width * 9) / 16);
        int screenHeightDp = getResources().getConfiguration().screenHeightDp;
        if (screenHeightDp <= 0) {
            return height;
        }

        return Math.min(height, dpToPx(Math.max(1, screenHeightDp - 110)));
    }

    /**
     * Only http and https URLs load. A bitmap in MainActivity.eventBitmapCache is set at once;
     * otherwise an image task runs on a two-thread pool that is created on first use.
     */
    public void loadImage(ImageView imageView, String url) {
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            return;
        }
        Bitmap bitmap = (Bitmap) MainActivity.eventBitmapCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        if (imageExecutor == null) {
            imageExecutor = Executors.newFixedThreadPool(2);
        }
        imageExecutor.execute(new app.dialog.UiTask(this, url, imageView, 10));
    }

    /**
     * Builds the bar shown over WebView embeds, with a 48dp back button at the top start; the bar
     * becomes overlayControls and is shown at once, which starts its hide timer.
     */
    public FrameLayout createWebTopBar() {
        FrameLayout frameLayout = new FrameLayout(this);

        ImageButton imageButton = new ImageButton(this);
        imageButton.setImageDrawable(new IconDrawable2(this));
        imageButton.setBackgroundColor(0);
        imageButton.setContentDescription("Back");
        frameLayout.addView(imageButton, new FrameLayout.LayoutParams(dpToPx(48.0F), dpToPx(48.0F), 8388659));
        imageButton.setOnClickListener(new PlayerControlClickListener(this, 9));
        if (StreamUtils.isTelevision(this)) {
            StreamUtils.applyFocusRing(imageButton, 8, 0);
        }
        overlayControls = frameLayout;
        showOverlayControls();
        return frameLayout;
    }

    /**
     * Ignores reports from an older attempt (for example attempt 2 while generation is 3), repeat
     * reports, and reports after the activity is finishing or destroyed.
     */
    public void reportFailure(int attempt) {
        if (attempt != generation || failureHandled || isFinishing() || isDestroyed()) {
            return;
        }
        failureHandled = true;
        // All three watchdogs are cancelled first so none of them reports the same attempt again.
        cancelWebLoadCheck();
        cancelLoadTimeout();
        cancelStallCheck();
        String key = StreamUtils.serializeStream(source);
        failedKeys.add(key);
        // The follow-up for this attempt and key is posted rather than run, so it happens on a
        // later main-loop turn after the current callback returns.
        handler.post(new PlayerFollowUpTask(this, attempt, key, 4));
    }

    /**
     * A view can have only one parent, so the bar is detached before it is re-added either below
     * the video or over it.
     */
    public void placeSourceBar() {
        if (sourceBar != null && root != null) {
            ViewGroup parent = (ViewGroup) sourceBar.getParent();
            if (parent != null) {
                parent.removeView(sourceBar);
            }

            boolean below = chipsBelowVideo();
            if (below) {
                LinearLayout.LayoutParams belowParams = new LinearLayout.LayoutParams(-1, dpToPx(42.0F));
                belowParams.topMargin = dpToPx(4.0F);
                // Below the video, the bar is inserted into root right after videoFrame, 42dp tall
                // with a 4dp gap.
                root.addView(sourceBar, root.indexOfChild(videoFrame) + 1, belowParams);
            } else {
                boolean tv = StreamUtils.isTelevision(this);
                FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(-1, dpToPx(tv ? 44.0F : 38.0F), 48);
                overlayParams.topMargin = dpToPx(tv ? 54.0F : 50.0F);
                overlayParams.setMarginStart(dpToPx(tv ? 18.0F : 6.0F));
                overlayParams.setMarginEnd(dpToPx(8.0F));
                videoFrame.addView(sourceBar, overlayParams);
            }
            // Outline styling depends on placement, so every existing chip is restyled with the
            // new position.
            for (int index = 0; index < sourceChips.getChildCount(); index++) {
                styleChip(sourceChips.getChildAt(index), below);
            }

            updateSourceBarVisibility(playerView.isControllerFullyVisible() ? 0 : 8);
        }
    }

    /**
     * Starts a new attempt for the current source, either as a WebView embed or with a newly built
     * player, and arms the watchdog for that attempt.
     */
    public void startPlayback(PlayerView targetView) {
        playerView.setShowBuffering(hasMultipleSources() ? 1 : 0);
        updateResizeMode();
        // On phones outside fullscreen and picture-in-picture, the frame is resized to 16:9 once
        // it has a measured width; a width of 0 means layout has not happened yet.
        if (!fullscreen && !inPictureInPicture && !StreamUtils.isTelevision(this) && videoFrame.getWidth() > 0) {
            videoFrame.getLayoutParams().height = videoHeightFor(videoFrame.getWidth());
            videoFrame.requestLayout();
        }
        // The generation is bumped before anything is scheduled, so every check, timeout and
        // listener created below carries the new number and earlier ones become stale.
        final int attempt = generation + 1;
        generation = attempt;
        Log.i("DalvorioPlayer", "FFmpeg audio decoder available=" + FfmpegLibrary.isAvailable() + ", version=" + FfmpegLibrary.getVersion());
        // Start time of this attempt, handed to PlaybackListener.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        cancelLoadTimeout();
        cancelStallCheck();
        loadingSpinner.setVisibility(View.GONE);
        // Any previous embed is removed, whichever path this attempt takes.
        destroyWebView();
        // Only the part before any '|' is used to decide the path.
        Uri parse = Uri.parse(source.optString("link").split("\\|", 2)[0]);
        String path = parse.getPath();
        // Embed pages that are not direct media files are shown in a WebView
        if ((path == null || !path.toLowerCase(Locale.ROOT).matches(".*[.](m3u8|mpd|mp4|webm)")) && ((source.optInt("embed", 0) == 1 && ("https".equalsIgnoreCase(parse.getScheme()) || "http".equalsIgnoreCase(parse.getScheme()))) || ("https".equalsIgnoreCase(parse.getScheme()) && (("taifood-blog.asia".equalsIgnoreCase(parse.getHost()) && parse.getPath() != null && parse.getPath().startsWith("/embed/")) || "ehgembxe.cfd".equalsIgnoreCase(parse.getHost()))))) {
            String uri = parse.toString();
            // The WebView is inserted at index 0 of the player view's parent, behind the spinner
            // and the chip bar, and the player view is hidden.
            this.webParent = (FrameLayout) targetView.getParent();
            targetView.setVisibility(View.GONE);
            WebView newWebView = new WebView(this);
            this.webView = newWebView;
            newWebView.setBackgroundColor(-16777216);
            // Pages get JavaScript, DOM storage and autoplay without a gesture; file and content
            // access are off, and windows may not open automatically.
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setDomStorageEnabled(true);
            this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            this.webView.getSettings().setSupportMultipleWindows(true);
            this.webView.getSettings().setAllowFileAccess(false);
            this.webView.getSettings().setAllowContentAccess(false);
            this.webView.setWebViewClient(new PlayerWebViewClient(this, uri));
            this.webView.setWebChromeClient(new PlayerChromeClient(this));
            dimOverlay.setVisibility(View.GONE);
            this.webParent.addView(this.webView, 0, new FrameLayout.LayoutParams(-1, -1));
            FrameLayout topBar = createWebTopBar();
            this.webTopBar = topBar;
            this.webParent.addView(topBar, new FrameLayout.LayoutParams(-1, dpToPx(54.0F), 48));
            this.webView.loadUrl(uri);
            WebView loadingView = this.webView;
            cancelWebLoadCheck();
            // The first PlaybackStatusPoller for this attempt runs 2 s after loading starts.
            PlaybackStatusPoller check = new PlaybackStatusPoller(this, loadingView, attempt);
            this.webLoadCheck = check;
            handler.postDelayed(check, 2000L);
            return;
        }
        this.hlsMediaItem = null;
        this.hlsMediaItemUsed = false;
        // "api" holds a DRM license URL, a 32:32 hex key pair, or nothing.
        final String trim = this.source.optString("api").trim();
        String optString = this.source.optString("link");
        final JSONObject optJSONObject = this.source.optJSONObject("headers");
        boolean optBoolean = this.source.optBoolean("dash");

        // The link may carry request headers after '|' as name=value pairs joined by '&'
        String[] split = optString.split("\\|", 2);
        String streamUrl = split[0];
        Map<String, String> emptyMap = new LinkedHashMap();
        if (split.length > 1) {
            for (String pair : split[1].split("&")) {
                int indexOf = pair.indexOf(61);
                if (indexOf > 0) {
                    emptyMap.put(pair.substring(0, indexOf).trim(), pair.substring(indexOf + 1).trim());
                }
            }
        }
        // Headers from the JSON object are put after the link's, after any key that matches
        // for that name is removed, so the JSON value wins for that name.
        if (optJSONObject != null) {
            Iterator<String> keys = optJSONObject.keys();
            while (keys.hasNext()) {
                String headerName = keys.next();
                emptyMap.keySet().removeIf(new CaseInsensitivePredicate(headerName));
                emptyMap.put(headerName, optJSONObject.optString(headerName));
            }
        }
        // URI.create throws on a malformed URL and a non-http(s) scheme ends in "Unsupported URL";
        // resumePlayback turns either into reportFailure.
        URI create = URI.create(streamUrl);
        if (("https".equalsIgnoreCase(create.getScheme()) || "http".equalsIgnoreCase(create.getScheme()))) {
            String lowerCase = create.getPath() == null ? "" : create.getPath().toLowerCase(Locale.ROOT);
            // DASH is chosen by the "dash" flag, a .mpd path, or a ClearKey pair in api. HLS is
            // chosen for the listed endings or a last segment without a dot: "/live/stream" is
            // HLS, "/v.mp4" is neither, and an empty path gives an empty name and so counts as
            // HLS.
            boolean isDash = optBoolean || lowerCase.endsWith(".mpd") || trim.matches("(?i)[0-9a-f]{32}:[0-9a-f]{32}");
            String fileName = lowerCase.substring(lowerCase.lastIndexOf(47) + 1);
            boolean isHls = !isDash && (lowerCase.endsWith(".m3u8") || lowerCase.endsWith(".php") || lowerCase.endsWith(".js") || lowerCase.endsWith(".json") || lowerCase.endsWith(".txt") || !fileName.contains("."));
            boolean buildHlsItem = isHls && !lowerCase.endsWith(".m3u8");
            boolean kickoff = StreamUtils.isKickoffPlaceholder(source);
            Uri playbackUri;
            // Kickoff sources play a local clip instead of the link: the copy in the cache
            // directory if it exists, else the bundled asset; skipKickoffCache forces the asset.
            if (kickoff && !skipKickoffCache) {
                File file = new File(getCacheDir(), "dalvorio-kickoff.mp4");
                if (file.isFile()) {
                    playbackUri = Uri.fromFile(file);
                } else {
                    playbackUri = Uri.parse("asset:///dalvorio-kickoff.mp4");
                }
                // Refresh the cached kickoff clip at most once every five minutes
                synchronized (BackgroundExecutor.class) {
                    long now = SystemClock.elapsedRealtime();
                    if (now >= BackgroundExecutor.lastUsedTime) {
                        BackgroundExecutor.lastUsedTime = now + 300000L;
                        BackgroundExecutor.EXECUTOR.execute(new UiTask(14, file));
                    }
                }
            } else {
                playbackUri = Uri.parse(kickoff ? "asset:///dalvorio-kickoff.mp4" : streamUrl);
            }
            // True only when the cached file, not the asset, was chosen.
            kickoffFromCache = kickoff && "file".equals(playbackUri.getScheme());
            DefaultHttpDataSource.Factory defaultHttpDataSource = new DefaultHttpDataSource.Factory();
            defaultHttpDataSource.setUserAgent("Mozilla/5.0 (Linux; Android 10; Pixel 3 XL) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/122.0.0.0 Mobile Safari/537.36");
            defaultHttpDataSource.setAllowCrossProtocolRedirects(true);
            defaultHttpDataSource.setConnectTimeoutMs(isDash ? 4500 : 8000);
            defaultHttpDataSource.setReadTimeoutMs(isDash ? 5500 : 8000);
            // The merged link and JSON headers are passed to the data source here, so they apply
            // to its requests.
            defaultHttpDataSource.setDefaultRequestProperties(emptyMap);
            ExoPlayer.Builder playerBuilder = new ExoPlayer.Builder(this);
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
            renderersFactory.setEnableDecoderFallback(true);
            // Renderer setting: 1 turns the extension renderers off, 2 prefers them, and any other
            // value, including the default 0, turns them on.
            int renderer = getSharedPreferences("playbackSettings", 0).getInt("renderer", 0);
            if (renderer == 1) {
                renderersFactory.setExtensionRendererMode(0);
            } else if (renderer != 2) {
                renderersFactory.setExtensionRendererMode(1);
            } else {
                renderersFactory.setExtensionRendererMode(2);
            }
            if (kickoff) {
                renderersFactory.forceDisableMediaCodecAsynchronousQueueing();
                renderersFactory.setMediaCodecSelector(MediaCodecSelector.DEFAULT);
            }
            playerBuilder.setRenderersFactory(renderersFactory);
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 50000, 500, 2500).build();

            playerBuilder.setLoadControl(loadControl);
            DataSource.Factory dataSourceFactory = kickoff ? new DefaultDataSource.Factory(this, defaultHttpDataSource) : defaultHttpDataSource;
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory);
            playerBuilder.setMediaSourceFactory(mediaSourceFactory);
            ExoPlayer newPlayer = playerBuilder.build();
            this.player = newPlayer;
            // Movie audio attributes, with the player handling audio focus.
            newPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(), true);

            this.player.setHandleAudioBecomingNoisy(true);
            // Applies only with the "lowQuality" setting on; getNetworkCapabilities may return
            // null with no active network, which the check below allows for.
            if (getSharedPreferences("playbackSettings", 0).getBoolean("lowQuality", false)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                // Limit track quality while on mobile data
                if (networkCapabilities != null && networkCapabilities.hasTransport(0)) {
                    ExoPlayer limitedPlayer = this.player;
                    TrackSelectionParameters parameters = limitedPlayer.getTrackSelectionParameters();

                    // The current parameters are copied into a builder that forces the lowest
                    // bitrate and applied back, so other track settings are kept.
                    TrackSelectionParameters.Builder parametersBuilder = parameters.buildUpon();

                    parametersBuilder.setForceLowestBitrate(true);
                    limitedPlayer.setTrackSelectionParameters(parametersBuilder.build());
                }
            }

            targetView.setPlayer(this.player);
            // The muted state carries over to every new player as volume 0 or 1.
            this.player.setVolume(this.muted ? 0.0F : 1.0F);

            // The listener gets this attempt's number, so its reports about an older player fail
            // the generation check.
            PlaybackListener playbackListener = new PlaybackListener(this, attempt, elapsedRealtime);
            this.player.addListener(playbackListener);
            MediaItem.Builder itemBuilder = new MediaItem.Builder();
            itemBuilder.setUri(playbackUri);
            // DASH has three cases: api is a license URL, giving a DRM config in the media item;
            // api is a hex key pair, handled locally; otherwise a plain item with only the DASH
            // MIME type.
            if (isDash) {
                itemBuilder.setMimeType("application/dash+xml");
                if (trim.regionMatches(true, 0, "http", 0, 4)) {

                    // License server URL, optionally followed by '|' and request headers
                    String[] licenseParts = trim.split("\\|", 2);
                    String licenseUrl = licenseParts[0];
                    Map<String, String> licenseHeaders = new LinkedHashMap();
                    if (licenseParts.length > 1) {
                        for (String pair : licenseParts[1].split("&")) {
                            int separator = pair.indexOf(61);
                            if (separator > 0) {
                                licenseHeaders.put(pair.substring(0, separator).trim(), pair.substring(separator + 1).trim());
                            }
                        }
                    }
                    URI licenseUri = URI.create(licenseUrl);
                    if (("https".equalsIgnoreCase(licenseUri.getScheme()) || "http".equalsIgnoreCase(licenseUri.getScheme()))) {
                        String licensePath = licenseUri.getPath() == null ? "" : licenseUri.getPath().toLowerCase(Locale.ROOT);
                        boolean licenseIsDash = licensePath.endsWith(".mpd") || "".matches("(?i)[0-9a-f]{32}:[0-9a-f]{32}");
                        String licenseFileName = licensePath.substring(licensePath.lastIndexOf(47) + 1);
                        boolean licenseIsHls = !licenseIsDash && (licensePath.endsWith(".m3u8") || licensePath.endsWith(".php") || licensePath.endsWith(".js") || licensePath.endsWith(".json") || licensePath.endsWith(".txt") || !licenseFileName.contains("."));
                        if (licenseIsHls) {
                            licensePath.endsWith(".m3u8");
                        }
                        // "scheme" 1 selects Widevine and anything else ClearKey.
                        UUID uuid = this.source.optInt("scheme", 0) == 1 ? C.WIDEVINE_UUID : C.CLEARKEY_UUID;
                        MediaItem.DrmConfiguration.Builder drmBuilder = new MediaItem.DrmConfiguration.Builder(uuid);

                        drmBuilder.setLicenseUri(licenseUrl == null ? null : Uri.parse(licenseUrl));
                        drmBuilder.setLicenseRequestHeaders(licenseHeaders);
                        drmBuilder.setMultiSession(true);
                        itemBuilder.setDrmConfiguration(drmBuilder.build());

                        this.player.setMediaItem(itemBuilder.build());
                    } else {
                        throw new IllegalArgumentException("Unsupported URL");
                    }
                } else if (trim.matches("(?i)[0-9a-f]{32}:[0-9a-f]{32}")) {
                    // ClearKey: the license JSON is built locally from the "kid:key" hex pair
                    String[] keyParts = trim.split(":");
                    String clearKeyJson = "{\"keys\":[{\"kty\":\"oct\",\"kid\":\"" + Base64.encodeToString(hexToBytes(keyParts[0]), 11) + "\",\"k\":\"" + Base64.encodeToString(hexToBytes(keyParts[1]), 11) + "\"}],\"type\":\"temporary\"}";

                    DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder().setUuidAndExoMediaDrmProvider(C.CLEARKEY_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER).setKeyRequestParameters(new HashMap()).setMultiSession(true).setPlayClearSamplesWithoutKeys(true).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(16)).build(new LocalMediaDrmCallback(clearKeyJson.getBytes(StandardCharsets.UTF_8)));
                    ExoPlayer dashPlayer = this.player;
                    // ClearKey DASH reads through the plain HTTP source with the DRM manager
                    // attached as its provider, and the item is set as a prepared source rather
                    // than a media item.
                    DashMediaSource.Factory dashMediaSource$Factory = new DashMediaSource.Factory(defaultHttpDataSource);

                    dashMediaSource$Factory.setDrmSessionManagerProvider(mediaItem -> drmSessionManager);
                    DashMediaSource dashSource = dashMediaSource$Factory.createMediaSource(itemBuilder.build());

                    List<MediaSource> singletonList = Collections.singletonList(dashSource);
                    dashPlayer.setMediaSources(singletonList);
                } else {
                    this.player.setMediaItem(itemBuilder.build());
                }
            } else if (isHls) {
                // A second item with an empty id, this URI and no DRM is kept in hlsMediaItem for
                // HLS links without a .m3u8 ending.
                if (buildHlsItem) {
                    this.hlsMediaItem = MediaItem.fromUri(playbackUri);
                }
                // The HLS source factory is used directly, so .php, .json or extensionless links
                // play as HLS whatever their extension says.
                itemBuilder.setMimeType("application/x-mpegURL");
                ExoPlayer hlsPlayer = this.player;
                HlsMediaSource hlsSource = new HlsMediaSource.Factory(defaultHttpDataSource).createMediaSource(itemBuilder.build());

                List<MediaSource> singletonList2 = Collections.singletonList(hlsSource);
                hlsPlayer.setMediaSources(singletonList2);
            } else {
                // Progressive links such as .mp4 get a media item with only the URI.
                this.player.setMediaItem(itemBuilder.build());
            }

            // Kickoff sources repeat the one clip; the player is prepared and plays once ready.
            this.player.setRepeatMode(StreamUtils.isKickoffPlaceholder(source) ? 1 : 0);
            this.player.prepare();
            ExoPlayer startingPlayer = this.player;
            startingPlayer.setPlayWhenReady(true);
            cancelLoadTimeout();
            // DASH gets 10 s before its load timeout fires and everything else 15 s, each tied to
            // this attempt.
            long timeoutMs = isDash ? 10000L : 15000L;
            VideoFrameWatchdog timeout = new VideoFrameWatchdog(this, attempt, timeoutMs);
            this.loadTimeout = timeout;
            handler.postDelayed(timeout, timeoutMs);
            return;
        }
        // Reached for any link whose scheme is not http or https.
        throw new IllegalArgumentException("Unsupported URL");
    }

    /**
     * Restarts the current source. It does nothing when stopped or finishing, and first undoes
     * retry mode when it is shown.
     */
    public void resumePlayback() {
        if (!started || isFinishing() || isDestroyed()) {
            return;
        }
        if (retryShown) {
            retryShown = false;
            View retryButton = playerView.findViewById(2131165312);
            boolean hasFocus = retryButton.hasFocus();
            retryButton.setVisibility(View.GONE);
            View playButton = playerView.findViewById(2131165263);
            playButton.setVisibility(View.VISIBLE);
            // Focus is moved by a post, after the view that was just made visible can take it, and
            // only when the retry view had focus.
            if (hasFocus) {
                playButton.post(new MessageRunnable(24, this, playButton));
            }
            playerView.setKeepContentOnPlayerReset(true);
            playerView.setControllerHideOnTouch(true);
            // Restores the controller's normal behaviour: hide on touch, and a timeout of 6500 ms
            // on TV or 3000 ms elsewhere.
            playerView.setControllerShowTimeoutMs(StreamUtils.isTelevision(this) ? 6500 : 3000);
        }
        try {
            startPlayback(playerView);
        } catch (Exception e) {
            reportFailure(generation);
        }
    }

    /**
     * Rebuilds every chip from sources; the chip whose JSON text equals the current source is
     * marked selected.
     */
    public void populateSourceList(boolean animateSelection) {
        // Focus must be read before removeAllViews, because removing the chips drops it.
        boolean hadFocus = StreamUtils.isTelevision(this) && sourceChips.hasFocus();
        sourceChips.removeAllViews();
        boolean controlsShown;
        // In WebView mode, controls count as shown only when the overlay is visible and no custom
        // view covers it.
        if (webView == null) {
            controlsShown = playerView.isControllerFullyVisible();
        } else {
            controlsShown = customView == null && overlayControls != null && overlayControls.isShown();
        }

        updateSourceBarVisibility(controlsShown ? 0 : 8);
        if (!hasMultipleSources()) {
            return;
        }
        boolean below = chipsBelowVideo();
        for (int index = 0; index < sources.length(); index++) {
            JSONObject optJSONObject = sources.optJSONObject(index);
            if (optJSONObject != null) {
                boolean equals = optJSONObject.toString().equals(source.toString());
                OffsetTextView chip = new OffsetTextView(this);
                chip.setText(optJSONObject.optString("name", "Stream"));
                chip.setSelected(equals);
                if (equals) {
                    chip.setCompoundDrawablesRelativeWithIntrinsicBounds(2131034232, 0, 0, 0);
                    chip.setCompoundDrawablePadding(dpToPx(5.0F));
                }
                chip.setTextColor(StreamUtils.isTelevision(this) ? equals ? -23342 : -1 : equals ? -1 : -2959649);
                chip.setShadowLayer(dpToPx(2.0F), 0.0F, dpToPx(1.0F), -16777216);
                chip.setTextSize(12.0F);
                chip.setTypeface(null, 1);

                chip.setGravity(17);
                // getChildCount is read before the chip is added, so only the first chip gets the
                // 8dp start padding.
                chip.setPaddingRelative(dpToPx(sourceChips.getChildCount() == 0 ? 8.0F : 10.0F), dpToPx(4.0F), dpToPx(10.0F), dpToPx(4.0F));
                styleChip(chip, below);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, dpToPx(StreamUtils.isTelevision(this) ? 36.0F : 30.0F));
                layoutParams.setMarginEnd(dpToPx(6.0F));
                sourceChips.addView(chip, layoutParams);
                StreamUtils.applyFocusRing(chip, 12, 0);
                if (equals && hadFocus) {
                    chip.requestFocus();
                }
                if (equals && animateSelection) {
                    int offset = dpToPx(6.0F);
                    if (Build.VERSION.SDK_INT < 26 || ValueAnimator.areAnimatorsEnabled()) {
                        // The selected chip slides in from 6dp toward its start side (positive
                        // when layout direction is 1, right-to-left) to 0, decelerating over 240
                        // ms through offset.
                        int start = chip.getLayoutDirection() == 1 ? offset : -offset;
                        chip.offset = start;
                        ValueAnimator ofFloat = ValueAnimator.ofFloat(start, 0.0F);
                        ofFloat.setDuration(240L);
                        ofFloat.setInterpolator(new DecelerateInterpolator());
                        ofFloat.addUpdateListener(new SpinnerFrameListener(chip, 3));
                        ofFloat.start();
                    }
                }
                // Clicking a chip hands ActionClickListener2 that chip's JSON object.
                chip.setOnClickListener(new ActionClickListener2(3, this, optJSONObject));
            }
        }
    }

    /**
     * The load check is cancelled even when no WebView exists, so a pending check cannot fire
     * after the page is gone.
     */
    public void destroyWebView() {
        cancelWebLoadCheck();
        if (webView == null) {
            return;
        }
        // A page's custom fullscreen view is closed first, so its callback runs and fullscreen is
        // left before the page goes away.
        if (customView != null) {
            hideCustomView();
        }

        handler.removeCallbacks(hideOverlayControls);
        FrameLayout topBar = webTopBar;
        if (topBar != null) {
            webParent.removeView(topBar);
        }
        webTopBar = null;
        overlayControls = null;
        // The WebView is stopped and detached before destroy, and the player view is shown again
        // for the next attempt.
        webView.stopLoading();
        webParent.removeView(webView);
        webView.destroy();
        webView = null;
        playerView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns when no player exists. The generation bump makes the old listener's callbacks stale,
     * and the view is detached before the player is torn down.
     */
    public void releasePlayer() {
        if (player == null) {
            return;
        }
        generation += 1;
        playerView.setPlayer(null);
        ExoPlayer released = player;
        released.release();
        player = null;
    }

    /**
     * kickoffFill resets only on a real change, so calling with the current state keeps the user's
     * choice.
     */
    public void setFullscreen(boolean enabled) {
        if (fullscreen != enabled) {
            kickoffFill = false;
        }
        fullscreen = enabled;
        View matchInfo = matchView;
        if (matchInfo != null) {
            matchInfo.setVisibility(enabled ? 8 : 0);
        }

        View scroll = overlayScroll;
        if (scroll != null) {
            scroll.setVisibility((enabled || inPictureInPicture) ? 8 : 0);
        }
        if (matchListScroll != null) {
            matchListScroll.setVisibility((enabled || inPictureInPicture) ? View.GONE : View.VISIBLE);
        }

        // Phones are locked to landscape in fullscreen; leaving fullscreen frees the orientation
        // on screens of 600dp or more and locks portrait on smaller ones.
        if (!StreamUtils.isTelevision(this)) {
            boolean largeScreen = getResources().getConfiguration().smallestScreenWidthDp >= 600;
            setRequestedOrientation(enabled ? 6 : largeScreen ? -1 : 1);
        }
        getWindow().getDecorView().setSystemUiVisibility(enabled ? 4102 : 4);
        // The chip bar moves between below and over the video, and the resize mode and frame
        // height follow the new state.
        placeSourceBar();
        updateResizeMode();
        root.requestApplyInsets();
        View frame = videoFrame;
        if (frame != null) {
            // Height: 0 on TV (weight fills), match parent in fullscreen, else 16:9 of the display
            // width capped by videoHeightFor.
            frame.getLayoutParams().height = StreamUtils.isTelevision(this) ? 0 : enabled ? -1 : videoHeightFor(getResources().getDisplayMetrics().widthPixels);
            videoFrame.requestLayout();
        }
    }

    /**
     * Shows the current overlay, which is the web top bar in WebView mode, and restarts its
     * auto-hide timer: 6500 ms on TV and 3000 ms elsewhere.
     */
    public void showOverlayControls() {
        View view = overlayControls;
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        boolean tv = StreamUtils.isTelevision(this);
        // On TV the chip bar appears together with the overlay unless a page custom view is
        // showing.
        if (tv && customView == null && !sourceBar.isShown()) {
            updateSourceBarVisibility(0);
        }
        handler.removeCallbacks(hideOverlayControls);
        handler.postDelayed(hideOverlayControls, tv ? 6500 : 3000L);
    }

    /**
     * Copies the view's disabled state and each of its overrides into builder for trackType;
     * overrides are keyed by their track group, so a later one with the same key replaces an earlier
     * one.
     */
    public static void applyTrackOverrides(TrackSelectionParameters.Builder builder, int trackType, TrackSelectionView trackSelectionView) {
        builder.clearOverridesOfType(trackType);
        builder.setTrackTypeDisabled(trackType, trackSelectionView.getIsDisabled());
        for (TrackSelectionOverride override : trackSelectionView.getOverrides().values()) {
            builder.addOverride(override);
        }
    }

    /**
     * Accepts exactly 32 hex digits in either case and returns 16 bytes; anything else throws
     * IllegalArgumentException.
     */
    public static byte[] hexToBytes(String hex) {
        if (!hex.matches("(?i)[0-9a-f]{32}")) {
            throw new IllegalArgumentException("Invalid DRM key");
        }
        byte[] bytes = new byte[16];
        for (int index = 0; index < 16; index++) {
            int offset = index * 2;
            // Each pair becomes a byte, so "ff" parses to 255 and is stored as -1.
            bytes[index] = (byte) Integer.parseInt(hex.substring(offset, offset + 2), 16);
        }

        return bytes;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        // TV embeds: the page gets no D-pad focus handling of its own here, so keys drive the
        // overlay or become playback commands for the page.
        if (webView != null && StreamUtils.isTelevision(this)) {
            int keyCode = keyEvent.getKeyCode();
            String command = null;
            switch (keyCode) {
                case 19:
                case 20:
                case 21:
                case 22:
                    // On key down, a D-pad press while the overlay is hidden only reveals it and
                    // focuses its first child, or the selected chip for down when the bar shows;
                    // the press is consumed.
                    if (keyEvent.getAction() == 0) {
                        View view = overlayControls;
                        if (view != null) {
                            boolean isShown = view.isShown();
                            showOverlayControls();
                            if (!isShown) {
                                View childAt = overlayControls.getChildAt(0);
                                if (keyCode == 20 && sourceBar.isShown()) {
                                    focusSourceChip();
                                } else {
                                    childAt.requestFocus();
                                }
                                return true;
                            }
                            // While the overlay is showing, down moves from it to the chips and up
                            // from the chips back to its first child; other moves use default
                            // focus handling.
                            if (sourceBar.isShown()) {
                                if (keyCode == 20 && overlayControls.hasFocus()) {
                                    focusSourceChip();
                                    return true;
                                }
                                if (keyCode == 19 && sourceBar.hasFocus()) {
                                    overlayControls.getChildAt(0).requestFocus();
                                    return true;
                                }
                            }
                        }
                    }
                    break;
                case 23:
                case 66:
                    // Select keys go to a focused overlay control instead of the page
                    if ((overlayControls == null || !overlayControls.isShown() || !overlayControls.hasFocus())
                            && (!sourceBar.isShown() || !sourceBar.hasFocus())) {
                        command = "toggle";
                    }
                    break;
                case 85:
                    command = "toggle";
                    break;
                case 86:
                case 127:
                    command = "pause";
                    break;
                case 126:
                    command = "play";
                    break;
                default:
                    break;
            }
            if (command != null) {
                // A command is sent once per press, on the first key-down only, yet every event
                // for that key is consumed, so the page never receives it.
                if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
                    showOverlayControls();
                    WebView page = webView;
                    if (page != null) {
                        // The call is guarded by window.dalvorioPlayback, so pages without that
                        // function ignore it.
                        page.evaluateJavascript("window.dalvorioPlayback && window.dalvorioPlayback(" + JSONObject.quote(command) + ")", null);
                    }
                }
                return true;
            }
        }
        // TV player mode: the first D-pad press while the controls are hidden reveals them
        // (through j) and jumps to the selected chip.
        if (StreamUtils.isTelevision(this) && !inPictureInPicture && webView == null && keyEvent.getAction() == 0) {
            int keyCode = keyEvent.getKeyCode();
            if (keyCode >= 19 && keyCode <= 23) {
                boolean controlsShown = playerView.isControllerFullyVisible();
                playerView.showController();
                if (!controlsShown) {
                    focusSourceChip();
                    return true;
                } else if (sourceBar.isShown() && !controlsLocked) {
                    View topBar = playerView.findViewById(2131165315);
                    View bottomBar = playerView.findViewById(2131165317);
                    if ((keyCode == 20 && topBar.hasFocus()) || (keyCode == 19 && bottomBar.hasFocus())) {
                        focusSourceChip();
                        return true;
                    } else if (sourceBar.hasFocus()) {
                        if (keyCode == 19) {
                            playerView.findViewById(2131165306).requestFocus();
                            return true;
                        } else if (keyCode == 20) {
                            playerView.findViewById((retryShown ? 2131165312 : 2131165263)).requestFocus();
                            return true;
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Action 1 is a finger lift, so each tap on an embed re-shows its overlay; the event still
        // reaches the page.
        if (webView != null && motionEvent.getActionMasked() == 1) {
            showOverlayControls();
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Back first closes a page's custom view, then leaves fullscreen, and only then closes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (customView != null) {
            hideCustomView();
        } else if (fullscreen) {
            setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Size changes while in picture-in-picture need the layout recomputed for the new window.
        if (Build.VERSION.SDK_INT >= 26 && isInPictureInPictureMode()) {
            applyPictureInPictureMode(true);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requests a fullscreen window with a black navigation bar.
        getWindow().setFlags(1024, 1024);
        getWindow().setNavigationBarColor(-16777216);
        try {
            // A missing or unparsable "source" extra closes the activity before any view is built.
            source = new JSONObject(getIntent().getStringExtra("source"));
        } catch (Exception e) {
            finish();
            return;
        }

        LinearLayout linearLayout = new LinearLayout(this);
        root = linearLayout;
        linearLayout.setOrientation(1);
        linearLayout.setBackgroundColor(-16184301);
        linearLayout.setOnApplyWindowInsetsListener(new InsetsListener(this));
        PlayerView inflatedView = (PlayerView) getLayoutInflater().inflate(2131296283, null);
        playerView = inflatedView;
        inflatedView.setKeepContentOnPlayerReset(true);
        playerView.setUseController(true);
        // TV controllers do not auto-show and start hidden; they wait for a D-pad press.
        playerView.setControllerShowTimeoutMs(StreamUtils.isTelevision(this) ? 6500 : 3000);

        if (StreamUtils.isTelevision(this)) {
            playerView.setControllerAutoShow(false);
            playerView.hideController();
        }
        playerView.setControllerHideOnTouch(true);
        playerView.setShowBuffering(1);
        FrameLayout frameLayout = new FrameLayout(this);
        videoFrame = frameLayout;
        frameLayout.setBackgroundColor(-16777216);
        videoFrame.addView(playerView, new FrameLayout.LayoutParams(-1, -1));
        ProgressBar progressBar = new ProgressBar(this);
        loadingSpinner = progressBar;
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(-42067));
        loadingSpinner.setVisibility(View.GONE);
        videoFrame.addView(loadingSpinner, new FrameLayout.LayoutParams(dpToPx(28.0F), dpToPx(28.0F), 17));
        FrameLayout overlay = new FrameLayout(this);
        dimOverlay = overlay;
        overlay.setBackgroundColor(1140850688);
        dimOverlay.setVisibility(View.GONE);
        // The frame must exist before placeSourceBar, which inserts relative to it. TV uses a
        // weight of 1 with height 0, and phones a 16:9 height from the display width.
        linearLayout.addView(videoFrame, StreamUtils.isTelevision(this) ? new LinearLayout.LayoutParams(-1, 0, 1.0f) : new LinearLayout.LayoutParams(-1, videoHeightFor(getResources().getDisplayMetrics().widthPixels)));
        linearLayout.addOnLayoutChangeListener(new PlayerResizeListener(3, this));
        if (StreamUtils.isTelevision(this)) {
            View bottomBar = playerView.findViewById(2131165317);
            // On TV these controller views drop their background and get the focus style, with 48
            // extra for children of bottomBar.
            for (int viewId : new int[]{2131165306, 2131165307, 2131165318, 2131165316, 2131165311, 2131165310, 2131165308, 2131165309, 2131165270, 2131165263, 2131165312, 2131165249}) {
                View findViewById = playerView.findViewById(viewId);
                findViewById.setBackgroundColor(0);
                StreamUtils.applyFocusRing(findViewById, 8, findViewById.getParent() == bottomBar ? 48 : 0);
            }
            StreamUtils.applyFocusRing(playerView.findViewById(2131165267), 6, 0);
        }
        playerView.findViewById(2131165312).setOnClickListener(new PlayerControlClickListener(this, 0));
        setIcon(2131165309, "fullscreen");
        playerView.findViewById(2131165309).setOnClickListener(new PlayerControlClickListener(this, 1));
        setIcon(2131165306, "back");
        setIcon(2131165307, "cast");
        setIcon(2131165318, "volume");
        setIcon(2131165316, "settings");
        setIcon(2131165311, "pip");
        setIcon(2131165310, "lock");
        setIcon(2131165270, "rewind");
        setIcon(2131165249, "forward");
        ((TextView) playerView.findViewById(2131165314)).setVisibility(View.INVISIBLE);
        playerView.findViewById(2131165306).setOnClickListener(new PlayerControlClickListener(this, 2));
        playerView.findViewById(2131165316).setOnClickListener(new PlayerControlClickListener(this, 3));
        playerView.findViewById(2131165318).setOnClickListener(new PlayerControlClickListener(this, 4));
        playerView.findViewById(2131165308).setOnClickListener(new PlayerControlClickListener(this, 5));
        playerView.findViewById(2131165307).setOnClickListener(new PlayerControlClickListener(this, 6));
        View pipButton = playerView.findViewById(2131165311);
        // TVs without picture-in-picture support hide that button; phones keep it.
        if (StreamUtils.isTelevision(this) && !supportsPictureInPicture()) {
            pipButton.setVisibility(View.GONE);
        }
        pipButton.setOnClickListener(new PlayerControlClickListener(this, 7));
        playerView.findViewById(2131165310).setOnClickListener(new PlayerControlClickListener(this, 8));
        playerView.setControllerVisibilityListener(new SourceBarVisibilityListener(20, this));
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        sourceBar = horizontalScrollView;
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        LinearLayout chipRow = new LinearLayout(this);
        sourceChips = chipRow;
        chipRow.setPaddingRelative(dpToPx(StreamUtils.isTelevision(this) ? 18.0F : 2.0F), dpToPx(3.0F), dpToPx(StreamUtils.isTelevision(this) ? 18.0F : 0.0F), dpToPx(3.0F));
        sourceBar.addView(sourceChips);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, dpToPx(38.0F), 48);
        layoutParams.topMargin = dpToPx(50.0F);
        layoutParams.setMarginStart(dpToPx(6.0F));
        layoutParams.setMarginEnd(dpToPx(8.0F));
        sourceBar.setBackgroundColor(0);
        // The bar is first added over the video, then placeSourceBar may move it below the video
        // for phones in portrait.
        videoFrame.addView(sourceBar, layoutParams);
        placeSourceBar();
        try {
            sources = new JSONArray(getIntent().getStringExtra("sources"));
        } catch (Exception e) {
            JSONArray jSONArray = new JSONArray();
            sources = jSONArray;
            jSONArray.put(source);
        }

        statusView = new TextView(this);
        populateSourceList(false);
        try {
            // Match info is shown only on non-TV devices; invalid details JSON is skipped without
            // showing it. Its width is the smaller of the display width minus 20dp and 440dp.
            String stringExtra = getIntent().getStringExtra("matchDetails");
            if (stringExtra != null && !StreamUtils.isTelevision(this)) {
                String matchScore = getIntent().getStringExtra("matchScore");
                if (matchScore == null) {
                    matchScore = "";
                }
                matchView = new MatchCardView2(this, new JSONObject(stringExtra), matchScore, new ActivityBiConsumer(this, 0));
                LinearLayout.LayoutParams matchParams = new LinearLayout.LayoutParams(Math.min(getResources().getDisplayMetrics().widthPixels - dpToPx(20.0F), dpToPx(440.0F)), -2);
                matchParams.gravity = 1;
                matchParams.setMargins(dpToPx(10.0F), dpToPx(5.0F), dpToPx(10.0F), dpToPx(5.0F));
                linearLayout.addView(matchView, matchParams);
            }
        } catch (JSONException ignored) {
        }
        // The thanks line appears only on a fresh start (no saved state), and is removed 2 s
        // later.
        if (getIntent().getBooleanExtra("sponsor_thanks", false) && bundle == null) {
            TextView textView = new TextView(this);
            thanksView = textView;
            textView.setText("Thanks for supporting DALVORIO");
            textView.setTextColor(-5653035);
            textView.setTextSize(13.0F);
            textView.setGravity(17);
            textView.setPadding(dpToPx(12.0F), dpToPx(10.0F), dpToPx(12.0F), dpToPx(10.0F));
            linearLayout.addView(textView, new LinearLayout.LayoutParams(-1, -2));
            textView.postDelayed(new UiTask(18, textView), 2000L);
        }
        setContentView(linearLayout);
        if (StreamUtils.isTelevision(this)) {
            linearLayout.post(new PlayerRelatedTask(this, 1));
        }
        // An activity recreated while in picture-in-picture applies that layout at once.
        if (Build.VERSION.SDK_INT >= 26 && isInPictureInPictureMode()) {
            applyPictureInPictureMode(true);
        }
    }

    /**
     * Created on first use by loadImage and shut down in onDestroy.
     */
    public ExecutorService imageExecutor;

    @Override
    public void onDestroy() {
        // shutdownNow interrupts running image and event tasks; the player itself was already
        // released in onStop.
        if (imageExecutor != null) {
            imageExecutor.shutdownNow();
        }
        eventExecutor.shutdownNow();
        handler.removeCallbacks(eventRefresh);
        handler.removeCallbacks(hideOverlayControls);
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean inPip, Configuration configuration) {
        super.onPictureInPictureModeChanged(inPip, configuration);
        applyPictureInPictureMode(inPip);
    }

    @Override
    public void onStart() {
        // started must be set before scheduleEventRefresh, which returns while it is false.
        super.onStart();
        started = true;
        scheduleEventRefresh();
        boolean tv = StreamUtils.isTelevision(this);
        // Phones show the intro 350 ms after the first start; otherwise any queued messages are
        // posted.
        if (!tv && !introShown) {
            handler.postDelayed(introRunnable, 350L);
        } else if (!matchCards.isEmpty()) {
            handler.post(matchCardTicker);
        }
        MatchCardView2 matchInfo = matchView;
        // Restarts match info only if onStop stopped it: a looping 5 s ticker when animations are
        // enabled, a new generation so older tasks can tell they are stale, logo loads, and a feed
        // poll every 15 s when a feed URL exists.
        if (matchInfo != null && matchInfo.scheduler == null) {
            if (Build.VERSION.SDK_INT < 26 || ValueAnimator.areAnimatorsEnabled()) {
                ValueAnimator ticker = ValueAnimator.ofFloat(0.0f, 1.0f);
                matchInfo.tickerAnimator = ticker;
                ticker.setDuration(5000L);
                matchInfo.tickerAnimator.setRepeatCount(-1);
                matchInfo.tickerAnimator.setInterpolator(new LinearInterpolator());
                matchInfo.tickerAnimator.addUpdateListener(new SpinnerFrameListener(matchInfo, 2));
                matchInfo.tickerAnimator.start();
            }
            String feedUrl = MainActivity.matchFeedUrl(matchInfo.match);
            int matchGeneration = matchInfo.counter + 1;
            matchInfo.counter = matchGeneration;
            ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2);
            matchInfo.scheduler = scheduler;
            if (matchInfo.imageView != null) {
                scheduler.execute(new LogoLoadTask(matchInfo, matchGeneration, 0));
            }
            for (int index = 0; index < matchInfo.imageViews.size(); index++) {
                matchInfo.scheduler.execute(new MultiActionTask(matchInfo, (ImageView) matchInfo.imageViews.get(index), (String) matchInfo.flagUrls.get(index), matchGeneration));
            }
            if (!feedUrl.isEmpty()) {
                matchInfo.scheduler.scheduleWithFixedDelay(new PlayerFollowUpTask(matchInfo, feedUrl, matchGeneration, 3), 0L, 15L, TimeUnit.SECONDS);
            }
        }
        // Keeps the screen on while visible; onStop clears the flag.
        getWindow().addFlags(128);
        WebView page = webView;
        // A resumed embed gets a fresh load check with the current generation, because onStop
        // cancelled the old one.
        if (page != null) {
            page.onResume();
            WebView loadingView = webView;
            cancelWebLoadCheck();
            PlaybackStatusPoller check = new PlaybackStatusPoller(this, loadingView, generation);
            webLoadCheck = check;
            handler.postDelayed(check, 2000L);
            return;
        }
        if (retryShown) {
            showRetry();
        } else if (player == null && playerView != null) {
            // With no player, playback starts through PreDrawStarter just before the next
            // draw, once the layout has sizes.
            root.getViewTreeObserver().addOnPreDrawListener(new PreDrawStarter(this));
            root.invalidate();
        }
    }

    @Override
    public void onStop() {
        // Cancels everything onStart set up; the generation bump here and another in releasePlayer
        // make pending callbacks from this attempt stale.
        started = false;
        cancelWebLoadCheck();
        handler.removeCallbacks(matchCardTicker);
        handler.removeCallbacks(introRunnable);
        handler.removeCallbacks(introHideRunnable);
        handler.removeCallbacks(eventRefresh);
        MatchCardView2 matchInfo = matchView;
        if (matchInfo != null) {
            ValueAnimator valueAnimator = matchInfo.tickerAnimator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
                matchInfo.tickerAnimator = null;
                // With the ticker stopped, its two views are reset to their starting offsets, 0
                // and 24dp.
                matchInfo.labelTop.setTranslationY(0.0f);
                matchInfo.labelBottom.setTranslationY(matchInfo.dpToPx(24));
            }

            matchInfo.counter++;
            ExecutorService executorService = matchInfo.scheduler;
            if (executorService != null) {
                executorService.shutdownNow();
                matchInfo.scheduler = null;
            }
        }
        getWindow().clearFlags(128);
        cancelLoadTimeout();
        cancelStallCheck();
        generation++;
        super.onStop();
        WebView page = webView;
        if (page != null) {
            // The WebView is only paused, not destroyed, so onStart can resume the same page.
            page.onPause();
        }
        releasePlayer();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // With the "floatingPlayer" setting on, leaving the app enters picture-in-picture when a
        // player exists and is playing.
        if (getSharedPreferences("playbackSettings", 0).getBoolean("floatingPlayer", false)) {
            ExoPlayer currentPlayer = player;
            if (currentPlayer != null && currentPlayer.isPlaying()) {
                enterPictureInPicture();
            }
        }
    }
}
