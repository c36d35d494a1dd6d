/*
 * Runs one of a few small deferred actions, chosen by an integer kind and applied to two untyped
 * arguments that each branch casts to the types it expects. The actions deliver a streams result,
 * scroll, toggle a favourite, pad an image, apply hidden sports and refresh or focus the player's
 * sources. Instances are built with a kind and two arguments and then run once, usually by posting
 * them to a handler or executor. Kind 22 fetches sources and then posts a kind 23 instance back to
 * the main handler, so the two form a fetch-then-apply pair.
 */
package app.playback;

import app.ui2.ResultConsumer;
import app.ui2.StreamUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;


import com.dalvorio.rebuilt.MainActivity;
import com.dalvorio.rebuilt.PlayerActivity;

import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one of several deferred tasks, selected by {@code kind}, on the two objects it was given.
 */
public final class MessageRunnable implements Runnable {
    /**
     * Selects the branch in run; kinds 9 and 18 to 23 have their own branches and any other value
     * falls through to the focus-request default.
     */
    public final int kind;
    /**
     * First argument; its type depends on kind, and a wrong type fails with ClassCastException
     * only when run executes.
     */
    public final Object first;
    /**
     * Second argument, cast per kind like first; some kinds accept null here, such as 22 and 23.
     */
    public final Object second;

    /**
     * Stores the three values as given, with no check that kind and the argument types agree.
     */
    public MessageRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Kind 23 uses it to mean the current source must be replaced.
        boolean replaceSource = true;
        switch (this.kind) {
            case 9:
                ((ResultConsumer) this.first).accept(this.second);
                return;
            case 18: {
                // Scrolls so the text view's top edge sits at the top of the scroll view.
                int top = ((TextView) this.second).getTop();
                ((ScrollView) this.first).scrollTo(0, top);
                return;
            }
            case 19: {
                MainActivity mainActivity = (MainActivity) this.first;
                SharedPreferences.Editor editor = mainActivity.getPreferences(Context.MODE_PRIVATE).edit();
                JSONObject item = (JSONObject) this.second;
                // Toggles the favorite flag keyed by the item's links string; the new value is the
                // negation of the current isFavorite result.
                editor.putBoolean("favorite:" + item.optString("links"), !mainActivity.isFavorite(item)).apply();
                return;
            }
            case 20: {
                MainActivity mainActivity = (MainActivity) this.first;
                ImageView imageView = (ImageView) this.second;
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Applies 4 dp of padding on all four sides, converted to pixels by the activity.
                imageView.setPadding(mainActivity.dp(4.0F), mainActivity.dp(4.0F), mainActivity.dp(4.0F), mainActivity.dp(4.0F));
                return;
            }
            case 21: {
                MainActivity mainActivity = (MainActivity) this.first;
                // Cleared first, so the loaded flag is reset even when the activity is finishing
                // or destroyed and the result is dropped.
                mainActivity.sportsLoaded = false;
                if (mainActivity.isFinishing()) {
                    return;
                }
                if (mainActivity.isDestroyed()) {
                    return;
                }
                LinkedHashSet hiddenSports = (LinkedHashSet) this.second;
                // A null set or one equal to the current set neither saves nor refreshes.
                if (hiddenSports != null && !hiddenSports.equals(mainActivity.hiddenTimSports)) {
                    mainActivity.hiddenTimSports = hiddenSports;
                    mainActivity.getSharedPreferences("app_data_cache", Context.MODE_PRIVATE).edit().putStringSet("hiddenTimSports", hiddenSports).apply();
                    // A refresh is requested only when the Sports tab or favorites mode is
                    // showing.
                    if (mainActivity.currentTab.equals("Sports") || mainActivity.favoritesMode) {
                        mainActivity.refreshIfIdle();
                    }
                }
                return;
            }
            // Fetches and filters links for the URL, then hands the result, or null on failure, to
            // kind 23 on the main handler.
            case 22: {
                String url = (String) this.second;
                PlayerActivity playerActivity = (PlayerActivity) this.first;
                Object links = null;
                try {
                    // Both timeout arguments are 12000; any exception from fetching or filtering
                    // leaves the result null.
                    links = StreamUtils.filterValidLinks(MainActivity.fetchEncryptedJson(12000, 12000, url));
                } catch (Exception e) {
                    // A failed fetch is passed on as null.
                }
                playerActivity.handler.post(new MessageRunnable(23, playerActivity, links));
                return;
            }
            // Applies refreshed sources: keeps the current source when a matching one still
            // exists, otherwise restarts playback from the first source or a kickoff entry.
            case 23: {
                PlayerActivity playerActivity = (PlayerActivity) this.first;
                // Cleared first, so the loading flag is reset even if the activity is stopped or
                // the result is null.
                playerActivity.eventFetchStarted = false;
                if (playerActivity.started && !playerActivity.isFinishing() && !playerActivity.isDestroyed()) {
                    JSONArray sources = (JSONArray) this.second;
                    // A null result, from a failed fetch, leaves all source state unchanged.
                    if (sources != null) {
                        if (Log.isLoggable("DalvorioFeed", Log.DEBUG)) {
                            Log.d("DalvorioFeed", "Refreshed " + sources.length() + " match sources");
                        }
                        boolean placeholder = StreamUtils.isKickoffPlaceholder(playerActivity.source);
                        if (sources.length() != 0) {
                            playerActivity.awaitingSources = false;
                            JSONObject current = playerActivity.source;
                            String currentKey = StreamUtils.serializeStream(current);
                            String currentName = current.optString("name");
                            // Prefer a source with the same stream and name, else the first with the same stream.
                            JSONObject match = null;
                            for (int i = 0; i < sources.length(); i++) {
                                JSONObject candidate = sources.optJSONObject(i);
                                if (candidate != null && currentKey.equals(StreamUtils.serializeStream(candidate))) {
                                    if (currentName.equals(candidate.optString("name"))) {
                                        match = candidate;
                                        break;
                                    }
                                    if (match == null) {
                                        match = candidate;
                                    }
                                }
                            }
                            // The current source is kept only when it is not a placeholder, no
                            // play overlay is active, and a matching source exists.
                            if (!placeholder && !playerActivity.retryShown && match != null) {
                                replaceSource = false;
                            }
                            // When keeping the current source and the new list serializes
                            // identically to the old one, nothing needs updating.
                            if (!replaceSource && sources.toString().equals(playerActivity.sources.toString())) {
                                return;
                            }
                            playerActivity.sources = sources;
                            // Replacing the source clears the failed keys, picks the first new
                            // source, and restarts the player from it.
                            if (replaceSource) {
                                playerActivity.failedKeys.clear();
                                playerActivity.source = sources.optJSONObject(0);
                                playerActivity.releasePlayer();
                                playerActivity.resumePlayback();
                            } else {
                                playerActivity.source = match;
                            }
                            playerActivity.populateSourceList(false);
                            return;
                        }
                        // An empty list with a real source playing is tolerated once; a second
                        // empty refresh, or one with the overlay active, falls through to the
                        // kickoff entry.
                        if (!placeholder && !playerActivity.retryShown && !playerActivity.awaitingSources) {
                            // The first empty refresh only marks that sources are awaited.
                            playerActivity.awaitingSources = true;
                        } else if (!placeholder) {
                            playerActivity.source = StreamUtils.kickoffEntry();
                            playerActivity.sources = new JSONArray().put(playerActivity.source);
                            playerActivity.failedKeys.clear();
                            playerActivity.releasePlayer();
                            playerActivity.populateSourceList(false);
                            playerActivity.resumePlayback();
                        }
                    }
                }
                return;
            }
            // For all other kinds, moves focus to the given view only when no play overlay is
            // active and the player's controller is fully visible.
            default: {
                PlayerActivity playerActivity = (PlayerActivity) this.first;
                if (!playerActivity.retryShown && playerActivity.playerView.isControllerFullyVisible()) {
                    ((View) this.second).requestFocus();
                }
                return;
            }
        }
    }
}
