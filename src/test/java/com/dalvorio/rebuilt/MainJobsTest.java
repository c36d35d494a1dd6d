/*
 * Drives the main screen through Robolectric against answers each test writes before launch. Each
 * test taps views by text or description, then checks the started player intent's extras, stored
 * preferences, toasts or what remains on screen. The areas covered are categories, sports merging
 * and filtering, search, favourites, channel playback, playlists, the network stream form,
 * settings, pull-to-refresh, support links and prefetching.
 */
package com.dalvorio.rebuilt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import app.ui2.MatchCardView;
import java.io.File;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's other jobs: lists, search, favourites, playlists, the stream form, settings. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest extends AppTest {
  /**
   * One hour in ms, the start offset that makes test events upcoming.
   */
  static final long HOUR = 3_600_000;

  /**
   * A minimal list entry: name, group and direct link inside a channel wrapper.
   */
  static String channel(String name, String group, String link) {
    return "{\"channel\":{\"name\":\"" + name + "\",\"group\":\"" + group + "\",\"direct\":\"" + link + "\"}}";
  }

  static List<String> toast() {
    // Toasts are checked by the texts inside their view.
    return texts(ShadowToast.getLatestToast().getView());
  }

  static Intent playerStarted(MainActivity main) {
    // Takes the next activity started for result and checks that it is PlayerActivity. Each call
    // consumes one started intent.
    Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
    return intent;
  }

  @Test
  public void aCategoryOpensItsChannelsWithGroupsAndBothViews() throws Exception {
    // Gone names a file that is never written, so tapping it must end in the load-failure toast.
    write(CONTENT + "categories.txt", "[{\"cat\":{\"name\":\"News\",\"api\":\"news.txt\"}},{\"cat\":{\"name\":\"Gone\",\"api\":\"gone.txt\"}}]");
    write(CONTENT + "news.txt", "[" + channel("World One", "World", "https://media.test/w.m3u8") + ","
        + channel("Town TV", "Local", "https://media.test/t.m3u8")
        + ",{\"channel\":{\"name\":\"Hidden Doc\",\"visible\":false,\"direct\":\"https://media.test/h.m3u8\"}}]");
    MainActivity main = launchMain();
    click(main.navBar, "Categories");
    click(main.contentLayout, "Gone");
    runUntil(() -> ShadowToast.getLatestToast() != null);
    assertTrue(toast().contains("Could not load channels"));
    click(main.contentLayout, "News");
    runUntil(() -> main.overlayLayout != null && find(main.contentLayout, "World One") != null);
    assertNotNull(find(main.overlayLayout, "Back to categories"));
    // Choosing the Local group hides the World group's channel.
    click(main.contentLayout, "Local");
    assertNull(find(main.contentLayout, "World One"));
    // Switching views sets autoOpened and swaps the toggle's description to the grid wording.
    click(main.contentLayout, "Switch to list view");
    assertTrue(main.autoOpened);
    assertNotNull(find(main.contentLayout, "Switch to grid view"));
    click(main.contentLayout, "Town TV");
    Intent player = playerStarted(main);
    assertEquals("https://media.test/t.m3u8", new JSONObject(player.getStringExtra("source")).getString("link"));
    // The neighbours are the whole category in file order rather than only the filtered group, and
    // they leave out the invisible channel.
    assertEquals("[World One, Town TV]", names(player.getStringExtra("relatedChannels")));
    click(main.overlayLayout, "Back to categories");
    // Going back removes the overlay, and overlayLayout becomes null.
    assertNull(main.overlayLayout);
  }

  @Test
  public void sportsMergesItsListsHidesHiddenSportsAndFiltersBySport() throws Exception {
    write(CONTENT + "categories.txt", "[{\"cat\":{\"name\":\"Sports\",\"api\":\"sports.txt\"}}]");
    write(CONTENT + "sports.txt", "[" + channel("Goal TV", "Football", "https://media.test/g.m3u8") + ","
        + channel("Wicket TV", "Cricket", "https://media.test/c.m3u8") + "]");
    // Both channels from this list are in the sports genre, and the visibility file hides one by
    // its source-prefixed id.
    write("tim-streams.com/api/channels", "{\"genres\":[{\"id\":\"1\",\"name\":\"Sports\"}],\"channels\":["
        + "{\"url\":\"arena\",\"name\":\"Arena\",\"genre\":\"1\",\"streams\":[{\"url\":\"/embed/a\"}]},"
        + "{\"url\":\"hidden\",\"name\":\"Hidden One\",\"genre\":\"1\",\"streams\":[{\"url\":\"/embed/h\"}]}]}");
    write("admin.viewora.example/api/public/sports-visibility", "{\"hidden\":[\"tim-streams:hidden\"]}");
    MainActivity main = launchMain();
    click(main.navBar, "Sports");
    runUntil(() -> find(main.contentLayout, "Arena") != null && find(main.contentLayout, "Goal TV") != null);
    assertNull(find(main.contentLayout, "Hidden One"));
    click(main.contentLayout, "Categories");
    // The Categories chip opens a dialog of sport groups. Picking Cricket leaves only Wicket TV,
    // dropping the Football channel and Arena alike.
    click(dialogRoot(), "Cricket");
    runUntil(() -> find(main.contentLayout, "Wicket TV") != null);
    assertNull(find(main.contentLayout, "Goal TV"));
    assertNull(find(main.contentLayout, "Arena"));
    click(main.contentLayout, "Sports channel Wicket TV");
    // The neighbours follow the active filter, so only Wicket TV is passed.
    assertEquals("[Wicket TV]", names(playerStarted(main).getStringExtra("relatedChannels")));

    // From the favourites, the neighbours are the favourites and not the sports list.
    find(main.contentLayout, "Sports channel Wicket TV").performLongClick();
    click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Add to favorites");
    click(main.mainFrame, "Favorites");
    runUntil(() -> find(main.contentLayout, "Channel Wicket TV") != null);
    click(main.contentLayout, "Channel Wicket TV");
    Intent player = playerStarted(main);
    assertEquals("[Wicket TV]", names(player.getStringExtra("relatedChannels")));
    // Started from favourites, relatedSports is false and the neighbours come from the favourites
    // list.
    assertFalse(player.getBooleanExtra("relatedSports", true));
  }

  /**
   * Reduces a relatedChannels JSON array to its names, for example [World One, Town TV], for a
   * one-line comparison.
   */
  static String names(String channels) throws Exception {
    JSONArray list = new JSONArray(channels);
    List<String> names = new java.util.ArrayList<>();
    for (int i = 0; i < list.length(); i++) names.add(list.getJSONObject(i).getString("name"));
    return names.toString();
  }

  @Test
  public void searchFiltersByNameAndClearingRestoresTheList() throws Exception {
    MainActivity main = launchWithTwoEvents();
    click(main.mainFrame, "Search");
    assertEquals(View.VISIBLE, main.searchBar.getVisibility());
    // Padded upper-case text still matches one event. One card remains, and its texts include TIG.
    main.searchField.setText("  TIGERS ");
    runUntil(() -> main.cardTimings.size() == 1);
    assertTrue(texts(main.contentLayout).contains("TIG"));
    // Closing search clears the filter, bringing back both cards, and hides the bar.
    click(main.searchBar, "Close search");
    runUntil(() -> main.cardTimings.size() == 2);
    assertEquals(View.GONE, main.searchBar.getVisibility());
  }

  @Test
  public void aLongPressTogglesAFavoriteThatSurvivesARestart() throws Exception {
    MainActivity main = launchWithTwoEvents();
    // A long press opens a popup, and its Add to favorites entry saves the second card.
    main.eventCards.get(1).container.performLongClick();
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    click(popup.getContentView(), "Add to favorites");
    assertTrue(toast().contains("Added to favorites"));
    click(main.mainFrame, "Favorites");
    runUntil(() -> main.cardTimings.size() == 1);
    // The tag identifies the saved card across the relaunch below.
    String favorite = main.eventCards.get(0).tag;

    // The second activity starts with no memory of the first, so the favourite it shows must come
    // from stored state.
    MainActivity again = launchMain();
    click(again.mainFrame, "Favorites");
    runUntil(() -> again.cardTimings.size() == 1);
    assertEquals(favorite, again.eventCards.get(0).tag);
    again.eventCards.get(0).container.performLongClick();
    click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Remove from favorites");
    assertTrue(toast().contains("Removed from favorites"));
    // Removing the only favourite leaves no cards.
    runUntil(() -> again.cardTimings.isEmpty());
  }

  @Test
  public void aChannelPlaysAsANormalisedSourceWithItsNeighbours() throws Exception {
    write(CONTENT + "categories.txt", "[{\"cat\":{\"name\":\"Sports\",\"api\":\"sports.txt\"}}]");
    // Goal TV carries dash, a license URL, scheme 1 and a Referer header, all of which the
    // player's source must keep.
    write(CONTENT + "sports.txt", "[{\"channel\":{\"name\":\"Goal TV\",\"group\":\"Football\",\"direct\":\"https://media.test/g.mpd\","
        + "\"dash\":true,\"api\":\"https://lic.test/wv\",\"scheme\":1,\"headers\":{\"Referer\":\"https://site.test/\"}}},"
        + channel("Wicket TV", "Cricket", "https://media.test/c.m3u8") + "]");
    MainActivity main = launchMain();
    click(main.navBar, "Sports");
    runUntil(() -> find(main.contentLayout, "Goal TV") != null);
    click(main.contentLayout, "Sports channel Goal TV");
    Intent player = playerStarted(main);
    JSONObject source = new JSONObject(player.getStringExtra("source"));
    assertEquals("https://media.test/g.mpd", source.getString("link"));
    assertEquals(1, source.getInt("scheme"));
    assertEquals("https://site.test/", source.getJSONObject("headers").getString("Referer"));
    // The direct key is renamed to link, not kept alongside it.
    assertFalse(source.has("direct"));
    assertEquals(2, new JSONArray(player.getStringExtra("relatedChannels")).length());
    // Both sports channels go along as neighbours, and relatedSports is true when the player is
    // started from the sports list.
    assertTrue(player.getBooleanExtra("relatedSports", false));
  }

  @Test
  public void playlistsAreAddedOpenedEditedAndDeleted() throws Exception {
    // The playlist file on the content host. Its one entry must appear as a channel once the
    // playlist is opened.
    write(CONTENT + "pl/list.m3u", "#EXTM3U\n#EXTINF:-1 group-title=\"News\",Playlist News\nlive/news.m3u8\n");
    MainActivity main = launchMain();
    click(main.navBar, "Menu");
    click(main.contentLayout, "Playlists");
    click(dialogRoot(), "Add playlist");
    View editor = dialogRoot();
    ((EditText) find(editor, "Name")).setText("My TV");
    // A parent height above zero shows the Name row was laid out inside the dialog.
    assertTrue(((View) find(editor, "Name").getParent()).getHeight() > 0);
    EditText url = (EditText) find(editor, "Playlist URL");
    // The Done key on the empty address field runs the check and shows the error instead of
    // saving.
    url.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    assertEquals("Enter the playlist address", url.getError().toString());
    url.setText("https://content.viewora.example/pl/list.m3u");
    click(editor, "Save");
    // The stored list is read directly, so the save is checked without going through the screen.
    assertEquals("My TV", main.loadSavedPlaylists().getJSONObject(0).getString("name"));
    click(dialogRoot(), "My TV");
    runUntil(() -> find(main.contentLayout, "Playlist News") != null);
    assertNotNull(find(main.overlayLayout, "Back to saved playlists"));
    click(main.overlayLayout, "Back to saved playlists");

    click(dialogRoot(), "Playlist options");
    click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Edit playlist");
    EditText name = (EditText) find(dialogRoot(), "Name");
    assertEquals("My TV", name.getText().toString());
    name.setText("Our TV");
    click(dialogRoot(), "Save");
    // Editing replaces the entry in place: there is still one playlist, now under the new name.
    assertEquals(1, main.loadSavedPlaylists().length());
    assertEquals("Our TV", main.loadSavedPlaylists().getJSONObject(0).getString("name"));

    click(dialogRoot(), "Playlist options");
    click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Delete playlist");
    // Delete asks for confirmation first, and only the Delete button removes the playlist.
    assertNotNull(find(dialogRoot(), "Delete playlist?"));
    click(dialogRoot(), "Delete");
    assertEquals(0, main.loadSavedPlaylists().length());
  }

  @Test
  public void theNetworkStreamFormChecksItsFieldsAndOpensThePlayer() throws Exception {
    MainActivity main = launchMain();
    click(main.navBar, "Menu");
    click(main.contentLayout, "Network Stream");
    View form = dialogRoot();
    EditText stream = (EditText) find(form, "Stream URL");
    // With no scheme, isHttpUrl rejects the text, so the field shows the error and the dialog
    // stays open.
    stream.setText("www.nowhere");
    click(form, "Play stream");
    assertEquals("Enter a valid HTTP or HTTPS stream URL", stream.getError().toString());
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    // The surrounding spaces are trimmed before the check. The .mpd link with a license URL goes
    // out as dash with scheme 1, and the Referer field lands in headers.
    stream.setText(" https://media.test/live.mpd ");
    ((EditText) find(form, "Referer")).setText("https://site.test/");
    ((EditText) find(form, "License URL")).setText("https://lic.test/wv");
    click(form, "Play stream");
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
    Intent player = shadowOf(main).getNextStartedActivity();
    JSONObject source = new JSONObject(player.getStringExtra("source"));
    // The source takes the form's title as its name.
    assertEquals("Network Stream", source.getString("name"));
    assertEquals("https://media.test/live.mpd", source.getString("link"));
    assertEquals("https://site.test/", source.getJSONObject("headers").getString("Referer"));
    assertEquals("https://lic.test/wv", source.getString("api"));
    assertEquals(1, source.getInt("scheme"));
    assertTrue(source.getBoolean("dash"));
  }

  @Test
  public void menuSettingsStoreThePlayerPreferences() throws Exception {
    MainActivity main = launchMain();
    click(main.navBar, "Menu");
    // Rows read "setting, value", and a tap flips Floating Player's label from Off to On.
    click(main.contentLayout, "Floating Player, Off");
    click(main.contentLayout, "Force Low Quality, Off");
    assertNotNull(find(main.contentLayout, "Floating Player, On"));
    click(main.contentLayout, "Player Render, Default (FFmpeg audio on)");
    // The render row opens a choice dialog, and Prefer FFmpeg decoders is stored as renderer 2.
    click(dialogRoot(), "Prefer FFmpeg decoders");
    android.content.SharedPreferences playback = prefs("playbackSettings");
    assertTrue(playback.getBoolean("floatingPlayer", false));
    assertTrue(playback.getBoolean("lowQuality", false));
    assertEquals(2, playback.getInt("renderer", 0));
    assertNotNull(find(main.contentLayout, "Player Render, Prefer FFmpeg decoders"));
  }

  @Test
  public void pullingDownPast64dpOrTheRefreshIconRefetchesButNotTwiceWithinTwoSeconds() throws Exception {
    MainActivity main = launchMain();
    // Waits 42 slices of 50 ms so the first pull is outside the two-second guard.
    idle(2_100);
    ShadowToast.reset();
    // A 70 dp pull refreshes and shows the toast. The same pull repeated at once shows nothing.
    pull(main, 70);
    assertTrue(toast().contains("Refreshing…"));
    ShadowToast.reset();
    pull(main, 70);
    assertEquals(0, ShadowToast.shownToastCount());
    idle(2_100);
    // After another 2_100 ms a 40 dp pull still shows nothing, while the next 70 dp pull refreshes
    // again.
    pull(main, 40);
    assertEquals(0, ShadowToast.shownToastCount());
    pull(main, 70);
    assertEquals(1, ShadowToast.shownToastCount());
    // The refresh icon fetches again and picks up the newly written event.
    write(CONTENT + "events.txt", "[" + event("Late Kickoff", "Rams", "Bulls", "Cup", HOUR, "s/r.txt") + "]");
    click(main.mainFrame, "Refresh");
    runUntil(() -> main.events.toString().contains("Late Kickoff"));
  }

  private static void pull(MainActivity main, int dp) {
    // dp times density gives pixels. At density 2, a 70 dp pull moves to y 80 and then ends at y
    // 150.
    float density = main.getResources().getDisplayMetrics().density;
    long now = SystemClock.uptimeMillis();
    // Down, two moves and up on scrollView, 50 ms apart in event time, with x fixed at 50.
    main.scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
    main.scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 10 + dp * density / 2, 0));
    main.scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 10 + dp * density, 0));
    main.scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 50, 10 + dp * density, 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void theWelcomePromptSupportLinksAndShareOpenTheirTargets() throws Exception {
    // The base setup turns the prompt off, so it is switched back on before launch.
    prefs("MainActivity").edit().putBoolean("communityPrompt", true).commit();
    MainActivity main = launchMain();
    runUntil(() -> dialogRoot() != null && find(dialogRoot(), "Don't show again") != null);
    click(dialogRoot(), "Don't show again");
    // Don't show again stores false for communityPrompt.
    assertFalse(prefs("MainActivity").getBoolean("communityPrompt", true));
    click(main.navBar, "Menu");
    click(main.contentLayout, "Contact Us");
    click(dialogRoot(), "Open ExampleTV Telegram");
    assertEquals("https://t.me/example_channel", shadowOf(main).getNextStartedActivity().getDataString());
    click(dialogRoot(), "Close");
    click(main.contentLayout, "Share App");
    Intent chooser = shadowOf(main).getNextStartedActivity();
    // The chooser wraps the text intent, which is read back from EXTRA_INTENT.
    assertEquals("Viewora\nhttps://viewora.example/", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    // With checkActivities(true), starting an intent that nothing resolves throws, so the Website
    // tap must end in the no-browser toast.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    click(main.contentLayout, "Website");
    assertTrue(toast().contains("No browser available to open this link"));
  }

  @Test
  public void scrollingPrefetchesTheVisibleStreamListsOnce() throws Exception {
    write(CONTENT + "events.txt", "[" + event("Reds vs Blues", "Reds", "Blues", "Cup", HOUR, "streams/r.txt") + "]");
    write(CONTENT + "streams/r.txt", "[{\"name\":\"HD\",\"link\":\"https://media.test/hd.m3u8\"}]");
    MainActivity main = launchMain();
    runUntil(() -> main.cardTimings.size() == 1);
    // A scroll there and back fires the scroll handling, which prefetches the visible card's
    // stream list.
    main.scrollView.scrollTo(0, 1);
    main.scrollView.scrollTo(0, 0);
    runUntil(() -> main.prefetchedLinks.get("streams/r.txt") != null);
    // The file is deleted after the prefetch, so the HD source name can only come from the cached
    // list.
    new File(data.toFile(), CONTENT + "streams/r.txt").delete();
    ((MatchCardView) main.eventCards.get(0).container).performClick();
    assertEquals("HD", new JSONObject(playerStarted(main).getStringExtra("source")).getString("name"));
  }

  /** The main screen with two upcoming events on it. */
  MainActivity launchWithTwoEvents() throws Exception {
    // Both events start an hour from now in the Cup competition, each with its own stream list
    // path.
    write(CONTENT + "events.txt", "[" + event("Reds vs Blues", "Reds", "Blues", "Cup", HOUR, "s/1.txt") + ","
        + event("Lions vs Tigers", "Lions", "Tigers", "Cup", HOUR, "s/2.txt") + "]");
    MainActivity main = launchMain();
    runUntil(() -> main.cardTimings.size() == 2);
    return main;
  }
}
