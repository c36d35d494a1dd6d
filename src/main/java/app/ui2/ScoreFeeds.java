/*
 * Downloads live score feeds, turns them into ScoreEvent lists, and matches a stream's teams and
 * start time against those lists to produce a ScoreSummary. Cricket comes from a sports web page
 * whose embedded JSON is walked recursively for match objects. Soccer, NHL, MLB and NFL come from
 * ESPN scoreboard JSON. Both paths share download for size-capped HTTP reads, parseDate for UTC
 * timestamps, and statusOf for reducing raw state text to Delayed, Complete, Upcoming, Half Time
 * or Live. All members are static and keep no state between calls.
 */
package app.ui2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class ScoreFeeds {
    /**
     * Matches "half time" or "intermission" as whole words in lowercased text, allowing a space,
     * underscore or hyphen inside "half time". For example, status_halftime matches, while
     * halftimeshow does not because a letter follows.
     */
    public static final Pattern halfTimePattern = Pattern.compile(
            "(?:^|[^a-z0-9])(?:half[ _-]*time|intermission)(?=$|[^a-z0-9])");

    public static ArrayList fetchCricketScores() throws IOException, JSONException {
        String html = download("https://www.bbc.com/sport/cricket/scores-fixtures");
        // The page embeds its data as a JSON string literal that itself holds JSON.
        Matcher matcher = Pattern.compile("__INITIAL_DATA__=(\\\"(?:\\\\.|[^\\\"\\\\])*\\\")").matcher(html);
        if (!matcher.find()) throw new IOException("Cricket scoreboard unavailable");
        Object nestedJson = new JSONTokener(matcher.group(1)).nextValue();
        // A literal that decodes to anything other than a String means the page layout is not the
        // one expected, and this is reported as an IOException.
        if (!(nestedJson instanceof String)) throw new IOException("Invalid cricket scoreboard");
        Object payload = new JSONTokener((String) nestedJson).nextValue();
        ArrayList events = new ArrayList();
        collectCricketMatches(payload, events, 0);
        return events;
    }

    public static void collectCricketMatches(Object value, ArrayList events, int depth) {
        // A depth above 60 or more than 2000 collected events stops the walk, which bounds
        // recursion on deep or large payloads.
        if (value == null || depth > 60 || events.size() > 2000) return;
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int index = 0; index < array.length(); ++index)
                collectCricketMatches(array.opt(index), events, depth + 1);
            return;
        }
        if (!(value instanceof JSONObject)) return;
        JSONObject object = (JSONObject) value;
        JSONObject participants = object.optJSONObject("participants");
        // An object with startDateTime, status and participants is treated as a match and not
        // searched further; every other object has all of its values visited.
        if (object.has("startDateTime") && object.has("status") && participants != null) {
            // Lowercasing and stripping spaces, underscores and hyphens unifies variants, so "In
            // Play" and "IN_PLAY" both become inplay. Statuses outside the list, such as scheduled
            // fixtures, are dropped.
            String status = object.optString("status").toLowerCase(Locale.ROOT).replaceAll("[ _-]", "");
            if (!Arrays.asList("inplay", "live", "midevent", "scheduledbreak", "suspended",
                    "stumps", "tea", "lunch", "dinner", "drinks", "rain",
                    "delay", "inningsbreak", "postevent", "complete", "closeofplay", "stumps")
                    .contains(status)) return;
            JSONObject home = participants.optJSONObject("homeTeam");
            JSONObject away = participants.optJSONObject("awayTeam");
            if (home == null || away == null) return;
            String homeScore = inningsScore(home);
            String awayScore = inningsScore(away);
            // A match where neither side has a valid innings is skipped; if only one side is
            // missing, that side shows the dash.
            if (homeScore.isEmpty() && awayScore.isEmpty()) return;
            boolean finished = Arrays.asList("postevent", "complete", "closeofplay", "stumps")
                    .contains(status);
            ScoreEvent event = new ScoreEvent("cricket",
                    home.optString("name"), away.optString("name"),
                    homeScore.isEmpty() ? "\u2013" : homeScore,
                    awayScore.isEmpty() ? "\u2013" : awayScore,
                    parseDate(object.optString("startDateTime")), !finished);
            // statusOf receives the normalised word. For example, suspended gives Delayed, while
            // inningsbreak with state "in" gives Live.
            event.status = statusOf(status, finished ? "post" : "in");
            events.add(event);
            return;
        }
        Iterator<String> names = object.keys();
        while (names.hasNext()) collectCricketMatches(object.opt(names.next()), events, depth + 1);
    }

    /**
     * Joins the innings as runs or runs/wickets with " & ", skipping any innings whose runs are
     * not plain digits. For example, [{runs:250,wickets:8},{runs:120}] gives "250/8 & 120", and a
     * team with no innings gives an empty string.
     */
    public static String inningsScore(JSONObject team) {
        JSONArray innings = team.optJSONArray("innings");
        if (innings == null) return "";
        ArrayList<String> parts = new ArrayList<>();
        for (int index = 0; index < innings.length(); ++index) {
            JSONObject inning = innings.optJSONObject(index);
            if (inning == null) continue;
            String runs = inning.optString("runs", "").trim();
            String wickets = inning.optString("wickets", "").trim();
            if (!runs.matches("\\d+")) continue;
            parts.add(runs + (wickets.matches("\\d+") ? "/" + wickets : ""));
        }
        StringBuilder score = new StringBuilder();
        for (String part : parts) {
            if (score.length() > 0) score.append(" & ");
            score.append(part);
        }
        return score.toString();
    }

    public static ArrayList fetchEvents(String sport) throws IOException, JSONException {
        // Any sport other than soccer, nhl or mlb falls back to the NFL scoreboard.
        String path = "soccer".equals(sport) ? "soccer/all"
                : "nhl".equals(sport) ? "hockey/nhl"
                : "mlb".equals(sport) ? "baseball/mlb" : "football/nfl";
        String json = download("https://site.api.espn.com/apis/site/v2/sports/" + path
                + "/scoreboard?limit=1000");
        return parseEspnEvents(json, sport);
    }

    public static ArrayList parseEspnEvents(String json, String sport)
            throws IOException, JSONException {
        JSONArray events = new JSONObject(json).optJSONArray("events");
        if (events == null) throw new IOException("Invalid scoreboard");
        ArrayList result = new ArrayList();
        for (int e = 0; e < events.length(); ++e) {
            JSONObject event = events.optJSONObject(e);
            JSONObject competition = event == null ? null
                    : event.optJSONArray("competitions") == null ? null
                    : event.optJSONArray("competitions").optJSONObject(0);
            JSONObject status = competition == null ? null : competition.optJSONObject("status");
            // Falls back to the event-level status when the first competition has none.
            if (status == null && event != null) status = event.optJSONObject("status");
            JSONObject statusType = status == null ? null : status.optJSONObject("type");
            String state = statusType == null ? null : statusType.optString("state");
            // Events without a competition or status type are skipped. Pre-game events are also
            // skipped unless their status text reads as Delayed, so postponed fixtures still
            // appear.
            if (competition == null || statusType == null || ("pre".equals(state)
                    && !statusOf(statusType.optString("name") + " "
                    + statusType.optString("description"), "pre").equals("Delayed"))) continue;

            JSONArray competitors = competition.optJSONArray("competitors");
            JSONObject home = null;
            JSONObject away = null;
            // Competitors are assigned by homeAway; if several claim the same side, the last one
            // wins.
            for (int side = 0; competitors != null && side < competitors.length(); ++side) {
                JSONObject competitor = competitors.optJSONObject(side);
                if (competitor == null) {
                } else if ("home".equals(competitor.optString("homeAway"))) home = competitor;
                else if ("away".equals(competitor.optString("homeAway"))) away = competitor;
            }
            if (home == null || away == null) continue;
            JSONObject homeTeam = home.optJSONObject("team");
            JSONObject awayTeam = away.optJSONObject("team");
            // A missing score becomes the dash, and any other non-digit score drops the event.
            String homeScore = home.optString("score", "\u2013");
            String awayScore = away.optString("score", "\u2013");
            if (homeTeam == null || awayTeam == null
                    || (!homeScore.matches("\\d+") && !homeScore.equals("\u2013"))
                    || (!awayScore.matches("\\d+") && !awayScore.equals("\u2013"))) continue;

            boolean live = "in".equals(statusType.optString("state"));
            ScoreEvent match = new ScoreEvent(sport,
                    homeTeam.optString("displayName"), awayTeam.optString("displayName"),
                    homeScore, awayScore, parseDate(competition.optString("date", event.optString("date"))),
                    live);
            match.status = statusOf(statusType.optString("name") + " "
                    + statusType.optString("description"), statusType.optString("state"));
            if (live) {
                // Soccer shows the clock, MLB shows the short detail, and hockey and football get
                // a period label combined with the clock when both are known.
                if ("soccer".equals(sport))
                    match.detail = status.optString("displayClock", statusType.optString("shortDetail", "")).trim();
                else if ("mlb".equals(sport))
                    match.detail = statusType.optString("shortDetail", "").trim();
                else {
                    int period = status.optInt("period", 0);
                    String clock = status.optString("displayClock", "").trim();
                    match.detail = statusType.optString("shortDetail", "").trim();
                    if (period > 0 && !clock.isEmpty()) {
                        boolean hockey = "nhl".equals(sport);
                        // Periods up to regulation (3 for NHL, 4 otherwise) become P or Q labels,
                        // the next one is OT, and later ones are numbered. For example, NFL period
                        // 6 and NHL period 5 both give 2OT, and a detail reads like "Q3 - 5:12".
                        String quarter = period <= (hockey ? 3 : 4)
                                ? (hockey ? "P" : "Q") + period
                                : period == (hockey ? 4 : 5) ? "OT"
                                : (period - (hockey ? 3 : 4)) + "OT";
                        match.detail = quarter + " - " + clock;
                    }
                }
            }
            result.add(match);
        }
        return result;
    }

    /**
     * Tries strict UTC patterns from most to least precise, and the X zone accepts Z or an offset.
     * Returns epoch milliseconds, or -1 when no pattern parses, which includes empty or null input
     * because every exception is caught.
     */
    public static long parseDate(String value) {
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSX",
                "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mmX"}) {
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                formatter.setLenient(false);
                return formatter.parse(value).getTime();
            } catch (Exception ignored) {
            }
        }
        return -1;
    }

    /**
     * Finds the single event of the same sport whose teams match home and away, in either order,
     * within 12 hours of start. Returns null if no event matches, and returns null at once when a
     * second event matches.
     */
    public static ScoreSummary findMatchingEvent(List events, String sport,
                                                 String home, String away, long start) {
        ScoreSummary result = null;
        for (int i = 0; i < events.size(); ++i) {
            ScoreEvent event = (ScoreEvent) events.get(i);
            if (!sport.equals(event.sport)) continue;
            // For cricket, a start within six days of the event is snapped to the event's own
            // start, so multi-day matches still pass the 12-hour check below.
            long predictionTime = "cricket".equals(sport) && start > 0 && event.startTime > 0
                    && Math.abs(start - event.startTime) <= 6L * 24 * 60 * 60 * 1000
                    ? event.startTime : start;
            // 1 means the feed lists the teams in the same order and -1 means reversed. A stream
            // whose two names count as the same team never matches, and neither does an unknown
            // time of 0 or -1.
            int sameDirection = predictionTime > 0 && event.startTime > 0
                    && Math.abs(predictionTime - event.startTime) <= 12L * 60 * 60 * 1000
                    && !StreamUtils.sameTeam(home, away)
                    && StreamUtils.sameTeam(home, event.homeTeam) && StreamUtils.sameTeam(away, event.awayTeam) ? 1
                    : predictionTime > 0 && event.startTime > 0
                    && Math.abs(predictionTime - event.startTime) <= 12L * 60 * 60 * 1000
                    && !StreamUtils.sameTeam(home, away)
                    && StreamUtils.sameTeam(home, event.awayTeam) && StreamUtils.sameTeam(away, event.homeTeam) ? -1 : 0;
            if (sameDirection == 0) continue;
            if (result != null) return null;
            // For a reversed match the scores are swapped, so firstTeam always belongs to the
            // stream's home name.
            result = sameDirection == 1
                    ? new ScoreSummary(event.homeScore, event.awayScore, event.live, event.detail)
                    : new ScoreSummary(event.awayScore, event.homeScore, event.live, event.detail);
            result.status = event.status;
        }
        return result;
    }

    /**
     * Delay-like words take priority over state. Next, post and pre map directly, and any other
     * state is Live unless half time or intermission appears. For example, ("STATUS_HALFTIME
     * Halftime", "in") gives Half Time.
     */
    public static String statusOf(String detail, String state) {
        String text = detail.toLowerCase(Locale.ROOT);
        if (text.contains("delay") || text.contains("postpon")
                || text.contains("suspend") || text.contains("stumps")) return "Delayed";
        if ("post".equals(state)) return "Complete";
        if ("pre".equals(state)) return "Upcoming";
        return halfTimePattern.matcher(text).find() ? "Half Time" : "Live";
    }

    public static String download(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 DALVORIO/1.0");
            connection.setRequestProperty("Accept", "application/json,text/html;q=0.9");
            // Any final status other than 200 is reported as an IOException.
            if (connection.getResponseCode() != 200) throw new IOException("Score feed unavailable");
            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = input.read(buffer)) != -1; ) {
                    // The check runs before each write, so the body is capped at 3,000,000 bytes;
                    // a larger body fails rather than being truncated.
                    if (output.size() + read > 3_000_000)
                        throw new IOException("Score feed too large");
                    output.write(buffer, 0, read);
                }
                return new String(output.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // The connection is disconnected on every path, including the non-200 and oversize
            // errors.
            connection.disconnect();
        }
    }
}
