/*
 * Performs one of many actions chosen by an integer code when run. The codes that fetch data (1,
 * 16, 17, 18, 21) make blocking network calls and pass their results back through the activity's
 * uiHandler, while the others act on the activity or its views directly. Fetch failures are mostly
 * swallowed; code 18 instead posts a new task with code 22, which falls to the default branch that
 * records the load error.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvorio.rebuilt.MainActivity;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import app.dialog.UiTask;
import forms.StreamFormHelper;
import app.playback.MessageRunnable;
import app.widget.DismissClickListener;

public final class ActionTask implements Runnable {
    public final int action;
    public final MainActivity activity;

    public ActionTask(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        switch (action) {
            case 0 -> activity.finish();
            case 1 -> {
                // A failed fetch leaves apiChannels null, and DataRefresher still receives that
                // null with third argument 0 rather than being skipped.
                JSONArray apiChannels = null;
                try {
                    apiChannels = StreamUtils.fetchSportsChannels();
                } catch (Exception ignored) {
                }
                activity.uiHandler.post(new DataRefresher(activity, apiChannels, 0));
            }
            case 2 -> activity.openUrl(activity.eventBannerUrl);
            case 3 -> activity.refreshNow();
            case 4 -> activity.prefetchVisibleLinks();
            case 5 -> {
                // Builds the stream dialog: a link field, then a toggle and a panel holding four
                // optional fields, with the toggle and panel stored on the holder so its listeners
                // can reach them.
                StreamFormHelper holder = new StreamFormHelper(activity, new PlayerLauncher(activity));
                UpdateDialog dialog = holder.dialog;
                LinearLayout listLayout = dialog.listLayout;
                EditText linkInput = dialog.addInputField(listLayout, "Stream URL", "Website", true, 56);
                linkInput.setImeOptions(EditorInfo.IME_ACTION_GO);
                TextView advancedToggle = dialog.createLabelButton(-15460826, -1, "Advanced options");
                holder.advancedToggle = advancedToggle;
                advancedToggle.setGravity(Gravity.CENTER_VERTICAL);
                holder.advancedToggle.setPadding(activity.dp(14.0f), 0, activity.dp(14.0f), 0);
                listLayout.addView(holder.advancedToggle, dialog.createSpacedParams(44));
                LinearLayout advancedPanel = new LinearLayout(dialog.activity);
                advancedPanel.setOrientation(LinearLayout.VERTICAL);
                holder.advancedPanel = advancedPanel;
                listLayout.addView(advancedPanel);
                EditText agentInput = dialog.addInputField(holder.advancedPanel, "User Agent", "Contact Us", false, 49);
                EditText refererInput = dialog.addInputField(holder.advancedPanel, "Referer", "Join Us", true, 49);
                EditText originInput = dialog.addInputField(holder.advancedPanel, "Origin", "Website", true, 49);
                EditText licenseInput = dialog.addInputField(holder.advancedPanel, "License URL", "Copyright", true, 49);
                // The advanced panel starts expanded, and the toggle's DismissClickListener with
                // code 6 is given the holder it acts on.
                holder.setAdvancedExpanded(true);
                holder.advancedToggle.setOnClickListener(new DismissClickListener(6, holder));
                View playButton = dialog.addDualButtons("Cancel", new app.ui.UiTask(15, dialog), "\u25B6   Play",
                        new StreamFormSubmit(holder, linkInput, agentInput, refererInput, originInput, licenseInput));
                playButton.setContentDescription("Play stream");
                // The keyboard's go action in the link field is routed to playButton through
                // EditorActionListener code 2.
                linkInput.setOnEditorActionListener(new EditorActionListener(2, playButton));
                dialog.show();
                // Focus moves to the link field only when StreamUtils.isTelevision returns true for
                // the activity.
                if (StreamUtils.isTelevision(activity)) {
                    linkInput.requestFocus();
                }
            }
            case 6 -> activity.showSupportDialog("Contact Us", "Contact Viewora through Telegram or Discord.");
            case 7 -> {
                // Shares a plain-text message through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain");
                String shareText = "Viewora\nhttps://viewora.example/";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                activity.startActivity(Intent.createChooser(shareIntent, "Share Viewora"));
            }
            case 8 -> activity.openUrl("https://t.me/example_channel");
            case 9 ->
                    activity.showSupportDialog("Copyright", "For copyright inquiries, contact Viewora through the official support links.");
            case 10 -> activity.openUrl("https://viewora.example/");
            case 11 -> activity.showPlaylistsDialog();
            case 12 -> activity.openUrl("https://viewora.example/");
            case 13 -> activity.openUrl("https://t.me/example_channel");
            case 14 -> activity.showSupportDialog("WhatsApp Channel", "The channel link is unavailable. Use the official support links for updates.");
            case 15 -> activity.openUrl("https://discord.gg/example");
            case 16 -> {
                Set<String> visibilityResult = null;
                try {
                    JSONObject json = StreamUtils.fetchJson("https://admin.viewora.example/api/public/sports-visibility");
                    JSONArray arr = json.getJSONArray("hidden");
                    Set<String> set = new LinkedHashSet<>();
                    for (int i = 0; i < arr.length(); ++i) {
                        String ref = arr.getString(i);
                        // Only references starting with the tim-streams: prefix are kept; the
                        // LinkedHashSet drops duplicates and keeps the server's order.
                        if (ref.startsWith("tim-streams:")) {
                            set.add(ref);
                        }
                    }
                    visibilityResult = set;
                } catch (Exception ignored) {
                }
                // Any failure, including a missing hidden array, posts null rather than a partial
                // set.
                activity.uiHandler.post(new MessageRunnable(21, activity, visibilityResult));
            }
            case 17 -> {
                try {
                    // Only the first object of the response is used; if it is missing nothing is
                    // posted, and the message is trimmed while the URL is passed as is.
                    JSONArray data = MainActivity.fetchEncryptedJson(12000, 12000, "app.txt");
                    JSONObject obj = data.optJSONObject(0);
                    if (obj != null) {
                        String message = obj.optString("message").trim();
                        String messageUrl = obj.optString("message_url");
                        activity.uiHandler.post(new UiTask(activity, message, messageUrl, 5));
                    }
                } catch (Exception ignored) {
                }
            }
            case 18 -> {
                Handler handler = activity.uiHandler;
                try {
                    JSONArray categories = MainActivity.fetchEncryptedJson(12000, 12000, "categories.txt");
                    // Categories are cached before being posted with code 2, so a later failure in
                    // the sports fetch still leaves them saved.
                    activity.getSharedPreferences("app_data_cache", Context.MODE_PRIVATE).edit().putString("categories", categories.toString()).apply();
                    handler.post(new DataRefresher(activity, categories, 2));
                    JSONArray apiSports = null;
                    // Takes the first parsed category whose trimmed name equals sports ignoring
                    // case and fetches the file named by its api field.
                    for (int i = 0; i < categories.length(); ++i) {
                        JSONObject category = MainActivity.parseEntry(categories.getJSONObject(i), "cat");
                        if (!"sports".equalsIgnoreCase(category.optString("name").trim())) continue;
                        apiSports = MainActivity.fetchEncryptedJson(12000, 12000, category.optString("api"));
                        break;
                    }
                    // With no sports category, an empty array is cached and posted with code 3,
                    // overwriting the cached sports list.
                    if (apiSports == null) {
                        apiSports = new JSONArray();
                    }
                    activity.getSharedPreferences("app_data_cache", Context.MODE_PRIVATE).edit().putString("sports", apiSports.toString()).apply();
                    handler.post(new DataRefresher(activity, apiSports, 3));
                } catch (Exception ignored) {
                    // Any exception from either fetch or the caching posts code 22, which reaches
                    // the default branch below.
                    handler.post(new ActionTask(activity, 22));
                }
            }
            case 19 -> {
                // The nav container is hidden only while floatingVisible is set; INVISIBLE keeps
                // its layout space.
                if (activity.floatingVisible) {
                    activity.navContainer.setVisibility(View.INVISIBLE);
                }
            }
            case 20 -> {
                // The refresh time is recorded first; overlayData, when present, is played instead
                // of refreshing all lists, and the toast shows in both cases.
                activity.lastRefreshTime = SystemClock.elapsedRealtime();
                JSONObject playable = activity.overlayData;
                if (playable != null) {
                    activity.playChannel(playable);
                } else {
                    activity.refreshAll();
                }
                StreamUtils.buildToast(activity, "Refreshing\u2026").show();
            }
            case 21 -> {
                JSONArray eventsResult = null;
                try {
                    eventsResult = MainActivity.fetchEncryptedJson(12000, 12000, "events.txt");
                } catch (Exception ignored) {
                }
                // The array and its string form are both posted, and both are null when the fetch
                // failed.
                Object updatePayload = eventsResult != null ? eventsResult.toString() : null;
                activity.uiHandler.post(new UiTask(activity, eventsResult, updatePayload, 7));
            }
            default -> {
                // Loading the categories failed
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.refreshEvents = false;
                    activity.refreshCategories = false;
                    // The error screen is requested only when no categories were loaded earlier;
                    // loadErrored is set either way.
                    activity.showErrorState = activity.categories.length() == 0;
                    activity.loadErrored = true;
                    // refreshIfIdle runs only on the two tabs that show this data.
                    if (activity.currentTab.equals("Categories") || activity.currentTab.equals("Sports")) {
                        activity.refreshIfIdle();
                    }
                }
            }
        }
    }
}
