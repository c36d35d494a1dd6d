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
    private final PlayerActivity player;

    public PlayerControlClickListener(PlayerActivity player, int type) {
        this.clickType = type;
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        PlayerActivity a = this.player;
        switch (this.clickType) {
            case 0:
                int i = PlayerActivity.DEFAULT_REQUEST_CODE;
                // The order is fixed: the failed set is emptied first, then the player is released
                // and playback resumed, so the new attempt starts with no earlier failures
                // recorded.
                a.failedKeys.clear();
                a.releasePlayer();
                a.resumePlayback();
                break;
            case 1:
                a.setFullscreen(!a.fullscreen);
                break;
            case 2:
                int i2 = PlayerActivity.DEFAULT_REQUEST_CODE;
                a.onBackPressed();
                break;
            case 3:
                final PlayerActivity a4 = this.player;
                final ExoPlayer ep = a4.player;
                // With no player instance there is nothing to read tracks from, so no dialog is
                // built and a toast is shown instead.
                if (ep == null) {
                    StreamUtils.buildToast(a4, "Playback settings are unavailable for this source").show();
                    return;
                }
                // ttv, the isTelevision result, selects the D-pad variant of the dialog: focus
                // rings, chained focus through FocusChainLinker, a wider window, a darker Apply
                // button and no opening animation.
                final boolean ttv = StreamUtils.isTelevision(a4);

                final Dialog dlg = new Dialog(a4);
                LinearLayout outer = new LinearLayout(a4);
                outer.setOrientation(LinearLayout.VERTICAL);
                outer.setPadding(a4.dpToPx(12), a4.dpToPx(8), a4.dpToPx(12), a4.dpToPx(14));
                GradientDrawable panel = new GradientDrawable();
                panel.setColor(0xFF16171A);
                panel.setCornerRadius(a4.dpToPx(18));
                panel.setStroke(a4.dpToPx(1), 0xFF34363C);
                outer.setBackground(panel);
                // 1. Header
                TextView header = a4.createLabelView("Playback settings", "Playback settings");
                header.setTextSize(16f);
                header.setTypeface(null, Typeface.BOLD);
                header.setGravity(Gravity.CENTER_VERTICAL);
                header.setCompoundDrawablesWithIntrinsicBounds(new IconDrawable("settings", a4.getResources().getDisplayMetrics().density), null, null, null);
                header.setCompoundDrawablePadding(a4.dpToPx(8));
                LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(-1, a4.dpToPx(36));
                hlp.bottomMargin = a4.dpToPx(4);
                outer.addView(header, hlp);
                // 2. Segmented tab bar
                LinearLayout tabBar = new LinearLayout(a4);
                final TextView tabVideo = a4.createLabelView("Video", "Video tracks");
                final TextView tabAudio = a4.createLabelView("Audio", "Audio tracks");
                // A width of 0 with weight 1 on each tab makes the two tabs split the bar evenly.
                for (TextView tab : new TextView[]{tabVideo, tabAudio}) {
                    tab.setTextSize(14f);
                    tab.setTypeface(null, Typeface.BOLD);
                    if (ttv) {
                        StreamUtils.applyFocusRing(tab, 10, 0);
                    }
                    tabBar.addView(tab, new LinearLayout.LayoutParams(0, a4.dpToPx(34), 1f));
                }
                // Video starts as the selected tab, which matches audioView being hidden further
                // down.
                tabVideo.setTextColor(0xFFFFFFFF);
                tabVideo.setBackground(a4.tabBackground(true));
                tabAudio.setTextColor(0xFFA6A8AE);
                tabAudio.setBackground(a4.tabBackground(false));
                GradientDrawable barBg = new GradientDrawable();
                barBg.setColor(0xFF0E0F11);
                barBg.setCornerRadius(a4.dpToPx(13));
                tabBar.setPadding(a4.dpToPx(3), a4.dpToPx(3), a4.dpToPx(3), a4.dpToPx(3));
                tabBar.setBackground(barBg);
                outer.addView(tabBar);
                // 3. Track views in a scrollable panel
                android.content.Context trackContext = new ContextThemeWrapper(a4, R.style.TrackSelectionViewTheme);
                final TrackSelectionView videoView = new TrackSelectionView(trackContext, null);
                final TrackSelectionView audioView = new TrackSelectionView(trackContext, null);
                java.util.List<Tracks.Group> vGroups = new ArrayList<>();
                java.util.List<Tracks.Group> aGroups = new ArrayList<>();
                // Each track group is sorted by its type: 2 goes to vGroups, 1 goes
                // to aGroups, and any other value appears in neither view.
                java.util.Iterator it = ep.getCurrentTracks().getGroups().listIterator(0);
                while (it.hasNext()) {
                    Tracks.Group trackGroup = (Tracks.Group) it.next();
                    int type = trackGroup.getType();
                    if (type == 2) {
                        vGroups.add(trackGroup);
                    } else if (type == 1) {
                        aGroups.add(trackGroup);
                    }
                }
                TrackSelectionParameters tss = ep.getTrackSelectionParameters();
                videoView.setAllowAdaptiveSelections(true);
                videoView.setShowDisableOption(true);
                audioView.setShowDisableOption(true);
                // Both views get the same tss.r; the second argument is whether tss.s contains the
                // same type number used to fill that list.
                videoView.init(vGroups, tss.disabledTrackTypes.contains(2), tss.overrides, null, null);
                audioView.init(aGroups, tss.disabledTrackTypes.contains(1), tss.overrides, null, null);
                a4.styleTrackItems(videoView);
                a4.styleTrackItems(audioView);
                final MaxHeightScrollView trackPanel = new MaxHeightScrollView(a4, a4, ttv);
                // In D-pad mode the scroll container itself is kept out of the focus order, so
                // D-pad moves land on the track items rather than on the panel.
                if (ttv) {
                    trackPanel.setFocusable(false);
                }
                LinearLayout trackColumn = new LinearLayout(a4);
                trackColumn.setOrientation(1);
                trackColumn.addView(videoView);
                trackColumn.addView(audioView);
                // 8 is View.GONE, so only the video list shows at first; showTab later swaps the
                // two, and FocusChainLinker reads this visibility to decide which list to chain.
                audioView.setVisibility(8);
                trackPanel.addView(trackColumn);
                GradientDrawable panelBg = new GradientDrawable();
                panelBg.setColor(0xFF101113);
                panelBg.setCornerRadius(a4.dpToPx(12));
                panelBg.setStroke(a4.dpToPx(1), 0xFF303238);
                trackPanel.setBackground(panelBg);
                // Wrap-content height with weight 1 lets the track panel take the space left
                // between the tab bar and the button row.
                LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(-1, -2, 1f);
                tlp.topMargin = a4.dpToPx(8);
                outer.addView(trackPanel, tlp);
                // 4. Buttons row
                LinearLayout btnRow = new LinearLayout(a4);
                btnRow.setGravity(Gravity.CENTER);
                btnRow.setBaselineAligned(false);
                final TextView cancelBtn = a4.createLabelView("Cancel", "Cancel track selection");
                final TextView applyBtn = a4.createLabelView("Apply", "Apply track selection");
                for (TextView btn : new TextView[]{cancelBtn, applyBtn}) {
                    btn.setTextSize(14f);
                    btn.setTypeface(null, Typeface.BOLD);
                    btn.setMinHeight(a4.dpToPx(44));
                    if (ttv) StreamUtils.applyFocusRing(btn, 12, 0);
                }
                {
                    GradientDrawable bc = new GradientDrawable();
                    bc.setColor(0xFF222429);
                    bc.setStroke(a4.dpToPx(1), 0xFF3D4047);
                    bc.setCornerRadius(a4.dpToPx(12));
                    cancelBtn.setBackground(bc);
                    GradientDrawable ba = new GradientDrawable();
                    ba.setColor(ttv ? 0xFF3B3150 : 0xFFEEEEEF);
                    ba.setCornerRadius(a4.dpToPx(12));
                    applyBtn.setTextColor(ttv ? 0xFFFFFFFF : 0xFF17181A);
                    applyBtn.setBackground(ba);
                }
                // Both buttons take equal halves, and each carries a 5 dp margin on the inner
                // side, which leaves a 10 dp gap between them.
                LinearLayout.LayoutParams cLp = new LinearLayout.LayoutParams(0, -2, 1f);
                cLp.setMarginEnd(a4.dpToPx(5));
                btnRow.addView(cancelBtn, cLp);
                LinearLayout.LayoutParams aLp = new LinearLayout.LayoutParams(0, -2, 1f);
                aLp.setMarginStart(a4.dpToPx(5));
                btnRow.addView(applyBtn, aLp);
                LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(-1, -2);
                blp.topMargin = a4.dpToPx(8);
                outer.addView(btnRow, blp);
                // 5. Wire up tabs and buttons
                final FocusChainLinker focusLinker = new FocusChainLinker(a4, outer, tabVideo, tabAudio, audioView, videoView, cancelBtn, applyBtn);
                // Each tab listener receives its own tab and track view first and the other pair
                // second, so the two listeners are mirror images.
                tabVideo.setOnClickListener(new TrackOptionClickListener(a4, tabVideo, tabAudio, videoView, audioView, trackPanel, ttv, focusLinker, 0));
                tabAudio.setOnClickListener(new TrackOptionClickListener(a4, tabAudio, tabVideo, audioView, videoView, trackPanel, ttv, focusLinker, 1));
                cancelBtn.setOnClickListener(new DialogDismissListener(dlg, 3));
                applyBtn.setOnClickListener(new TrackChoiceListener(a4, ep, videoView, audioView, dlg, 1));
                if (ttv) dlg.setOnDismissListener(new ActivityDismissListener(a4, 1));
                dlg.setContentView(outer);
                if (dlg.getWindow() != null) {
                    // The transparent window background lets the rounded panel drawable define the
                    // visible edges of the dialog.
                    dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                dlg.show();
                // The layout is set after show(). The width is the smaller of the screen width
                // minus dpToPx(24) and dpToPx(440 or 380). For example, with widthPixels 1080,
                // dpToPx(24)=72 and dpToPx(380)=1140, the width is min(1008, 1140) = 1008.
                if (dlg.getWindow() != null) {
                    int maxW = a4.getResources().getDisplayMetrics().widthPixels - a4.dpToPx(24);
                    dlg.getWindow().setLayout(Math.min(maxW, a4.dpToPx(ttv ? 440 : 380)), -2);
                }
                // Focus chaining runs here once the dialog is shown, and then focus starts on the
                // Video tab.
                if (ttv) {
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
                a.muted = a.muted ? false : true;
                if (a.player != null) {
                    a.player.setVolume(a.muted ? 0.0f : 1.0f);
                }
                a.setIcon(R.id.dalvorio_mute, a.muted ? "mute" : "volume");
                view.setContentDescription(a.muted ? "Unmute" : "Mute");
                break;
            case 5:
                // Fullscreen on a kickoff placeholder source flips kickoffFill and leaves fitMode
                // untouched; every other case flips fitMode.
                if (a.fullscreen && StreamUtils.isKickoffPlaceholder(a.source)) {
                    a.kickoffFill = !a.kickoffFill;
                } else {
                    a.fitMode = !a.fitMode;
                }
                a.updateResizeMode();
                break;
            case 6:
                int i3 = PlayerActivity.DEFAULT_REQUEST_CODE;
                a.getClass();
                // A device may have no activity for the cast settings action; any exception from
                // starting it becomes a toast.
                try {
                    a.startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
                } catch (Exception e2) {
                    StreamUtils.buildToast(a, "Screen casting is unavailable on this device").show();
                }
                break;
            case 7:
                int i4 = PlayerActivity.DEFAULT_REQUEST_CODE;
                if (!a.enterPictureInPicture()) {
                    StreamUtils.buildToast(a, "Floating video is unavailable for this playback").show();
                }
                break;
            case 8:
                a.controlsLocked = !a.controlsLocked;
                LinearLayout row = a.playerView.findViewById(R.id.dalvorio_controls_row);
                for (int i5 = 0; i5 < row.getChildCount(); i5++) {
                    View child = row.getChildAt(i5);
                    if (child != view) {
                        // While locked, every row child except the lock button becomes 4
                        // (INVISIBLE, which keeps its layout space), and unlocking sets them back
                        // to 0. The pip button stays 8 (GONE) in both states when isTelevision is
                        // true and pip is unsupported.
                        boolean hideUnsupportedPip = child.getId() == R.id.dalvorio_pip && StreamUtils.isTelevision(a) && !a.supportsPictureInPicture();
                        child.setVisibility(hideUnsupportedPip ? 8 : a.controlsLocked ? 4 : 0);
                    }
                }
                // Prev and next sit outside the controls row, so they are hidden and shown
                // separately.
                a.playerView.findViewById(R.id.dalvorio_prev).setVisibility(a.controlsLocked ? 4 : 0);
                a.playerView.findViewById(R.id.dalvorio_next).setVisibility(a.controlsLocked ? 4 : 0);
                view.setContentDescription(a.controlsLocked ? "Unlock controls" : "Lock controls");
                // A dimmed lock button marks the locked state.
                view.setAlpha(a.controlsLocked ? 0.65f : 1f);
                break;
            case 9:
            default:
                int i6 = PlayerActivity.DEFAULT_REQUEST_CODE;
                a.onBackPressed();
                break;
        }
    }
}
