/*
 * Runnable whose action code picks one of five jobs; host, data, extra and requestId are cast to
 * different types for each job. Action 2 fetches a playlist and posts action 0 to build the
 * playlist screen on the UI handler. Action 1 shows the player render picker. Action 3 asks a
 * MatchCardView2 to load an image, and actions 4 and above apply the loaded bitmap. Actions 0 and
 * 4+ drop stale results by comparing requestId with a counter on the host.
 */
package app.ui2;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.image.ImageApplyTask;
import app.ui.UiTask;

import com.dalvorio.rebuilt.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MultiActionTask implements Runnable {
    public final int action;
    /**
     * Both MainActivity and MatchCardView2 hosts fit the KeyEvent.Callback type; each branch casts
     * it back.
     */
    public final KeyEvent.Callback host;
    public final int requestId;
    public final Object data;
    public final Object extra;

    public MultiActionTask(KeyEvent.Callback host, int requestId, Object data, Object extra, int action) {
        this.action = action;
        this.host = host;
        this.requestId = requestId;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Action 1: data holds the renderer labels, requestId the index currently selected, and extra
     * the preferences passed to RendererSelector.
     */
    public MultiActionTask(MainActivity host, String[] data, int requestId, SharedPreferences extra) {
        this.action = 1;
        this.host = host;
        this.data = data;
        this.requestId = requestId;
        this.extra = extra;
    }

    /**
     * Action 2: extra is the playlist location, data the source playlist object, and requestId the
     * generation to carry into action 0.
     */
    public MultiActionTask(MainActivity host, String extra, int requestId, JSONObject data) {
        this.action = 2;
        this.host = host;
        this.extra = extra;
        this.requestId = requestId;
        this.data = data;
    }

    /**
     * Action 3: extra is the image URL, data the target view, and requestId the load's sequence
     * number.
     */
    public MultiActionTask(MatchCardView2 host, ImageView data, String extra, int requestId) {
        this.action = 3;
        this.host = host;
        this.data = data;
        this.extra = extra;
        this.requestId = requestId;
    }

    @Override public void run() {
        if (action == 0) {
            MainActivity activity = (MainActivity) host;
            // A newer request has bumped requestCounter or the activity is closing, so this result
            // is dropped.
            if (requestId != activity.requestCounter || activity.isFinishing() || activity.isDestroyed())
                return;
            activity.busy = false;
            // Computed before overlayData is cleared below; it decides whether the chosen group
            // and autoOpened survive the rebuild.
            boolean sameOverlay = ((JSONObject) data) == activity.overlayData;
            activity.sportChannelList = (JSONArray) extra;
            activity.fallbackLogo = ((JSONObject) data).optString("logo").trim();
            activity.contentLayout.removeAllViews();
            activity.scrollView.scrollTo(0, 0);
            LinearLayout header = new LinearLayout(activity);
            header.setGravity(Gravity.CENTER_VERTICAL);
            ImageButton back = new ImageButton(activity);
            back.setImageDrawable(new IconDrawable("back", activity.getResources().getDisplayMetrics().density));
            back.setScaleType(ImageView.ScaleType.FIT_CENTER);
            back.setPadding(activity.dp(12), activity.dp(12), activity.dp(12), activity.dp(12));
            back.setContentDescription(activity.currentTab.equals("Menu") ? "Back to saved playlists"
                    : "Back to categories");
            back.setBackground(new RippleDrawable(ColorStateList.valueOf(0x40FF66B5), null, activity.roundedBox(0xFFFFFFFF, 0, 10)));
            header.addView(back, new LinearLayout.LayoutParams(activity.dp(48), activity.dp(48)));
            back.setOnClickListener(new ActionClickListener3(activity, 0));
            TextView title = activity.makeText(19, 0xFFFFFFFF, ((JSONObject) data).optString("name", "Playlist"));
            title.setSingleLine();
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setGravity(Gravity.CENTER_VERTICAL);
            header.addView(title, new LinearLayout.LayoutParams(0, activity.dp(48), 1f));
            // An existing overlay header is removed first so only one sits in rootLayout;
            // mainFrame is shown here but hidden again a few steps later.
            if (activity.overlayLayout != null) {
                activity.rootLayout.removeView(activity.overlayLayout);
                activity.overlayLayout = null;
                activity.overlayData = null;
                activity.mainFrame.setVisibility(View.VISIBLE);
            }
            activity.overlayData = (JSONObject) data;
            // A different playlist resets lastTitle to the All tab and clears autoOpened;
            // reopening the same one keeps both.
            if (!sameOverlay) {
                activity.lastTitle = "";
                activity.autoOpened = false;
            }
            activity.mainFrame.setVisibility(View.GONE);
            activity.searchBar.setVisibility(View.GONE);
            activity.overlayLayout = header;
            // The header is inserted directly after mainFrame in rootLayout, taking its place
            // while mainFrame is gone.
            activity.rootLayout.addView(header, activity.rootLayout.indexOfChild(activity.mainFrame) + 1, new LinearLayout.LayoutParams(-1, activity.dp(48)));
            // LinkedHashSet keeps group names in first-seen order and drops repeats, e.g. groups
            // A, B, A give tabs A, B.
            LinkedHashSet<String> titles = new LinkedHashSet<>();
            for (int index = 0; index < ((JSONArray) extra).length(); index++)
                try {
                    // Entries with visible false, a blank group, or a parse failure are left out
                    // of the tabs.
                    JSONObject channel = MainActivity.parseEntry(((JSONArray) extra).getJSONObject(index), "channel");
                    String channelTitle = channel.optString("group").trim();
                    if (channel.optBoolean("visible", true) && !channelTitle.isEmpty())
                        titles.add(channelTitle);
                } catch (JSONException ignored) {
                }
            HorizontalScrollView scroll = new HorizontalScrollView(activity);
            scroll.setHorizontalScrollBarEnabled(false);
            LinearLayout tabsRow = new LinearLayout(activity);
            scroll.addView(tabsRow);
            LinearLayout tabHost = new LinearLayout(activity);
            tabHost.setGravity(Gravity.CENTER_VERTICAL);
            tabHost.setBackgroundColor(0xFF151924);
            TextView gridButton = activity.makeChip(activity.autoOpened ? "▦" : "☷", false);
            gridButton.setTextSize(22);
            gridButton.setPadding(0, 0, 0, 0);
            gridButton.setContentDescription(activity.autoOpened ? "Switch to grid view" : "Switch to list view");
            tabHost.addView(gridButton,
                    new LinearLayout.LayoutParams(activity.dp(44), activity.dp(44)));
            tabHost.addView(scroll,
                    new LinearLayout.LayoutParams(0, activity.dp(44), 1f));
            activity.contentLayout.addView(tabHost);
            LinearLayout panel = new LinearLayout(activity);
            panel.setOrientation(LinearLayout.VERTICAL);
            activity.contentLayout.addView(panel);
            // A remembered group that this playlist lacks falls back to "", the All tab.
            if (!titles.contains(activity.lastTitle))
                activity.lastTitle = "";
            // One ImageApplyTask fills panel; the grid toggle and every tab chip rerun it after
            // changing state.
            ImageApplyTask filterTask = new ImageApplyTask(activity, (JSONObject) data, (JSONArray) extra, panel, 2);
            gridButton.setOnClickListener(new ClickActionListener(activity, gridButton, filterTask, 2));
            ArrayList<String> titleList = new ArrayList<>();
            // The empty title stands for All and is always the leftmost chip.
            titleList.add("");
            titleList.addAll(titles);
            for (String currentTitle : titleList) {
                TextView chip = activity.makeChip(currentTitle.isEmpty() ? "All" : currentTitle, false);
                chip.setPadding(activity.dp(14), 0, activity.dp(14), 0);
                TextView chipLabel = chip;
                // The chip matching lastTitle gets the highlight colour and a visible underline;
                // the others hide it.
                chipLabel.setTextColor(currentTitle.equals(activity.lastTitle) ? 0xFFFF5BAD : 0xFFE0E4EE);
                chipLabel.setTypeface(null, android.graphics.Typeface.NORMAL);
                chipLabel.setBackgroundColor(0x00000000);
                View indicator = new View(activity);
                indicator.setBackground(
                        activity.roundedBox(0xFFFF5BAD, 0, 2));
                indicator.setVisibility(currentTitle.equals(activity.lastTitle)
                        ? View.VISIBLE : View.INVISIBLE);
                FrameLayout chipFrame = new FrameLayout(activity);
                chipFrame.addView(chip,
                        new FrameLayout.LayoutParams(-1, -1));
                chipFrame.addView(indicator,
                        new FrameLayout.LayoutParams(activity.dp(20),
                                activity.dp(2),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
                tabsRow.addView(chipFrame, new LinearLayout.LayoutParams(-2, activity.dp(40)));
                String selectedTitle = currentTitle;
                chip.setOnClickListener(new TrackChoiceListener(activity, selectedTitle, tabsRow, chipFrame, filterTask, 0));
            }
            // Renders the initial panel for the selected group.
            filterTask.run();
        } else if (action == 1) {
            MainActivity activity = (MainActivity) host;
            RendererSelector selector = new RendererSelector(activity, (SharedPreferences) extra);
            UpdateDialog rendererDialog = new UpdateDialog(activity, "Player Render", "Player Render");
            RadioButton selectedButton = null;
            // Exactly three buttons are built, so data needs at least three labels; a requestId of
            // 0 to 2 marks that button selected, any other value selects none.
            for (int index = 0; index < 3; index++) {
                boolean isSelected = index == requestId;
                RadioButton button = new RadioButton(activity);
                button.setText(((String[]) data)[index]);
                button.setTextColor(Color.WHITE);
                button.setTextSize(14);
                button.setPadding(activity.dp(12), 0, activity.dp(10), 0);
                button.setCompoundDrawablePadding(activity.dp(8));
                button.setButtonTintList(ColorStateList.valueOf(
                        isSelected ? 0xFFFF77BC : 0xFFA5B2C8));
                button.setBackground(activity.roundedBox(
                        isSelected ? 0xFF291A32 : 0xFF131A2A,
                        isSelected ? 0xFF8F476F : 0xFF34384E,
                        12));
                button.setChecked(isSelected);
                StreamUtils.applyFocusRing(button, 12, 0);
                // Each button passes its own index, the dialog and the shared selector to
                // DismissAndPickListener.
                button.setOnClickListener(new DismissAndPickListener(rendererDialog, selector, index));
                rendererDialog.listLayout.addView(button, rendererDialog.createSpacedParams(46));
                if (isSelected)
                    selectedButton = button;
            }
            rendererDialog.addActionButton("Cancel",
                    new UiTask(15, rendererDialog));
            rendererDialog.show();
            // Focus moves to the selected option only when one exists and StreamUtils.isTelevision
            // reports true.
            if (selectedButton != null && StreamUtils.isTelevision(activity))
                selectedButton.requestFocus();
        } else if (action == 2) {
            String playlistUrl = (String) extra;
            int generation = requestId;
            JSONObject source = (JSONObject) data;
            MainActivity activity = (MainActivity) host;
            Handler handler = activity.uiHandler;
            try {
                // An http or https address is downloaded with fetchPlaylist; anything else goes to
                // fetchEncryptedJson.
                JSONArray channels = playlistUrl.startsWith("https://") || playlistUrl.startsWith("http://")
                        ? MainActivity.fetchPlaylist(playlistUrl)
                        : MainActivity.fetchEncryptedJson(12000, 12000, playlistUrl);
                // Success posts action 0 with the same generation, so it can still be discarded if
                // a newer request has started; any exception instead posts a ScrollRestoreTask.
                handler.post(new MultiActionTask(activity, generation, source, channels, 0));
            } catch (Exception exception) {
                handler.post(new ScrollRestoreTask(activity, generation, 0));
            }
        } else if (action == 3) {
            ((MatchCardView2) host).loadImage((ImageView) data, (String) extra, 128, 128, requestId);
        } else {
            MatchCardView2 card = (MatchCardView2) host;
            // Skips the bitmap when the card's counter has moved on or the activity is destroyed,
            // so a slow load cannot overwrite a newer image.
            if (requestId != card.counter || card.activity.isDestroyed())
                return;
            Bitmap bitmap = (Bitmap) extra;
            ImageView target = (ImageView) data;
            target.setImageBitmap(bitmap);
            // Only the card's main imageView reveals imageContainer; other targets just receive
            // the bitmap.
            if (target == card.imageView)
                card.imageContainer.setVisibility(View.VISIBLE);
        }
    }
}
