/*
 * Routes clicks from several screens through one listener: the constructor fixes a kind, a target
 * and a payload, and onClick casts both to the types that kind expects before acting. Kinds 0 and
 * 1 drive MainActivity (a refresh with a spinning icon, and tab switching with a slide animation).
 * Kinds 2 and 3 drive PlayerActivity (returning a chosen related match, and switching the stream
 * source). Kind 4 opens a link in a browser, and any other kind pastes clipboard text into an
 * EditText for an UpdateDialog. Nothing is checked when the listener is built, so a kind paired
 * with the wrong target type throws ClassCastException only when clicked.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.UiTask;

import com.dalvorio.rebuilt.MainActivity;
import com.dalvorio.rebuilt.PlayerActivity;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Generic View.OnClickListener that dispatches by an integer kind to a per-screen action. The
 * kind selects which (activity/tab/json/editText) combination the action needs.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick; 0 to 4 are distinct actions and every other value falls into
     * the clipboard-paste branch.
     */
    public final int kind;
    /**
     * The object acted on; its required class depends on kind: MainActivity, PlayerActivity, any
     * Activity, or UpdateDialog.
     */
    public final Object target;
    /**
     * Per-kind argument: the icon TextView, a tab name, a related match path, a source JSONObject,
     * a String array holding a URL at index 1, or the EditText to fill.
     */
    public final Object payload;

    public ActionClickListener2(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                ((TextView) payload).animate().rotationBy(180.0f).setDuration(300).start();
                activity.refreshAll();
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                String newTab = (String) payload;
                // The else branch runs only in TV mode, when the tapped tab is already current
                // and no overlay, busy flag, favourites mode or search text is active; then a
                // re-tap just scrolls to the top. Outside TV mode every tap, even on the
                // current tab, rebuilds the tab and clears search and favourites.
                if (!StreamUtils.isTelevision(activity)
                        || !newTab.equals(activity.currentTab)
                        || activity.overlayLayout != null
                        || activity.busy
                        || activity.favoritesMode
                        || !activity.searchQuery.isEmpty()) {
                    List<String> tabs = Arrays.asList("Events", "Categories", "Sports", "Menu");
                    // The sign of the index difference gives the slide direction: going from
                    // Events (0) to Sports (2) gives 1, so the new page enters from the right. A
                    // name not in the list has index -1.
                    int direction = Integer.compare(tabs.indexOf(newTab),
                            tabs.indexOf(activity.currentTab));
                    // Animate only clear left/right navigation.
                    boolean animate = !StreamUtils.isTelevision(activity)
                            && direction != 0 && activity.scrollView.getWidth() > 0
                            && activity.scrollView.getHeight() > 0
                            && (Build.VERSION.SDK_INT < 26
                            || ValueAnimator.areAnimatorsEnabled());
                    // slideSnapshot holds the outgoing snapshot; one left over from an earlier
                    // unfinished slide is cancelled and removed first, so at most one exists.
                    FrameLayout frame = (FrameLayout) activity.scrollView.getParent();
                    if (activity.slideSnapshot != null) {
                        activity.slideSnapshot.animate().cancel();
                        frame.removeView(activity.slideSnapshot);
                        activity.slideSnapshot = null;
                    }
                    // Cancelling and zeroing the translation makes the snapshot below capture the
                    // page at rest, even if a previous slide was mid-flight.
                    activity.scrollView.animate().cancel();
                    activity.scrollView.setTranslationX(0.0f);
                    if (animate) {
                        // Snapshot the current page so it can slide out while the new one slides in.
                        Bitmap bitmap = Bitmap.createBitmap(activity.scrollView.getWidth(),
                                activity.scrollView.getHeight(), Bitmap.Config.ARGB_8888);
                        activity.scrollView.draw(new Canvas(bitmap));
                        ImageView snapshot = new ImageView(activity);
                        snapshot.setImageBitmap(bitmap);
                        // Inserting at navContainer's index places the snapshot beneath the
                        // navigation, so the navigation stays drawn over the sliding image.
                        frame.addView(snapshot, frame.indexOfChild(activity.navContainer),
                                new FrameLayout.LayoutParams(
                                        activity.scrollView.getWidth(),
                                        activity.scrollView.getHeight()));
                        // The snapshot is laid out right away at the scroll view's bounds, so it
                        // shows in place before the next layout pass.
                        snapshot.layout(activity.scrollView.getLeft(),
                                activity.scrollView.getTop(),
                                activity.scrollView.getRight(),
                                activity.scrollView.getBottom());
                        activity.slideSnapshot = snapshot;
                    }
                    activity.navCounter++;
                    activity.currentTab = newTab;
                    activity.searchQuery = "";
                    // The field is touched only when it holds text, so an already empty field gets
                    // no setText call.
                    if (activity.searchField != null
                            && activity.searchField.length() > 0) {
                        activity.searchField.setText("");
                    }
                    activity.favoritesMode = false;
                    // These calls run after the state fields above are set, so the rebuild sees
                    // the new tab with search and favourites cleared.
                    activity.updateCategoryNav();
                    activity.rebuildContent();
                    activity.scrollView.scrollTo(0, 0);
                    if ("Sports".equals(newTab)) activity.refreshSports(false);
                    if (animate) {
                        // The navBar child at the new tab's index is treated as a row whose
                        // children each start 14 dp times direction off to the side and settle at
                        // 0 over 270 ms. For example, with direction -1 they start 14 dp to the
                        // left.
                        LinearLayout tabRow = (LinearLayout) activity.navBar.getChildAt(tabs.indexOf(newTab));
                        for (int index = 0; index < tabRow.getChildCount(); ++index) {
                            View child = tabRow.getChildAt(index);
                            child.animate().cancel();
                            child.setAlpha(1.0f);
                            child.setTranslationX(activity.dp(14.0f) * direction);
                            child.animate().translationX(0.0f).setDuration(270)
                                    .setInterpolator(new PathInterpolator(0.20f, 0.75f, 0.25f, 1.0f))
                                    .start();
                        }
                        // Both views share the same 270 ms ease. The new page starts one full
                        // width to the side and the snapshot travels one width the other way, so
                        // they move together. For example, a width of 1080 with direction 1 puts
                        // the page at +1080 and sends the snapshot to -1080.
                        View outgoing = activity.slideSnapshot;
                        float travel = activity.scrollView.getWidth() * direction;
                        PathInterpolator dampedEase = new PathInterpolator(0.20f, 0.75f, 0.25f, 1.0f);
                        activity.scrollView.setTranslationX(travel);
                        activity.scrollView.animate().translationX(0.0f)
                                .setDuration(270).setInterpolator(dampedEase).start();
                        // Once the snapshot's slide ends, a UiTask of kind 6 runs with the frame
                        // and the snapshot as its end action.
                        outgoing.animate().translationX(-travel).setDuration(270)
                                .setInterpolator(dampedEase)
                                .withEndAction(new UiTask(activity, frame, outgoing, 6))
                                .start();
                    }
                } else {
                    activity.scrollView.scrollTo(0, 0);
                }
                return;
            }
            case 2: {
                PlayerActivity activity = (PlayerActivity) target;
                String selected = (String) payload;
                // Returns the chosen path to whoever started PlayerActivity, under the extra
                // relatedMatchPath, and then closes the player.
                activity.setResult(Activity.RESULT_OK,
                        new Intent().putExtra("relatedMatchPath", selected));
                activity.finish();
                return;
            }
            case 3: {
                PlayerActivity activity = (PlayerActivity) target;
                JSONObject source = (JSONObject) payload;
                // Sources are compared by their serialized text. Re-selecting the current source
                // still reloads it while retryShown is set.
                boolean sourceChanged = !source.toString().equals(activity.source.toString());
                if (sourceChanged || activity.retryShown) {
                    // Focus is read before the rebuild below, while the clicked view still
                    // reflects the current focus.
                    boolean shouldRestoreFocus = StreamUtils.isTelevision(activity)
                            && view.hasFocus();
                    activity.source = source;
                    activity.statusView.setText(
                            source.optString("name", "Live stream"));
                    activity.populateSourceList(sourceChanged);
                    // Earlier failures are cleared and the old player is released before
                    // resumePlayback, so the new source starts fresh.
                    activity.failedKeys.clear();
                    activity.releasePlayer();
                    activity.resumePlayback();
                    if (shouldRestoreFocus && activity.webView == null) {
                        activity.playerView.showController();
                        activity.focusSourceChip();
                    }
                }
                return;
            }
            case 4: {
                Activity activity = (Activity) target;
                String[] parts = (String[]) payload;
                try {
                    // parts[1] must hold the URL. Only the case where no activity can handle the
                    // link is caught, and it is turned into a toast.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])));
                } catch (ActivityNotFoundException e) {
                    StreamUtils.buildToast(activity, "No browser available to open this link").show();
                }
                return;
            }
            default: {
                UpdateDialog dialog = (UpdateDialog) target;
                // A null clipboard service, a missing clip, an empty clip, non-text content and
                // whitespace-only text all lead to the "Clipboard is empty" toast.
                ClipboardManager systemService =
                        dialog.activity.getSystemService(ClipboardManager.class);
                ClipData primaryClip = systemService == null ? null : systemService.getPrimaryClip();
                CharSequence clipboardText = primaryClip == null
                        || primaryClip.getItemCount() == 0
                        ? null : primaryClip.getItemAt(0).getText();
                if (clipboardText != null && !clipboardText.toString().trim().isEmpty()) {
                    EditText editText = (EditText) payload;
                    editText.requestFocus();
                    editText.setText(clipboardText.toString().trim());
                    // Moves the cursor to the end of the pasted, trimmed text.
                    editText.setSelection(editText.length());
                } else {
                    StreamUtils.buildToast(dialog.activity, "Clipboard is empty").show();
                }
            }
        }
    }
}
