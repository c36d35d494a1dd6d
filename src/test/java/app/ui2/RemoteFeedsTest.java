/*
 * Tests the sports channel fetch and the score feeds against a StubServer built per test over a
 * fresh temp folder. A test writes each answer as a file named by host and path, calls StreamUtils
 * or ScoreFeeds, and checks the parsed result. The server is closed after every test so the next
 * one starts empty.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.StubServer;

/** The sports channel list and the score feeds, fetched from their real addresses. */
public class RemoteFeedsTest {
  private Path data;
  private StubServer server;

  @Before
  public void start() throws Exception {
    // A new folder for each test keeps files written by one test from answering another.
    data = Files.createTempDirectory("feeds");
    server = new StubServer(data, 443, 80, Paths.get(System.getProperty("stubs.keystore")), "changeit".toCharArray());
  }

  @After
  public void stop() {
    server.close();
  }

  /**
   * The first path element is the host folder and the rest is the request path. Parent folders are
   * created first because Files.write does not make them.
   */
  private void write(String hostAndPath, String content) throws Exception {
    Path file = data.resolve(hostAndPath);
    Files.createDirectories(file.getParent());
    Files.write(file, content.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void sportsChannelsKeepTheSportsGenreAndSafeStreams() throws Exception {
    // The padded, lower-case " sports " still counts as the sports genre, so only genre 7 can
    // pass. The vip channel Gold and the second entry reusing the url arena are dropped as well,
    // leaving Arena alone.
    write("tim-streams.com/api/channels", "{\"genres\":[{\"id\":\"7\",\"name\":\" sports \"},{\"id\":\"8\",\"name\":\"Movies\"}],\"channels\":["
        + "{\"url\":\"arena\",\"name\":\"Arena\",\"logo\":\"https://img.test/a.png\",\"genre\":\"7\",\"streams\":["
        + "{\"url\":\"/embed/arena\"},{\"url\":\"https://tim-streams.com/embed/alt\"},{\"url\":\"http://plain.test/x\"},{\"url\":\"/embed/vip\",\"vip\":true}]},"
        + "{\"url\":\"arena\",\"name\":\"Arena again\",\"genre\":\"7\",\"streams\":[{\"url\":\"/embed/again\"}]},"
        + "{\"url\":\"gold\",\"name\":\"Gold\",\"genre\":\"7\",\"vip\":true,\"streams\":[{\"url\":\"/embed/gold\"}]},"
        + "{\"url\":\"film\",\"name\":\"Film\",\"genre\":\"8\",\"streams\":[{\"url\":\"/embed/film\"}]}]}");
    JSONArray channels = StreamUtils.fetchSportsChannels();
    assertEquals(1, channels.length());
    JSONObject arena = channels.getJSONObject(0).getJSONObject("channel");
    // The channel id is the source prefix joined to the channel's url field.
    assertEquals("tim-streams:arena", arena.getString("timStreamsId"));
    JSONArray sources = arena.getJSONArray("timStreamsSources");
    // Two of Arena's four streams remain. The first has its relative path made absolute on the
    // list's host. The second is named from the channel name and its number and is flagged embed
    // 1.
    assertEquals(2, sources.length());
    assertEquals("https://tim-streams.com/embed/arena", sources.getJSONObject(0).getString("link"));
    assertEquals("Arena 2", sources.getJSONObject(1).getString("name"));
    assertEquals(1, sources.getJSONObject(1).getInt("embed"));
  }

  @Test
  public void scoreFeedsParseEspnAndBbcAndMatchUniqueTeams() throws Exception {
    // An in-progress hockey game in period 2 at 5:12, with the home side leading 3 to 1.
    write("site.api.espn.com/apis/site/v2/sports/hockey/nhl/scoreboard", "{\"events\":[{\"date\":\"2030-01-31T19:00Z\",\"competitions\":[{"
        + "\"status\":{\"period\":2,\"displayClock\":\"5:12\",\"type\":{\"state\":\"in\",\"name\":\"STATUS_IN_PROGRESS\",\"description\":\"In Progress\"}},"
        + "\"competitors\":[{\"homeAway\":\"home\",\"score\":\"3\",\"team\":{\"displayName\":\"Boston Bruins\"}},"
        + "{\"homeAway\":\"away\",\"score\":\"1\",\"team\":{\"displayName\":\"New York Rangers\"}}]}]}]}");
    write("www.bbc.com/sport/cricket/scores-fixtures", "<script>window.__INITIAL_DATA__=\"{\\\"d\\\":[{\\\"startDateTime\\\":\\\"2030-01-31T09:30:00.000Z\\\","
        + "\\\"status\\\":\\\"InPlay\\\",\\\"participants\\\":{\\\"homeTeam\\\":{\\\"name\\\":\\\"England\\\",\\\"innings\\\":[{\\\"runs\\\":250,\\\"wickets\\\":8},"
        + "{\\\"runs\\\":\\\"120\\\"}]},\\\"awayTeam\\\":{\\\"name\\\":\\\"Australia\\\",\\\"innings\\\":[]}}}]}\";</script>");
    ArrayList hockey = ScoreFeeds.fetchEvents("nhl");
    ScoreEvent bruins = (ScoreEvent) hockey.get(0);
    // The detail joins P, the period number and the display clock.
    assertEquals("P2 - 5:12", bruins.detail);
    long start = ScoreFeeds.parseDate("2030-01-31T19:00Z");
    // A shortened team name matches neither competitor, so no summary is found.
    ScoreSummary reversed = ScoreFeeds.findMatchingEvent(hockey, "nhl", "NY Rangers", "Boston Bruins", start);
    assertNull(reversed);
    // Names given away side first still match one hour after the start. The score then follows the
    // order asked, 1 before 3, and the in-progress state reads Live.
    reversed = ScoreFeeds.findMatchingEvent(hockey, "nhl", "New York Rangers", "Boston Bruins", start + 3_600_000);
    assertEquals("1  –  3", reversed.describe());
    assertEquals("Live", reversed.status);
    // Thirteen hours after the start no longer matches.
    assertNull(ScoreFeeds.findMatchingEvent(hockey, "nhl", "New York Rangers", "Boston Bruins", start + 13 * 3_600_000L));
    // The same event listed twice cannot be told apart, so even exact names and start time return
    // null.
    List twice = new ArrayList(hockey);
    twice.addAll(hockey);
    assertNull(ScoreFeeds.findMatchingEvent(twice, "nhl", "Boston Bruins", "New York Rangers", start));

    // The cricket page carries its data as an escaped JSON string inside a script tag. Innings
    // join with " & " as runs/wickets or bare runs, runs given as a string also parse, and a side
    // with no innings shows a dash.
    ArrayList cricket = ScoreFeeds.fetchCricketScores();
    ScoreEvent test = (ScoreEvent) cricket.get(0);
    assertEquals("250/8 & 120", test.homeScore);
    assertEquals("–", test.awayScore);
    // A multi-day match found by its first day's start.
    assertEquals("250/8 & 120   –", ScoreFeeds.findMatchingEvent(cricket, "cricket", "England", "Australia",
        ScoreFeeds.parseDate("2030-02-02T09:30:00.000Z")).describe());
  }
}
