/*
 * Robolectric tests for the main screen. Each test writes stub feed files and preferences,
 * launches MainActivity, then drives the main looper with runUntil and idle until the asserted UI
 * or field state appears. Events, categories, channels, notices and scores come from files written
 * before launch, so a file rewritten later is seen only after the next refresh. The last test
 * calls MainActivity's static helpers directly to pin the rules for event times, statuses, team
 * codes and sport detection.
 */
package com.dalvorio.rebuilt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import app.ui2.MatchCardView;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's start, tabs, event list, live scores, notice and opening an event. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {
  /**
   * One hour in milliseconds. Event offsets below are relative to now, so a negative offset puts
   * an event in the past.
   */
  static final long HOUR = 3_600_000;

  @Test
  public void startShowsTheCacheThenTheFetchedDataAndRefreshesEvery30Seconds() throws Exception {
    // The cache holds a different event from the fetched feed, so the cached render (ALP) can be
    // told apart from the fetched one (GAM). A one-word team name shows as its first three letters
    // upper-cased, so Alpha becomes ALP.
    prefs("app_data_cache").edit().putString("events", "[" + event("Cached Cup", "Alpha", "Beta", "Cup", HOUR, "s/c.txt") + "]").commit();
    write(CONTENT + "events.txt", "[" + event("Fresh Cup", "Gamma", "Delta", "Cup", HOUR, "s/f.txt") + "]");
    write(CONTENT + "categories.txt", "[{\"cat\":{\"name\":\"Sports\",\"api\":\"sports.txt\"}},{\"cat\":{\"name\":\"News\",\"api\":\"news.txt\"}}]");
    write(CONTENT + "sports.txt", "[{\"channel\":{\"name\":\"Sport One\",\"direct\":\"https://media.test/1.m3u8\"}}]");
    // The hidden list has two ids, but only one of them is expected to end up in hiddenTimSports.
    write("admin.viewora.example/api/public/sports-visibility", "{\"hidden\":[\"tim-streams:x\",\"other:y\"]}");
    MainActivity main = launch(MainActivity.class, null);
    // Taken right after launch, so the later idle can stop just short of the 30-second mark
    // measured from the start.
    long started = android.os.SystemClock.uptimeMillis();
    // A single idle pass is enough to draw the cached event before any fetch completes.
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertTrue(texts(main.contentLayout).contains("ALP"));
    runUntil(() -> main.events.toString().contains("Fresh Cup"));
    runUntil(() -> texts(main.contentLayout).contains("GAM"));
    assertEquals(2, main.categories.length());
    runUntil(() -> main.sports.length() == 1 && main.hiddenTimSports.size() == 1);
    // The fetched list must also replace the cached one, so the next start sees it.
    assertTrue(prefs("app_data_cache").getString("events", "").contains("Fresh Cup"));

    write(CONTENT + "events.txt", "[" + event("Later Cup", "Omega", "Sigma", "Cup", HOUR, "s/l.txt") + "]");
    // Advances to 29 s after launch. The rewritten file must not be picked up yet, which shows the
    // refresh waits for the full interval.
    idle(started + 29_000 - android.os.SystemClock.uptimeMillis());
    assertFalse(main.events.toString().contains("Later Cup"));
    // Two more seconds cross the 30 s mark, so the next refresh fetches Later Cup and redraws with
    // OME.
    idle(2_000);
    runUntil(() -> texts(main.contentLayout).contains("OME"));
  }

  @Test
  public void failedCategoriesWithNothingCachedShowTheErrorState() throws Exception {
    // Deleting the categories file makes that fetch fail, and with nothing cached there is no data
    // to fall back on.
    new java.io.File(data.toFile(), CONTENT + "categories.txt").delete();
    MainActivity main = launchMain();
    runUntil(() -> main.loadErrored);
    // The error state is checked on the Categories tab, whose list failed to load.
    click(main.navBar, "Categories");
    assertTrue(main.showErrorState);
    assertNotNull(find(main.contentLayout, "Could not load this list. Pull down to try again."));
  }

  @Test
  public void tabsSwitchTheContentAndResetSearchAndFavorites() throws Exception {
    write(CONTENT + "categories.txt", "[{\"cat\":{\"name\":\"Movies\",\"api\":\"movies.txt\"}}]");
    write(CONTENT + "events.txt", "[" + event("Derby", "Reds", "Blues", "Cup", HOUR, "s/d.txt") + "]");
    MainActivity main = launchMain();
    // Favorites is clicked inside mainFrame rather than the nav bar. The search text is set while
    // in favorites, so the tab switch has both states to clear.
    click(main.mainFrame, "Favorites");
    main.searchField.setText("derby");
    assertTrue(main.favoritesMode);
    click(main.navBar, "Categories");
    assertEquals("Categories", main.currentTab);
    assertFalse(main.favoritesMode);
    assertEquals("", main.searchQuery);
    assertEquals(0, main.searchField.length());
    assertNotNull(find(main.contentLayout, "Movies"));
    click(main.navBar, "Menu");
    assertNotNull(find(main.contentLayout, "Network Stream"));
    click(main.navBar, "Events");
    // Returning to Events rebuilds the cards, and cardTimings filling again shows that the list
    // was redrawn.
    runUntil(() -> !main.cardTimings.isEmpty());
  }

  @Test
  public void eventsAreGroupedFilteredByDayAndGetTheWebCard() throws Exception {
    // This event has no date or time fields, to check that it still gets a card with the "Time
    // unavailable" text.
    String noTime = "{\"eventName\":\"Mystery Match\",\"teamAName\":\"Foxes\",\"teamBName\":\"Owls\",\"links\":\"s/m.txt\"}";
    // An offset of -5 h is finished, -30 min is live and +26 h falls on a later day. Together with
    // the untimed event, that makes four cards.
    write(CONTENT + "events.txt", "[" + event("Old Game", "Ants", "Bees", "Cup", -5 * HOUR, "s/o.txt") + ","
        + event("Live Game", "Cats", "Dogs", "Cup", -HOUR / 2, "s/l.txt") + ","
        + event("Next Game", "Eels", "Fish", "Cup", 26 * HOUR, "s/n.txt") + "," + noTime + "]");
    MainActivity main = launchMain();
    runUntil(() -> main.cardTimings.size() == 4);
    List<String> shown = texts(main.contentLayout);
    assertTrue(shown.contains("FINISHED"));
    assertTrue(shown.contains("Time unavailable"));
    // live first, the finished one under its heading at the end
    assertTrue(shown.indexOf("CAT") < shown.indexOf("EEL"));
    assertTrue(shown.indexOf("FINISHED") < shown.indexOf("ANT"));
    // Exactly one web card is expected among the direct children of the list.
    assertEquals(1, countWebCards(main.contentLayout));

    // The day chip's label depends on the clock. If now+26 h falls on the same calendar day as
    // now+24 h, the chip reads Tomorrow. Otherwise, for example late in the evening when +26 h
    // lands two days on, it shows its formatted date.
    click(main.contentLayout, format("EEE d MMM", 26 * HOUR).equals(format("EEE d MMM", 24 * HOUR)) ? "Tomorrow" : format("EEE d MMM", 26 * HOUR));
    // Filtering to that day leaves only Next Game.
    runUntil(() -> main.cardTimings.size() == 1);
    assertTrue(texts(main.contentLayout).contains("EEL"));
  }

  /**
   * Counts the direct children that are vertical LinearLayouts (orientation 1 is
   * LinearLayout.VERTICAL) with no children but a laid-out height, which is the shape this test
   * treats as a web card. Nested views are not searched.
   */
  private static int countWebCards(android.view.ViewGroup group) {
    int count = 0;
    for (int i = 0; i < group.getChildCount(); i++) {
      android.view.View child = group.getChildAt(i);
      if (child instanceof android.widget.LinearLayout && ((android.widget.LinearLayout) child).getOrientation() == 1
          && ((android.view.ViewGroup) child).getChildCount() == 0 && child.getHeight() > 0) count++;
    }
    return count;
  }

  @Test
  public void liveScoresFillTheMatchingCardsOnly() throws Exception {
    // Both events started an hour ago, so both are live and each gets a score request.
    write(CONTENT + "events.txt", "[" + event("Arsenal vs Chelsea", "Arsenal", "Chelsea", "Premier League", -HOUR, "s/a.txt") + ","
        + event("Spurs vs Wolves", "Spurs", "Wolves", "Premier League", -HOUR, "s/s.txt") + "]");
    // The stub scoreboard has a single entry, with Chelsea at home and Arsenal away, so only one
    // of the two cards should match.
    write("site.api.espn.com/apis/site/v2/sports/soccer/all/scoreboard", "{\"events\":[{\"date\":\"" + format("yyyy-MM-dd'T'HH:mm'Z'", -HOUR)
        + "\",\"competitions\":[{\"status\":{\"displayClock\":\"67'\",\"type\":{\"state\":\"in\",\"name\":\"STATUS_SECOND_HALF\",\"description\":\"Second Half\"}},"
        + "\"competitors\":[{\"homeAway\":\"home\",\"score\":\"1\",\"team\":{\"displayName\":\"Chelsea\"}},"
        + "{\"homeAway\":\"away\",\"score\":\"2\",\"team\":{\"displayName\":\"Arsenal\"}}]}]}]}");
    MainActivity main = launchMain();
    // Waits until one scoreboard entry has been parsed and two requests are pending, one per live
    // card.
    runUntil(() -> main.scoreList.size() == 1 && main.scoreRequests.size() == 2);
    // Arsenal is teamA here, so the card reads Arsenal's 2 and then Chelsea's 1, not the feed's
    // home-first order.
    runUntil(() -> "2  –  1".equals(score(main, "Arsenal")));
    // Spurs has no entry in the feed, so its score stays the bare dash.
    assertEquals("–", score(main, "Spurs"));
    assertTrue(texts(main.contentLayout).contains("67'"));
  }

  /**
   * Walks the pending score requests and returns the score text of the first whose event's
   * teamAName equals teamA, or null when none matches.
   */
  private static String score(MainActivity main, String teamA) {
    for (app.ui2.PendingRequest request : main.scoreRequests) {
      if (request.item.optString("teamAName").equals(teamA)) return request.scoreView.text;
    }
    return null;
  }

  @Test
  public void theNoticeBannerOpensItsLink() throws Exception {
    // The message is padded with spaces, and the banner is found by its trimmed text, so the app
    // must trim it.
    write(CONTENT + "app.txt", "[{\"message\":\"  Final tonight  \",\"message_url\":\"https://viewora.example/final\"}]");
    MainActivity main = launchMain();
    runUntil(() -> find(main.contentLayout, "Final tonight") != null);
    TextView banner = (TextView) find(main.contentLayout, "Final tonight");
    // The start drawable must have non-empty bounds, which means an icon is actually drawn.
    assertFalse(banner.getCompoundDrawablesRelative()[0].getBounds().isEmpty());
    click(main.contentLayout, "Final tonight");
    // Clicking the banner opens a dialog, and only its Open link button fires the view intent.
    click(dialogRoot(), "Open link");
    Intent opened = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("https://viewora.example/final", opened.getDataString());
  }

  @Test
  public void openingAnEventOffersItsValidStreamsAndStartsThePlayer() throws Exception {
    write(CONTENT + "events.txt", "[" + event("Cup Final", "Reds", "Blues", "Cup", HOUR, "streams/final.txt") + "]");
    // Of the three sources, the ftp one must be filtered out. The SD link carries a suffix after a
    // pipe and still counts as valid.
    write(CONTENT + "streams/final.txt", "[{\"name\":\"HD\",\"link\":\"https://media.test/hd.m3u8\"},"
        + "{\"name\":\"Broken\",\"link\":\"ftp://media.test/x\"},{\"name\":\"SD\",\"link\":\"http://media.test/sd.m3u8|Referer=x\"}]");
    // With last_opened set to now, the first dialog the test finds is expected to be the stream
    // list.
    prefs("support_prompt").edit().putLong("last_opened", System.currentTimeMillis()).commit();
    MainActivity main = launchMain();
    runUntil(() -> !main.cardTimings.isEmpty());
    ((MatchCardView) main.eventCards.get(0).container).performClick();
    runUntil(() -> dialogRoot() != null && find(dialogRoot(), "SD") != null);
    assertNull(find(dialogRoot(), "Broken"));
    click(dialogRoot(), "SD");
    // The player is started for a result, which is how PlayerActivity reports a related match or
    // channel back.
    Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
    assertEquals("SD", new JSONObject(player.getStringExtra("source")).getString("name"));
    // Only the two valid sources are passed on to the player.
    assertEquals(2, new JSONArray(player.getStringExtra("sources")).length());
    assertEquals("streams/final.txt", player.getStringExtra("eventSourcePath"));
    // The picker dialog closes once a source is chosen.
    assertFalse(ShadowDialog.getLatestDialog().isShowing());
  }

  @Test
  public void eventTimesStatusesAndCodesFollowTheirRules() throws Exception {
    JSONObject event = new JSONObject().put("date", "31/01/2030").put("time", "19:05");
    // The date is read as day/month/year and the time as 24-hour. The expected value is the epoch
    // milliseconds the parser must return for them.
    assertEquals(1896116700000L, MainActivity.parseEventTime(event, "date", "time"));
    event.put("date", "32/01/2030");
    // Day 32 is rejected rather than rolled into the next month. An unparsable time becomes
    // Long.MAX_VALUE.
    assertEquals(Long.MAX_VALUE, MainActivity.parseEventTime(event, "date", "time"));
    // Status codes: 2 for an event that started five hours ago, 0 for one that is an hour in, and
    // 1 for one an hour ahead.
    assertEquals(2, MainActivity.eventStatusNow(new JSONObject(event("A", "a", "b", "Cup", -5 * HOUR, "x"))));
    assertEquals(0, MainActivity.eventStatusNow(new JSONObject(event("A", "a", "b", "Cup", -HOUR, "x"))));
    assertEquals(1, MainActivity.eventStatusNow(new JSONObject(event("A", "a", "b", "Cup", HOUR, "x"))));
    // A multi-word name takes each word's initial (Los Angeles Lakers gives LAL). A single word
    // takes its first three letters.
    assertEquals("LAL", MainActivity.teamCode("Los Angeles Lakers"));
    assertEquals("ARS", MainActivity.teamCode("Arsenal"));
    assertEquals("nba", MainActivity.detectSport(new JSONObject().put("category", "Basketball")));
    assertEquals("soccer", MainActivity.detectSport(new JSONObject().put("competition", "Premier League")));
    assertEquals("nfl", MainActivity.detectSport(new JSONObject().put("category", "American Football")));
    // An unrecognised sport gives an empty sport code and an empty feed URL.
    assertEquals("", MainActivity.detectSport(new JSONObject().put("category", "Tennis")));
    assertEquals("", MainActivity.matchFeedUrl(new JSONObject().put("category", "Tennis")));
  }
}
