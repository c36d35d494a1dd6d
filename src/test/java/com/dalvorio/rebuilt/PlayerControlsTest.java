/*
 * Robolectric tests for PlayerActivity's controls and side panels. Each test launches the player
 * with an intent of JSON extras that point at loopback HLS streams. It waits until the player is
 * at least READY, then clicks controls found in playerView by fixed ids. It checks flags, view
 * visibility, volume, resize mode, started intents and the activity result. Later tests cover the
 * related-matches overlay, the 30-second event source refresh with its kickoff clip fallback, and
 * the match panel's live score polling.
 */
package com.dalvorio.rebuilt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.TrackSelectionView;
import app.ui2.BackgroundExecutor;
import app.ui2.MatchCardView;
import app.ui2.StreamUtils;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Every control and panel of the player screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest extends PlayerTest {
  /**
   * Fixed view ids of the controller buttons, looked up in playerView by control.
   */
  static final int FULLSCREEN = 2131165309, VOLUME = 2131165318, RESIZE = 2131165308, PIP = 2131165311,
      LOCK = 2131165310, SETTINGS = 2131165316, CAST = 2131165307, PLAY_PAUSE = 2131165263;

  PlayerActivity play(Intent intent) {
    PlayerActivity player = launch(PlayerActivity.class, intent);
    // STATE_READY or any later state means the media has loaded before the test starts pressing
    // controls.
    runUntil(() -> player.player != null && player.player.getPlaybackState() >= Player.STATE_READY);
    return player;
  }

  PlayerActivity play() {
    // Both sources point at the same playlist. The query makes the second a distinct entry, even
    // though the server returns the same file.
    String one = source("One", "/live/index.m3u8"), two = source("Two", "/live/index.m3u8?2");
    return play(new Intent().putExtra("source", one).putExtra("sources", "[" + one + "," + two + "]"));
  }

  static View control(PlayerActivity player, int id) {
    return player.playerView.findViewById(id);
  }

  @Test
  public void fullscreenMovesTheChipsOverTheVideoAndBackLeavesItFirst() {
    PlayerActivity player = play();
    // Outside fullscreen the chips bar sits in root. Fullscreen moves it into videoFrame, and
    // leaving fullscreen moves it back.
    assertEquals(player.root, player.sourceBar.getParent());
    control(player, FULLSCREEN).performClick();
    assertTrue(player.fullscreen);
    assertEquals(6, player.getRequestedOrientation());
    assertEquals(player.videoFrame, player.sourceBar.getParent());
    // The first back only leaves fullscreen. The second back finishes the activity.
    player.onBackPressed();
    assertFalse(player.fullscreen);
    assertFalse(player.isFinishing());
    assertEquals(player.root, player.sourceBar.getParent());
    player.onBackPressed();
    assertTrue(player.isFinishing());
  }

  @Test
  public void muteSilencesThisAndTheNextPlayer() {
    PlayerActivity player = play();
    View volume = control(player, VOLUME);
    volume.performClick();
    assertTrue(player.muted);
    assertEquals(0f, player.player.getVolume(), 0f);
    assertEquals("Unmute", volume.getContentDescription().toString());
    // Switching to the second chip builds a new player, which must inherit the mute.
    player.sourceChips.getChildAt(1).performClick();
    runUntil(() -> player.player != null && player.source.optString("name").equals("Two"));
    assertEquals(0f, player.player.getVolume(), 0f);
    volume.performClick();
    // Unmuting restores the full volume of 1.
    assertEquals(1f, player.player.getVolume(), 0f);
    assertEquals("Mute", volume.getContentDescription().toString());
  }

  @Test
  public void fitAndFillFollowEachPressAndKickoffKeepsItsOwnChoiceInFullscreen() {
    PlayerActivity player = play();
    TextView resize = (TextView) control(player, RESIZE);
    // Ordinary playback starts in FILL (zoom), and each press toggles between FILL and FIT.
    assertEquals("FILL", resize.getText().toString());
    assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, player.playerView.getResizeMode());
    resize.performClick();
    assertEquals("FIT", resize.getText().toString());
    assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, player.playerView.getResizeMode());
    resize.performClick();
    assertEquals("FILL", resize.getText().toString());
    assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, player.playerView.getResizeMode());

    // The kickoff entry keeps its own choice. In fullscreen it shows FIT, and a press sets
    // kickoffFill and clears fitMode.
    PlayerActivity kickoff = play(new Intent().putExtra("source", StreamUtils.kickoffEntry().toString()));
    control(kickoff, FULLSCREEN).performClick();
    TextView label = (TextView) control(kickoff, RESIZE);
    assertEquals("FIT", label.getText().toString());
    assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, kickoff.playerView.getResizeMode());
    label.performClick();
    assertTrue(kickoff.kickoffFill);
    assertFalse(kickoff.fitMode);
    assertEquals("FILL", label.getText().toString());
    assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, kickoff.playerView.getResizeMode());
  }

  @Test
  public void pictureInPictureHidesTheControlsAndTheFloatingSettingEntersItOnLeaving() {
    PlayerActivity unsupported = play();
    // Without the picture-in-picture system feature, the button shows a toast instead of entering
    // it.
    control(unsupported, PIP).performClick();
    assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("Floating video is unavailable for this playback"));

    // Declaring the feature on the package manager lets the next launch enter picture-in-picture.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
    PlayerActivity player = play();
    control(player, PIP).performClick();
    assertTrue(player.inPictureInPicture);
    assertFalse(player.playerView.getUseController());
    assertEquals(View.GONE, player.sourceBar.getVisibility());
    // Leaving picture-in-picture brings the controller back.
    player.onPictureInPictureModeChanged(false, new Configuration());
    assertFalse(player.inPictureInPicture);
    assertTrue(player.playerView.getUseController());

    // With floatingPlayer on and the video playing, onUserLeaveHint enters picture-in-picture.
    prefs("playbackSettings").edit().putBoolean("floatingPlayer", true).commit();
    runUntil(() -> player.player.isPlaying());
    player.onUserLeaveHint();
    assertTrue(player.inPictureInPicture);
  }

  @Test
  @Config(qualifiers = "television")
  public void onATvWithoutPictureInPictureItsButtonIsHiddenAndTheDpadRevealsTheChips() {
    PlayerActivity player = play();
    assertEquals(View.GONE, control(player, PIP).getVisibility());
    // The controller is hidden and the looper idled, so it is fully gone before the key arrives.
    player.playerView.hideController();
    idle(500);
    assertFalse(player.playerView.isControllerFullyVisible());
    // The D-pad press is consumed. It shows the controller again and moves focus to the first
    // source chip.
    assertTrue(player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
    idle(500);
    assertTrue(player.playerView.isControllerFullyVisible());
    assertTrue(player.sourceChips.getChildAt(0).isFocused());
  }

  @Test
  public void lockHidesEveryOtherControlUntilUnlocked() {
    PlayerActivity player = play();
    View lock = control(player, LOCK);
    lock.performClick();
    assertTrue(player.controlsLocked);
    assertEquals("Unlock controls", lock.getContentDescription().toString());
    // The lock button itself stays visible, dimmed to 0.65 alpha.
    assertEquals(0.65f, lock.getAlpha(), 0.001f);
    // Every sibling in the lock's row becomes INVISIBLE rather than GONE, so each keeps its space
    // in the row.
    LinearLayout row = (LinearLayout) lock.getParent();
    for (int i = 0; i < row.getChildCount(); i++) {
      if (row.getChildAt(i) != lock) assertEquals(View.INVISIBLE, row.getChildAt(i).getVisibility());
    }
    // The prev and next buttons outside the row are hidden as well, and they come back on unlock.
    assertEquals(View.INVISIBLE, player.playerView.findViewById(R.id.dalvorio_prev).getVisibility());
    lock.performClick();
    assertEquals(View.VISIBLE, control(player, VOLUME).getVisibility());
    assertEquals(View.VISIBLE, player.playerView.findViewById(R.id.dalvorio_next).getVisibility());
    assertEquals("Lock controls", lock.getContentDescription().toString());
  }

  @Test
  public void theSettingsDialogAppliesTrackChoicesOnlyOnApply() {
    PlayerActivity player = play();
    // The track groups must be known before the settings dialog can list them.
    runUntil(() -> !player.player.getCurrentTracks().getGroups().isEmpty());
    control(player, SETTINGS).performClick();
    View dialog = dialogRoot();
    assertNotNull(find(dialog, "Playback settings"));
    click(dialog, "Audio tracks");
    // Index 1 picks the second TrackSelectionView in the dialog, which is the audio list.
    TrackSelectionView audio = findTracks(dialog, 1);
    assertEquals(View.VISIBLE, audio.getVisibility());
    click(audio, "None");
    // Cancel discards the None choice, so audio (track type 1) stays enabled.
    click(dialog, "Cancel track selection");
    assertFalse(player.player.getTrackSelectionParameters().disabledTrackTypes.contains(1));
    control(player, SETTINGS).performClick();
    dialog = dialogRoot();
    click(dialog, "Audio tracks");
    click(findTracks(dialog, 1), "None");
    // Apply commits the same choice, which disables track type 1.
    click(dialog, "Apply track selection");
    assertTrue(player.player.getTrackSelectionParameters().disabledTrackTypes.contains(1));
  }

  /** The dialog's second track list is the audio one. */
  static TrackSelectionView findTracks(View root, int index) {
    java.util.List<TrackSelectionView> found = new java.util.ArrayList<>();
    collectTracks(root, found);
    return found.get(index);
  }

  /**
   * Searches depth-first. A TrackSelectionView is added without searching its own children.
   */
  private static void collectTracks(View view, java.util.List<TrackSelectionView> found) {
    if (view instanceof TrackSelectionView) found.add((TrackSelectionView) view);
    else if (view instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collectTracks(((android.view.ViewGroup) view).getChildAt(i), found);
    }
  }

  @Test
  public void castOpensTheSystemCastSettings() {
    PlayerActivity player = play();
    control(player, CAST).performClick();
    assertEquals(Settings.ACTION_CAST_SETTINGS, shadowOf(player).getNextStartedActivity().getAction());
  }

  @Test
  public void theRelatedOverlayReturnsTheChosenMatchOrChannel() throws Exception {
    // The event is an hour ahead and has a stream path. The second related match has no links and
    // must be left out.
    String event = event("Reds vs Blues", "Reds", "Blues", "Cup", 3_600_000, "streams/rb.txt");
    Intent intent = new Intent().putExtra("source", source("One", "/live/index.m3u8"))
        .putExtra("relatedMatches", "[{\"event\":" + event + ",\"score\":{\"a\":\"1\",\"b\":\"0\",\"live\":true,\"clock\":\"12'\",\"state\":\"Live\"}},{\"event\":{\"eventName\":\"No links\"}}]")
        .putExtra("relatedChannels", "[{\"name\":\"Goal TV\",\"direct\":\"https://media.test/g.m3u8\"}]")
        .putExtra("relatedSports", true);
    PlayerActivity player = play(intent);
    idle(400);
    // Only one card is shown, because the match without links is dropped.
    assertEquals(1, player.matchCards.size());
    MatchCardView card = (MatchCardView) player.matchCards.get(0);
    // The score given in the extras fills the card directly.
    assertEquals("1  –  0", card.scoreRequest.scoreView.text);
    // The card's grandparent is the match list that fullscreen hides.
    View matchList = (View) card.getParent().getParent();
    // Fullscreen hides both the match list and the overlay scroll. Back restores the list.
    control(player, FULLSCREEN).performClick();
    assertEquals(View.GONE, matchList.getVisibility());
    assertEquals(View.GONE, player.overlayScroll.getVisibility());
    player.onBackPressed();
    assertEquals(View.VISIBLE, matchList.getVisibility());
    click(player.overlayScroll, "Goal TV");
    // Picking a channel returns RESULT_OK with the channel's JSON, and it echoes the relatedSports
    // flag.
    assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    assertEquals("Goal TV", new JSONObject(shadowOf(player).getResultIntent().getStringExtra("relatedChannel")).getString("name"));
    assertTrue(shadowOf(player).getResultIntent().getBooleanExtra("relatedSports", false));

    // A fresh launch with the same intent is needed, because the first activity has already set
    // its result.
    PlayerActivity again = play(intent);
    idle(400);
    ((MatchCardView) again.matchCards.get(0)).performClick();
    // Picking a match returns its links path as relatedMatchPath.
    assertEquals("streams/rb.txt", shadowOf(again).getResultIntent().getStringExtra("relatedMatchPath"));
  }

  @Test
  public void eventSourcesRefreshEvery30SecondsAndFallBackToTheKickoffClip() throws Exception {
    // BackgroundExecutor.lastUsedTime is a static field, so it is reset here before this test
    // runs.
    BackgroundExecutor.lastUsedTime = 0;
    Files.createDirectories(data.resolve("cdn.example"));
    // Places a copy of the bundled kickoff clip in the stub data directory. The cached copy is
    // later compared by size with this asset.
    Files.copy(Paths.get("src/main/assets/dalvorio-kickoff.mp4"), data.resolve("cdn.example/kickoff.mp4"));
    // Audio only, so the missing video decoder here never trips the video watchdog.
    String one = source("One", "/live/radio/index.m3u8"), two = source("Two", "/live/radio/index.m3u8?2"), three = source("Three", "/live/radio/index.m3u8?3");
    write(CONTENT + "streams/e.txt", "[" + one + "," + two + "]");
    PlayerActivity player = play(new Intent().putExtra("source", one).putExtra("eventSourcePath", "streams/e.txt"));
    runUntil(() -> player.sourceChips.getChildCount() == 2);
    assertEquals("One", player.source.optString("name"));
    // The feed now lists only Three. After 30.5 s of idle, one refresh has run and the player
    // switches to Three, since One is gone.
    write(CONTENT + "streams/e.txt", "[" + three + "]");
    idle(30_500);
    runUntil(() -> player.source.optString("name").equals("Three") && player.player != null);
    // An empty list does not stop playback. Once that fetch ends, the player sets awaitingSources
    // and keeps playing Three.
    write(CONTENT + "streams/e.txt", "[]");
    idle(30_500);
    runUntil(() -> !player.eventFetchStarted);
    assertTrue(player.awaitingSources);
    assertEquals("Three", player.source.optString("name"));
    // A further empty refresh makes the player fall back to the kickoff clip. It loops from the
    // asset while a copy is written to the cache directory.
    idle(30_500);
    runUntil(() -> StreamUtils.isKickoffPlaceholder(player.source) && player.player != null);
    assertEquals(Player.REPEAT_MODE_ONE, player.player.getRepeatMode());
    assertEquals("asset:///dalvorio-kickoff.mp4", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
    java.io.File cached = new java.io.File(player.getCacheDir(), "dalvorio-kickoff.mp4");
    runUntil(cached::isFile);
    // The cached copy must have the same byte count as the bundled asset.
    assertEquals(Files.size(Paths.get("src/main/assets/dalvorio-kickoff.mp4")), cached.length());
  }

  @Test
  public void theMatchPanelShowsTheTeamsAndPollsTheLiveScore() throws Exception {
    // The scoreboard entry is dated now, the same time as the event built below with offset 0.
    write("site.api.espn.com/apis/site/v2/sports/soccer/all/scoreboard", "{\"events\":[{\"date\":\"" + format("yyyy-MM-dd'T'HH:mm'Z'", 0)
        + "\",\"competitions\":[{\"status\":{\"displayClock\":\"67'\",\"type\":{\"state\":\"in\",\"name\":\"STATUS_SECOND_HALF\",\"description\":\"Second Half\"}},"
        + "\"competitors\":[{\"homeAway\":\"home\",\"score\":\"2\",\"team\":{\"displayName\":\"Arsenal\"}},"
        + "{\"homeAway\":\"away\",\"score\":\"1\",\"team\":{\"displayName\":\"Chelsea\"}}]}]}]}");
    String match = event("Arsenal vs Chelsea", "Arsenal", "Chelsea", "Premier League", 0, "streams/ac.txt");
    // An empty matchScore gives no preset score, so the panel must fill it from the feed.
    PlayerActivity player = play(new Intent().putExtra("source", source("One", "/live/index.m3u8")).putExtra("matchDetails", match).putExtra("matchScore", ""));
    assertNotNull(find(player.matchView, "Arsenal"));
    assertNotNull(find(player.matchView, "Chelsea"));
    // Arsenal is both teamA and the home side here, so the score reads 2 then 1.
    runUntil(() -> "2  –  1".equals(player.matchView.scoreView.text));
    // The status joins the Live state with the clock. The score's content description adds the
    // word Score in front.
    assertEquals("Live · 67'", player.matchView.statusText.getText().toString());
    assertEquals("Score 2  –  1", player.matchView.scoreView.getContentDescription().toString());
  }
}
