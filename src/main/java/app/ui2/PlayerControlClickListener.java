/*
 * Dispatches clicks on the player's control buttons by a type number fixed at construction, and
 * every branch acts on the shared PlayerActivity. The branches cover retry, fullscreen, back, the
 * playback settings dialog, mute, resize mode, cast settings, picture-in-picture and the control
 * lock. The settings dialog (type 3) is built entirely in code and hands its behaviour to
 * TrackOptionClickListener, FocusChainLinker, DialogDismissListener and TrackChoiceListener, which
 * all share the same views and dialog. Toggled state such as muted, fitMode, kickoffFill and
 * controlsLocked lives on the activity, so every listener for that activity sees the same values.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.TrackSelectionView;

import com.dalvorio.rebuilt.PlayerActivity;
import com.dalvorio.rebuilt.R;

import java.util.ArrayList;

/**
 * Click handlers for the player's control buttons, selected by type.
 */
public final class PlayerControlClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; 2, 9 and any unlisted value all end in onBackPressed.
     */
    private final int clickType;
    private final PlayerActivity activity;

    public PlayerControlClickListener(PlayerActivity activity, int type) {
        this.clickType = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.clickType) {
            case 0:
                // The order is fixed: the failed set is emptied first, then the player is released
                // and playback resumed, so the new attempt starts with no earlier failures
                // recorded.
                activity.failedKeys.clear();
                activity.releasePlayer();
                activity.resumePlayback();
                break;
            case 1:
                activity.setFullscreen(!activity.fullscreen);
                break;
            case 2:
                activity.onBackPressed();
                break;
            case 3:
                final ExoPlayer exoPlayer = activity.player;
                // With no player instance there is nothing to read tracks from, so no dialog is
                // built and a toast is shown instead.
                if (exoPlayer == null) {
                    StreamUtils.buildToast(activity, "Playback settings are unavailable for this source").show();
                    return;
                }
                // television, the isTelevision result, picks the D-pad variant of the dialog: focus
                // rings, chained focus through FocusChainLinker, a wider window, a darker Apply
                // button and no opening animation.
                final boolean television = StreamUtils.isTelevision(activity);

                final Dialog dialog = new Dialog(activity);
                LinearLayout outer = new LinearLayout(activity);
                outer.setOrientation(LinearLayout.VERTICAL);
                outer.setPadding(activity.dpToPx(12), activity.dpToPx(8), activity.dpToPx(12), activity.dpToPx(14));
                GradientDrawable panel = new GradientDrawable();
                panel.setColor(0xFF16171A);
                panel.setCornerRadius(activity.dpToPx(18));
                panel.setStroke(activity.dpToPx(1), 0xFF34363C);
                outer.setBackground(panel);
                // 1. Header
                TextView header = activity.createLabelView("Playback settings", "Playback settings");
                header.setTextSize(16f);
                header.setTypeface(null, Typeface.BOLD);
                header.setGravity(Gravity.CENTER_VERTICAL);
                header.setCompoundDrawablesWithIntrinsicBounds(new IconDrawable("settings", activity.getResources().getDisplayMetrics().density), null, null, null);
                header.setCompoundDrawablePadding(activity.dpToPx(8));
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, activity.dpToPx(36));
                headerParams.bottomMargin = activity.dpToPx(4);
                outer.addView(header, headerParams);
                // 2. Segmented tab bar
                LinearLayout tabBar = new LinearLayout(activity);
                final TextView tabVideo = activity.createLabelView("Video", "Video tracks");
                final TextView tabAudio = activity.createLabelView("Audio", "Audio tracks");
                // A width of 0 with weight 1 on each tab makes the two tabs split the bar evenly.
                for (TextView tab : new TextView[]{tabVideo, tabAudio}) {
                    tab.setTextSize(14f);
                    tab.setTypeface(null, Typeface.BOLD);
                    if (television) {
                        StreamUtils.applyFocusRing(tab, 10, 0);
                    }
                    tabBar.addView(tab, new LinearLayout.LayoutParams(0, activity.dpToPx(34), 1f));
                }
                // Video starts as the selected tab, which matches audioView being hidden further
                // down.
                tabVideo.setTextColor(0xFFFFFFFF);
                tabVideo.setBackground(activity.tabBackground(true));
                tabAudio.setTextColor(0xFFA6A8AE);
                tabAudio.setBackground(activity.tabBackground(false));
                GradientDrawable tabBarBackground = new GradientDrawable();
                tabBarBackground.setColor(0xFF0E0F11);
                tabBarBackground.setCornerRadius(activity.dpToPx(13));
                tabBar.setPadding(activity.dpToPx(3), activity.dpToPx(3), activity.dpToPx(3), activity.dpToPx(3));
                tabBar.setBackground(tabBarBackground);
                outer.addView(tabBar);
                // 3. Track views in a scrollable panel
                android.content.Context trackContext = new ContextThemeWrapper(activity, R.style.TrackSelectionViewTheme);
                final TrackSelectionView videoView = new TrackSelectionView(trackContext, null);
                final TrackSelectionView audioView = new TrackSelectionView(trackContext, null);
                java.util.List<Tracks.Group> videoGroups = new ArrayList<>();
                java.util.List<Tracks.Group> audioGroups = new ArrayList<>();
                // Each track group is sorted by its type: video goes to videoGroups, audio goes
                // to audioGroups, and any other type appears in neither view.
                java.util.Iterator it = exoPlayer.getCurrentTracks().getGroups().listIterator(0);
                while (it.hasNext()) {
                    Tracks.Group trackGroup = (Tracks.Group) it.next();
                    int type = trackGroup.getType();
                    if (type == C.TRACK_TYPE_VIDEO) {
                        videoGroups.add(trackGroup);
                    } else if (type == C.TRACK_TYPE_AUDIO) {
                        audioGroups.add(trackGroup);
                    }
                }
                TrackSelectionParameters trackParameters = exoPlayer.getTrackSelectionParameters();
                videoView.setAllowAdaptiveSelections(true);
                videoView.setShowDisableOption(true);
                audioView.setShowDisableOption(true);
                // Both views get the same trackParameters.overrides; the second argument is whether
                // trackParameters.disabledTrackTypes has the type number used to fill that list.
                videoView.init(videoGroups, trackParameters.disabledTrackTypes.contains(C.TRACK_TYPE_VIDEO), trackParameters.overrides, null, null);
                audioView.init(audioGroups, trackParameters.disabledTrackTypes.contains(C.TRACK_TYPE_AUDIO), trackParameters.overrides, null, null);
                activity.styleTrackItems(videoView);
                activity.styleTrackItems(audioView);
                final MaxHeightScrollView trackPanel = new MaxHeightScrollView(activity, activity, television);
                // In D-pad mode the scroll container itself is kept out of the focus order, so
                // D-pad moves land on the track items rather than on the panel.
                if (television) {
                    trackPanel.setFocusable(false);
                }
                LinearLayout trackColumn = new LinearLayout(activity);
                trackColumn.setOrientation(1);
                trackColumn.addView(videoView);
                trackColumn.addView(audioView);
                // 8 is View.GONE, so only the video list shows at first; showTab later swaps the
                // two, and FocusChainLinker reads this visibility to decide which list to chain.
                audioView.setVisibility(8);
                trackPanel.addView(trackColumn);
                GradientDrawable panelBg = new GradientDrawable();
                panelBg.setColor(0xFF101113);
                panelBg.setCornerRadius(activity.dpToPx(12));
                panelBg.setStroke(activity.dpToPx(1), 0xFF303238);
                trackPanel.setBackground(panelBg);
                // Wrap-content height with weight 1 lets the track panel take the space left
                // between the tab bar and the button row.
                LinearLayout.LayoutParams trackPanelParams = new LinearLayout.LayoutParams(-1, -2, 1f);
                trackPanelParams.topMargin = activity.dpToPx(8);
                outer.addView(trackPanel, trackPanelParams);
                // 4. Buttons row
                LinearLayout buttonRow = new LinearLayout(activity);
                buttonRow.setGravity(Gravity.CENTER);
                buttonRow.setBaselineAligned(false);
                final TextView cancelButton = activity.createLabelView("Cancel", "Cancel track selection");
                final TextView applyButton = activity.createLabelView("Apply", "Apply track selection");
                for (TextView button : new TextView[]{cancelButton, applyButton}) {
                    button.setTextSize(14f);
                    button.setTypeface(null, Typeface.BOLD);
                    button.setMinHeight(activity.dpToPx(44));
                    if (television) StreamUtils.applyFocusRing(button, 12, 0);
                }
                {
                    GradientDrawable cancelBackground = new GradientDrawable();
                    cancelBackground.setColor(0xFF222429);
                    cancelBackground.setStroke(activity.dpToPx(1), 0xFF3D4047);
                    cancelBackground.setCornerRadius(activity.dpToPx(12));
                    cancelButton.setBackground(cancelBackground);
                    GradientDrawable applyBackground = new GradientDrawable();
                    applyBackground.setColor(television ? 0xFF3B3150 : 0xFFEEEEEF);
                    applyBackground.setCornerRadius(activity.dpToPx(12));
                    applyButton.setTextColor(television ? 0xFFFFFFFF : 0xFF17181A);
                    applyButton.setBackground(applyBackground);
                }
                // Both buttons take equal halves, and each carries a 5 dp margin on the inner
                // side, which leaves a 10 dp gap between them.
                LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, -2, 1f);
                cancelParams.setMarginEnd(activity.dpToPx(5));
                buttonRow.addView(cancelButton, cancelParams);
                LinearLayout.LayoutParams applyParams = new LinearLayout.LayoutParams(0, -2, 1f);
                applyParams.setMarginStart(activity.dpToPx(5));
                buttonRow.addView(applyButton, applyParams);
                LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(-1, -2);
                buttonRowParams.topMargin = activity.dpToPx(8);
                outer.addView(buttonRow, buttonRowParams);
                // 5. Wire up tabs and buttons
                final FocusChainLinker focusLinker = new FocusChainLinker(activity, outer, tabVideo, tabAudio, audioView, videoView, cancelButton, applyButton);
                // Each tab listener receives its own tab and track view first and the other pair
                // second, so the two listeners are mirror images.
                tabVideo.setOnClickListener(new TrackOptionClickListener(activity, tabVideo, tabAudio, videoView, audioView, trackPanel, television, focusLinker, 0));
                tabAudio.setOnClickListener(new TrackOptionClickListener(activity, tabAudio, tabVideo, audioView, videoView, trackPanel, television, focusLinker, 1));
                cancelButton.setOnClickListener(new DialogDismissListener(dialog, 3));
                applyButton.setOnClickListener(new TrackChoiceListener(activity, exoPlayer, videoView, audioView, dialog, 1));
                if (television) dialog.setOnDismissListener(new ActivityDismissListener(activity, 1));
                dialog.setContentView(outer);
                if (dialog.getWindow() != null) {
                    // The transparent window background lets the rounded panel drawable define the
                    // visible edges of the dialog.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                dialog.show();
                // The layout is set after show(). The width is the smaller of the screen width
                // minus dpToPx(24) and dpToPx(440 or 380). For example, with widthPixels 1080,
                // dpToPx(24)=72 and dpToPx(380)=1140, the width is min(1008, 1140) = 1008.
                if (dialog.getWindow() != null) {
                    int maxW = activity.getResources().getDisplayMetrics().widthPixels - activity.dpToPx(24);
                    dialog.getWindow().setLayout(Math.min(maxW, activity.dpToPx(television ? 440 : 380)), -2);
                }
                // Focus chaining runs here once the dialog is shown, and then focus starts on the
                // Video tab.
                if (television) {
                    focusLinker.run();
                    tabVideo.requestFocus();
                } else if (Build.VERSION.SDK_INT < 26 || ValueAnimator.areAnimatorsEnabled()) {
                    outer.setAlpha(0f);
                    outer.setScaleX(0.97f);
                    outer.setScaleY(0.97f);
                    outer.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(240).start();
                }
                break;
            case 4:
                // Volume 0 or 1 goes to the player only when one exists, but the icon and
                // description follow the flag either way.
                activity.muted = activity.muted ? false : true;
                if (activity.player != null) {
                    activity.player.setVolume(activity.muted ? 0.0f : 1.0f);
                }
                activity.setIcon(R.id.dalvorio_mute, activity.muted ? "mute" : "volume");
                view.setContentDescription(activity.muted ? "Unmute" : "Mute");
                break;
            case 5:
                // Fullscreen on a kickoff placeholder source flips kickoffFill and leaves fitMode
                // untouched; every other case flips fitMode.
                if (activity.fullscreen && StreamUtils.isKickoffPlaceholder(activity.source)) {
                    activity.kickoffFill = !activity.kickoffFill;
                } else {
                    activity.fitMode = !activity.fitMode;
                }
                activity.updateResizeMode();
                break;
            case 6:
                // A device may have no activity for the cast settings action; any exception from
                // starting it becomes a toast.
                try {
                    activity.startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
                } catch (Exception e) {
                    StreamUtils.buildToast(activity, "Screen casting is unavailable on this device").show();
                }
                break;
            case 7:
                if (!activity.enterPictureInPicture()) {
                    StreamUtils.buildToast(activity, "Floating video is unavailable for this playback").show();
                }
                break;
            case 8:
                activity.controlsLocked = !activity.controlsLocked;
                LinearLayout row = activity.playerView.findViewById(R.id.dalvorio_controls_row);
                for (int index = 0; index < row.getChildCount(); index++) {
                    View child = row.getChildAt(index);
                    if (child != view) {
                        // While locked, every row child except the lock button becomes 4
                        // (INVISIBLE, which keeps its layout space), and unlocking sets them back
                        // to 0. The pip button stays 8 (GONE) in both states when isTelevision is
                        // true and pip is unsupported.
                        boolean hideUnsupportedPip = child.getId() == R.id.dalvorio_pip && StreamUtils.isTelevision(activity) && !activity.supportsPictureInPicture();
                        child.setVisibility(hideUnsupportedPip ? 8 : activity.controlsLocked ? 4 : 0);
                    }
                }
                // Prev and next sit outside the controls row, so they are hidden and shown
                // separately.
                activity.playerView.findViewById(R.id.dalvorio_prev).setVisibility(activity.controlsLocked ? 4 : 0);
                activity.playerView.findViewById(R.id.dalvorio_next).setVisibility(activity.controlsLocked ? 4 : 0);
                view.setContentDescription(activity.controlsLocked ? "Unlock controls" : "Lock controls");
                // A dimmed lock button marks the locked state.
                view.setAlpha(activity.controlsLocked ? 0.65f : 1f);
                break;
            case 9:
            default:
                activity.onBackPressed();
                break;
        }
    }
}
