package app.ui2;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvorio.rebuilt.PlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public final class MatchCardView2 extends LinearLayout {
    public final PlayerActivity activity;
    /**
     * imageViews and flagUrls are parallel, because createTeamView adds to both at once; index 0
     * is team A and index 1 is team B.
     */
    public final ArrayList imageViews;
    public final ArrayList flagUrls;
    public final JSONObject match;
    public final ActivityBiConsumer callback;
    public final TextView labelTop;
    public final TextView labelBottom;
    public final LinearLayout infoPanel;
    public final TextView statusText;
    public final RollingTextView scoreView;
    public FrameLayout imageContainer;
    public ImageView imageView;
    public ScheduledExecutorService scheduler;
    public int counter;
    public ValueAnimator tickerAnimator;

    public MatchCardView2(PlayerActivity activity, JSONObject match, String score, ActivityBiConsumer callback) {
        super(activity);
        this.imageViews = new ArrayList<>();
        this.flagUrls = new ArrayList<>();
        this.activity = activity;
        this.match = match;
        this.callback = callback;
        setOrientation(0);
        setGravity(16);
        setPadding(0, 0, 0, 0);
        setBackground(new ShineCardDrawable(getResources().getDisplayMetrics().density));
        setOutlineProvider(new CardOutlineProvider(this));
        setClipToOutline(true);
        FrameLayout frameLayout = new FrameLayout(activity);
        frameLayout.setBackground(new RibbonDrawable(getResources().getDisplayMetrics().density));
        frameLayout.setPadding(0, 0, dpToPx(12), 0);
        frameLayout.setContentDescription("Watching");
        FrameLayout textContainer = new FrameLayout(activity);
        frameLayout.addView(textContainer, new FrameLayout.LayoutParams(-1, dpToPx(24), 17));
        this.labelTop = createLabel(12, -1, "Watching");
        this.labelTop.setTypeface(null, 1);
        this.labelTop.setGravity(17);
        // Both labels are hidden from accessibility services (2), and the ribbon's content
        // description supplies the spoken text instead.
        this.labelTop.setImportantForAccessibility(2);
        TextView labelBottom = createLabel(12, -1, "Watching");
        this.labelBottom = labelBottom;
        labelBottom.setTypeface(null, 1);
        this.labelBottom.setGravity(17);
        this.labelBottom.setImportantForAccessibility(2);
        // The second label starts one container height (24dp) below the first. Since the 24dp
        // FrameLayout clips its children, only labelTop is visible.
        this.labelBottom.setTranslationY(dpToPx(24));
        textContainer.addView(this.labelTop, new FrameLayout.LayoutParams(-1, -1));
        textContainer.addView(this.labelBottom, new FrameLayout.LayoutParams(-1, -1));
        addView(frameLayout, new LinearLayout.LayoutParams(dpToPx(84), dpToPx(66)));
        LinearLayout infoPanel = new LinearLayout(activity);
        this.infoPanel = infoPanel;
        infoPanel.setOrientation(1);
        this.infoPanel.setGravity(16);
        this.infoPanel.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
        FrameLayout panelWrapper = new FrameLayout(activity);
        addView(panelWrapper, new LinearLayout.LayoutParams(0, dpToPx(66), 1.0f));
        panelWrapper.addView(this.infoPanel, new FrameLayout.LayoutParams(-1, -1));
        String teamA = match.optString("teamAName");
        String teamB = match.optString("teamBName");
        this.statusText = createLabel(8, -12056, "");
        this.statusText.setVisibility(8);
        LinearLayout scoreRow = new LinearLayout(activity);
        scoreRow.setGravity(16);
        scoreRow.addView(createTeamView(teamA, match.optString("teamAFlag")), new LinearLayout.LayoutParams(0, -2, 1.0f));
        this.scoreView = new RollingTextView(activity);
        this.scoreView.textSize = 16.0f;
        this.scoreView.invalidate();
        this.scoreView.setText(score.isEmpty() ? "–" : score);
        // The score takes 1.8 shares against 1 for each team. With 380px to spread, the score gets
        // 180px and each team 100px.
        scoreRow.addView(this.scoreView, new LinearLayout.LayoutParams(0, dpToPx(26), 1.8f));
        scoreRow.addView(createTeamView(teamB, match.optString("teamBFlag")), new LinearLayout.LayoutParams(0, -2, 1.0f));
        this.infoPanel.addView(scoreRow, new LinearLayout.LayoutParams(-1, dpToPx(58)));
        if (match.optString("matchImage").trim().startsWith("https://")) {
            // 4 hides the score panel while keeping its space; the image container added below
            // starts GONE (8).
            this.infoPanel.setVisibility(4);
            int bleed = dpToPx(20);
            frameLayout.setTranslationZ(dpToPx(1));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) panelWrapper.getLayoutParams();
            // A negative left margin slides the panel 20dp under the ribbon, which is lifted by
            // translationZ so it stays on top. The extra left padding on infoPanel and eventLabel
            // keeps their content clear of that overlap.
            lp.leftMargin = -bleed;
            panelWrapper.setLayoutParams(lp);
            this.infoPanel.setPadding(dpToPx(8) + bleed, dpToPx(4), dpToPx(8), dpToPx(4));
            this.imageContainer = new FrameLayout(activity);
            this.imageContainer.setVisibility(8);
            panelWrapper.addView(this.imageContainer, new FrameLayout.LayoutParams(-1, -1));
            this.imageView = new ImageView(activity);
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.imageContainer.addView(this.imageView, new FrameLayout.LayoutParams(-1, -1));
            View overlay = new View(activity);
            // The overlay fades from fully transparent at the top to the second color at the
            // bottom, behind the event name anchored at the bottom (gravity 80).
            overlay.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, -1442312936}));
            this.imageContainer.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
            TextView eventLabel = createLabel(11, -1, match.optString("eventName"));
            eventLabel.setTypeface(null, 1);
            eventLabel.setSingleLine();
            eventLabel.setEllipsize(TextUtils.TruncateAt.END);
            eventLabel.setPadding(dpToPx(8) + bleed, 0, dpToPx(8), dpToPx(4));
            this.imageContainer.addView(eventLabel, new FrameLayout.LayoutParams(-1, -2, 80));
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 2.75, 25dp is 68.75
     * + 0.5, giving 69px.
     */
    public final int dpToPx(int dp) {
        return (int) ((dp) * getResources().getDisplayMetrics().density + 0.5f);
    }

    public final TextView createLabel(int textSize, int textColor, String text) {
        TextView v = new TextView(getContext());
        v.setText(text);
        v.setTextSize(textSize);
        v.setTextColor(textColor);
        return v;
    }

    /**
     * Does network I/O, so it must run off the main thread. Returns false for a non-https URL, a
     * body over the size cap, bytes that do not decode, or any exception. Returns true once the
     * bitmap has been handed to the UI thread together with target and generation.
     */
    public final boolean loadImage(ImageView target, String url, int maxW, int maxH, int generation) {
        try {
            if (!url.startsWith("https://")) {
                return false;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                byte[] imageBytes;
                try (InputStream stream = conn.getInputStream();
                     ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                    byte[] chunk = new byte[8192];
                    int read;
                    while ((read = stream.read(chunk)) != -1) {
                        // The match image may be larger than a team flag
                        int cap = (target == imageView) ? 12582912 : 2000000;
                        // The cap is checked before each chunk is written, so a body of exactly
                        // the cap is accepted: 12582912 bytes (12 MiB) for the match image,
                        // 2000000 for any other target. Returning here still closes both streams
                        // and disconnects in the finally block.
                        if (buffer.size() + read > cap) {
                            return false;
                        }

                        buffer.write(chunk, 0, read);
                    }

                    imageBytes = buffer.toByteArray();
                }

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // This first pass reads only the dimensions. If the bytes are not an image, the
                // sizes come back as -1, the loop exits at once and the full decode returns null.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opts);
                opts.inSampleSize = 1;

                while (true) {
                    if (opts.outWidth / opts.inSampleSize <= maxW && opts.outHeight / opts.inSampleSize <= maxH) {
                        opts.inJustDecodeBounds = false;
                        Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, opts);
                        if (bmp == null) {
                            return false;
                        }

                        // Views may only be touched on the UI thread, so the bitmap is posted
                        // there rather than applied here.
                        activity.runOnUiThread(new MultiActionTask(this, generation, target, bmp, 4));
                        return true;
                    }

                    // The sample size doubles until both sides fit: a 1600x900 image with maxW 400
                    // and maxH 300 stops at 4, giving 400x225.
                    opts.inSampleSize *= 2;
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a column with a 25dp flag above a name of up to two lines. The flag is left empty
     * here, and its URL is queued in flagUrls for loading.
     */
    public final LinearLayout createTeamView(String name, String flagUrl) {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(1);
        container.setGravity(17);
        ImageView flag = new ImageView(activity);
        flag.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(flag, new LinearLayout.LayoutParams(dpToPx(25), dpToPx(25)));
        imageViews.add(flag);
        flagUrls.add(flagUrl);
        TextView label = createLabel(10, -1, name);
        label.setGravity(17);
        label.setMaxLines(2);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setContentDescription(name);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, dpToPx(26));
        layoutParams.topMargin = dpToPx(3);
        container.addView(label, layoutParams);
        return container;
    }
}
