/*
 * The main screen, built in code: a header, a search bar, one scrolling content column and a
 * bottom bar of four tabs (Events, Categories, Sports, Menu). The tab, search, favourites, filter
 * and list state live here as public fields, because the tasks and listeners in app.ui2 read and
 * write them directly. Data comes from the content host through fetchEncryptedJson, is cached in
 * the app_data_cache preferences and shown from that cache at start; background tasks run on
 * workerPool and post their results back on uiHandler. Three self-reposting ScheduledTasks run
 * while the screen is resumed: score feeds every 10 s, card clocks every second and the startup
 * data every 30 s.
 */
package com.dalvorio.rebuilt;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog.PlaylistSaveListener;
import app.playback.MessageRunnable;
import app.ui.UiTask;
import app.ui2.ActionClickListener2;
import app.ui2.ActionClickListener3;
import app.ui2.ActionTask;
import app.ui2.ActivityBiConsumer;
import app.ui2.ActivityDismissListener;
import app.ui2.AppearanceApplier;
import app.ui2.AppearanceController;
import app.ui2.AttachStateListener;
import app.ui2.BitmapMemoryCache;
import app.ui2.ChannelRowLoader;
import app.ui2.DataFetchTask;
import app.ui2.DateTimeLongMapper;
import app.ui2.DeferredLoadTask;
import app.ui2.DialogActionTask;
import app.ui2.EditorActionListener;
import app.ui2.EventNameMatcher;
import app.ui2.FavoriteClickListener;
import app.ui2.FavoriteLongClickListener;
import app.ui2.FocusColorListener;
import app.ui2.FocusDimmer;
import app.ui2.FunctionAdapter;
import app.ui2.GridRenderTask;
import app.ui2.IconDrawable;
import app.ui2.IconDrawable2;
import app.ui2.IconDrawable3;
import app.ui2.ImageLoadTask;
import app.ui2.IndicatorAlignListener;
import app.ui2.InsetsPaddingListener;
import app.ui2.ItemClickListener;
import app.ui2.ItemLongClickListener;
import app.ui2.JsonIntMapper;
import app.ui2.LoadingSpinnerView;
import app.ui2.MainActivityCompanion;
import app.ui2.MatchCardView;
import app.ui2.MenuActionListener;
import app.ui2.MultiActionTask;
import app.ui2.OverlayDismissTask;
import app.ui2.PendingRequest;
import app.ui2.PinnedFirstComparator;
import app.ui2.PlaylistMenuListener;
import app.ui2.PlaylistParser;
import app.ui2.PosterImageView;
import app.ui2.PreferenceToggleTask;
import app.ui2.ProgramTimeInfo;
import app.ui2.PullDownScrollView;
import app.ui2.ReadyCheck;
import app.ui2.ResultConsumer;
import app.ui2.RunnableClickListener;
import app.ui2.ScheduledTask;
import app.ui2.ScoreFeeds;
import app.ui2.ScoreSummary;
import app.ui2.ScrollChangeListener;
import app.ui2.ScrollRestoreTask;
import app.ui2.SearchTextWatcher;
import app.ui2.ShareLinkClickListener;
import app.ui2.SnowfallDrawable;
import app.ui2.SplashExitListener;
import app.ui2.StreamLoader;
import app.ui2.StreamUtils;
import app.ui2.TabClickListener;
import app.ui2.TaggedContainer;
import app.ui2.TimestampedChannels;
import app.ui2.UpdateChecker;
import app.ui2.UpdateDialog;
import app.ui2.UtcDateFormatHolder;
import app.ui2.WebLoader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Built during class initialization together with the other static fields below; the object
     * carries no data of its own.
     */
    public static final MainActivityCompanion COMPANION = new MainActivityCompanion();
    /**
     * Bitmaps of every screen, keyed by URL and sized in bytes: an eighth of the heap.
     */
    public static final BitmapMemoryCache eventBitmapCache = new BitmapMemoryCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8), 0);
    // A flag emoji is a pair of regional indicator letters.
    public static final Pattern flagPattern = Pattern.compile("[\\x{1F1E6}-\\x{1F1FF}]{2}");
    // The content host; fetchEncryptedJson resolves file names such as "events.txt" against it.
    public static final String CONTENT_BASE = "https://content.viewora.example/";
    /**
     * parseEventTime calls get() on this holder for every parse and hands it the date and time
     * joined by one space.
     */
    public static final UtcDateFormatHolder eventTimeFormat = new UtcDateFormatHolder();
    /**
     * The order matters. buildViews adds one bottom-bar item per entry in this order, and
     * updateCategoryNav finds item i by index, so the array and the bar must stay aligned.
     * rebuildContent matches currentTab against these strings, and any value other than the first
     * three renders the menu.
     */
    public static final String[] TABS = {"Events", "Categories", "Sports", "Menu"};
    /**
     * Indexed by the renderer preference, which buildMenu clamps to 0..2 before reading this
     * array, so a stored value outside that range shows the nearest label instead of throwing.
     */
    public static final String[] RENDERERS = {"Default (FFmpeg audio on)", "Device decoders only", "Prefer FFmpeg decoders"};
    /**
     * onActivityResult tells the two apart. A PLAYER_REQUEST result may ask for a related match or
     * channel. A SPONSOR_REQUEST result releases the player intent held in pendingPlayerIntent.
     */
    public static final int PLAYER_REQUEST = 1, SPONSOR_REQUEST = 2;

    // ---- views
    public FrameLayout contentRoot;
    /**
     * Vertical column holding the header, the search bar and the body frame. An open list
     * (overlayLayout) is added to this column, and rebuildContent removes it again.
     */
    public LinearLayout rootLayout;
    /**
     * Holds the header. rebuildContent makes it visible again when it closes a list, and
     * setHeaderScrolled raises it with elevation while the list is scrolled.
     */
    public View mainFrame;
    /**
     * Set while a category or playlist list is open. onBackPressed closes it before anything else,
     * refreshNow waits while it is set, and rebuildContent removes it from rootLayout.
     */
    public View overlayLayout;
    public ScrollView scrollView;
    public LinearLayout contentLayout;
    public View searchBar;
    public EditText searchField;
    public View navContainer;
    public LinearLayout navBar;
    /**
     * updateCategoryNav switches its glyph and colour to match favoritesMode.
     */
    public TextView favoritesButton;
    public ImageView slideSnapshot;
    /**
     * onDestroy destroys it and clears the field, so setWebActive must tolerate null.
     */
    public WebView webView;
    /**
     * Covers the whole screen and is clickable, so touches never reach the list underneath it. It
     * is added last to contentRoot, which draws it above everything until the OverlayDismissTask
     * posted in onCreate runs.
     */
    public FrameLayout startOverlay;

    // ---- data
    public JSONArray events = new JSONArray();
    /**
     * Raw text of the cached events, kept next to the parsed array. With nothing cached,
     * parseArray fails on the text and yields an empty array.
     */
    public String cachedEventsJson = "";
    public JSONArray categories = new JSONArray();
    public JSONArray sports = new JSONArray();
    /**
     * Read from the timStreamsSports cache entry. sportsChannels appends these channels after the
     * ones in sports.
     */
    public JSONArray timChannels = new JSONArray();
    /**
     * Channel ids (timStreamsId) that isVisibleChannel keeps out of the Sports tab. restoreCache
     * copies the stored set into this one.
     */
    public Set<String> hiddenTimSports = new LinkedHashSet<>();
    // The channels of the list last shown: an open category or playlist, the sports or the favourites.
    public JSONArray sportChannelList = new JSONArray();
    /**
     * Cleared together with overlayLayout in rebuildContent.
     */
    public JSONObject overlayData;
    public String fallbackLogo = "";
    public String lastTitle = "";
    /**
     * Compared with the TABS strings by rebuildContent, updateCategoryNav, prefetchVisibleLinks
     * and playChannel.
     */
    public String currentTab = "Events";
    public String searchQuery = "";
    /**
     * Group the Sports tab is narrowed to. isVisibleChannel compares it without regard to case,
     * and an empty value means all groups.
     */
    public String sportFilter = "";
    public String eventBanner = "";
    public String eventBannerUrl = "";
    /**
     * Set in onActivityResult to the path of the related match being opened from the player.
     */
    public String pendingFixtureTag;
    /**
     * The tab a refresh was requested for. refreshNow rebuilds only while this still equals
     * currentTab, then clears it, so switching tabs in between drops the pending refresh.
     */
    public String pendingRefreshTag;
    public Map<String, List> sourceMap = new LinkedHashMap<>();
    /**
     * Score feed entries searched by resolveScore. addEventCard and scoreOf look their events up
     * here.
     */
    public List scoreList = new ArrayList();
    /**
     * Score bindings for the cards on screen. rebuildContent clears the list, and addEventCard
     * refills it card by card.
     */
    public ArrayList<PendingRequest> scoreRequests = new ArrayList<>();
    /**
     * Time holders of the cards now shown, refilled by addEventCard after each rebuild. These are
     * what a per-second clock update would walk.
     */
    public ArrayList<ProgramTimeInfo> cardTimings = new ArrayList<>();
    // Event cards on screen, each tagged with its stream-list path, for the link prefetch.
    public ArrayList<TaggedContainer> eventCards = new ArrayList<>();
    public Set<String> fetchingSports = new HashSet<>();
    // Stream lists by path; a path present with no list is still loading.
    public HashMap<String, JSONArray> prefetchedLinks = new HashMap<>();
    /**
     * Its createdAt, compared against elapsedRealtime, limits refreshSports to once per 30 s
     * unless the call forces a refresh.
     */
    public TimestampedChannels lastSportsRefresh;
    /**
     * The player launch waiting for the sponsor screen to return. onActivityResult starts it once,
     * then clears this field.
     */
    public Intent pendingPlayerIntent;

    // ---- flags
    public boolean favoritesMode, autoOpened, busy, layoutReady, floatingVisible, appVisible, resumed,
            webResumed, startupLoaded, refreshInProgress, sportsFetchStarted, sportsLoaded,
            refreshEvents, refreshCategories, loadErrored, showErrorState, refreshSports,
            keepSportFilter, scrollRestorePending, pendingScrollRestore, communityShown;
    // ---- counters
    public int viewGeneration, sportsGeneration, listCounter, requestCounter, navCounter, dateFilter,
            pendingFilterScroll = -1, restoreCounter, savedScrollY, scrollRestoreToken, resolveSeq,
            handledSeq;
    // ---- times
    public long lastRefreshTime, lastTouchUptime, nextEventTime, nextRefreshTime, webLoadTime;
    // ---- infrastructure: the main-looper handler, under the names its callers use, and one worker pool
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * All three names refer to one Handler object. removeCallbacks through any of them therefore
     * cancels what was posted through another, as onPause relies on.
     */
    public final Handler mainHandler = uiHandler, focusHandler = uiHandler;
    /**
     * Runs every download and fetch on four threads. onDestroy calls shutdownNow, which interrupts
     * running tasks and discards queued ones.
     */
    public final ExecutorService workerPool = Executors.newFixedThreadPool(4);
    /**
     * Passed to getLocalVisibleRect for every card in prefetchVisibleLinks, so no Rect is
     * allocated per card.
     */
    public final Rect visibleRect = new Rect();
    /**
     * Kind 0 of the three loops. onResume posts each loop object once and onPause removes the same
     * objects, which stops a loop that reposts itself.
     */
    public final ScheduledTask scoreLoop = new ScheduledTask(this, 0);
    public final ScheduledTask clockLoop = new ScheduledTask(this, 1);
    public final ScheduledTask startupLoop = new ScheduledTask(this, 2);
    /**
     * scheduleRefresh removes any earlier posting of this task before posting it again 1.5 s out,
     * so a burst of requests collapses into one run.
     */
    public final ActionTask refreshTask = new ActionTask(this, 3);
    /**
     * Posted 300 ms after the latest scheduleLinkPrefetch call. Each new call pushes the run back
     * again.
     */
    public final ActionTask prefetchTask = new ActionTask(this, 4);
    /**
     * Started in onResume only when animators are enabled, and stopped in onPause.
     */
    public SnowfallDrawable snowfall;
    public AppearanceController appearance;
    public UpdateChecker updateChecker;

    // ======== statics used by the cards, tasks and the player

    // A short label for a team: the initials of three or more words, otherwise the first three
    // letters, for example "Los Angeles Lakers" gives "LAL" and "Arsenal" gives "ARS".
    public static String teamCode(String name) {
        // Normalization comes first, so the letters below are taken from the folded form of the
        // name.
        String folded = StreamUtils.normalizeTeamName(name);
        // When normalizing leaves nothing, the trimmed raw name is used instead of an empty code.
        if (folded.isEmpty()) return name.trim();
        String[] words = folded.split(" ");
        // A name of one or two words falls through to the letter rule below, which looks at the
        // first word only.
        if (words.length >= 3) {
            return ("" + words[0].charAt(0) + words[1].charAt(0) + words[2].charAt(0)).toUpperCase(Locale.ROOT);
        }
        // A first word shorter than three letters is used whole, so a two-letter first word gives
        // a two-letter code.
        return words[0].substring(0, Math.min(3, words[0].length())).toUpperCase(Locale.ROOT);
    }

    /**
     * The score feed key of a match, one of nba, nhl, nfl, mlb, cricket and soccer, read from its
     * category, competition and name; "" when none fits.
     */
    public static String detectSport(JSONObject match) {
        // The three fields are joined with spaces and lowercased once, so each test below is a
        // plain substring search over all of them.
        String text = (match.optString("category") + " " + match.optString("competition") + " "
                + match.optString("eventName")).toLowerCase(Locale.ROOT);
        // The tests run in order and the first hit wins. For example, a name containing both "nba"
        // and "league" resolves to nba, because the broad soccer words are checked last.
        if (text.contains("nba") || text.contains("basketball")) return "nba";
        if (text.contains("nhl") || text.contains("hockey")) return "nhl";
        if (text.contains("nfl") || text.contains("american football")) return "nfl";
        if (text.contains("mlb") || text.contains("baseball")) return "mlb";
        // Cricket is tested before soccer, so a text containing "t20" and "cup" resolves to
        // cricket rather than soccer.
        if (text.contains("cricket") || text.contains("ipl") || text.contains("t20")) return "cricket";
        if (text.contains("football") || text.contains("soccer") || text.contains("league")
                || text.contains("liga") || text.contains("serie") || text.contains("cup")) return "soccer";
        return "";
    }

    /**
     * Reads "dd/MM/yyyy" and "HH:mm:ss" (or "HH:mm") fields as UTC and returns epoch
     * milliseconds, or Long.MAX_VALUE when either is missing or invalid.
     */
    public static long parseEventTime(JSONObject item, String dateKey, String timeKey) {
        // optString gives "" for a missing key, so an absent field fails the emptiness test on the
        // next line.
        String date = item.optString(dateKey).trim(), time = item.optString(timeKey).trim();
        if (date.isEmpty() || time.isEmpty()) return Long.MAX_VALUE;
        // A five-character time is treated as HH:mm and gets ":00", so "19:30" becomes "19:30:00".
        // A time of any other length is passed on unchanged.
        if (time.length() == 5) time += ":00";
        try {
            return eventTimeFormat.get().parse(date + " " + time).getTime();
        } catch (Exception e) {
            // Long.MAX_VALUE means "unknown" throughout. dayOf turns it into -1, and hasEnded
            // ignores an end of that value.
            return Long.MAX_VALUE;
        }
    }

    // 0 while live, 2 once its end has passed, 1 before it starts or with no known time.
    public static int eventStatusNow(JSONObject event) {
        // Both ends are read the same way, so a missing end_date or end_time leaves the end at
        // Long.MAX_VALUE.
        long start = parseEventTime(event, "date", "time"), end = parseEventTime(event, "end_date", "end_time");
        long now = System.currentTimeMillis();
        // Passes null where updateMatchCard passes a feed's live flag, so only the two times go
        // into this test.
        if (StreamUtils.isLive(start, end, now, null)) return 0;
        return hasEnded(start, end, now) ? 2 : 1;
    }

    // A known end after the start that has passed.
    public static boolean hasEnded(long start, long end, long now) {
        // With start 10:00 and end 12:00, an event counts as ended from 12:00 on. An unknown end,
        // or an end not after the start, never counts as ended, so eventStatusNow leaves such an
        // event at 1 once it is not live.
        return end != Long.MAX_VALUE && end > start && now >= end;
    }

    // Entries may come wrapped as {"cat": {...}} or {"channel": {...}}, or bare.
    public static JSONObject parseEntry(JSONObject raw, String key) {
        // optJSONObject returns null when the key is missing or holds something other than an
        // object, and in that case the raw object itself is the entry.
        JSONObject inner = raw.optJSONObject(key);
        return inner != null ? inner : raw;
    }

    /**
     * Looks the event up among feed entries by sport, both trimmed team names and the parsed start
     * (Long.MAX_VALUE when unknown). The result may be null, which bindMatchScore and scoreOf both
     * handle.
     */
    public static ScoreSummary resolveScore(JSONObject item, String sport, List scores) {
        return ScoreFeeds.findMatchingEvent(scores, sport, item.optString("teamAName").trim(),
                item.optString("teamBName").trim(), parseEventTime(item, "date", "time"));
    }

    // A missing summary leaves the card as it is, showing the dash.
    public static void bindMatchScore(PendingRequest request, ScoreSummary summary) {
        if (summary == null) return;
        // The same describe() text serves as the visible score and as the spoken description.
        request.scoreView.setText(summary.describe());
        request.scoreView.setContentDescription("Score " + summary.describe());
        ProgramTimeInfo timing = request.timing;
        // The feed's flags are copied onto the card's timing, so later clock updates keep showing
        // them. updateMatchCard then runs at once instead of waiting for the next tick.
        if (timing != null) {
            timing.liveFlag = summary.live;
            timing.statusLabel = summary.status;
            timing.detailLabel = summary.detail;
            updateMatchCard(timing, System.currentTimeMillis());
        }
    }

    /**
     * Fills a card's time-dependent views: the status badge (the feed's status, else Live,
     * Complete or Upcoming), the footer text (the feed's detail while live, else the start time)
     * and the live pill, shown only while the match is live.
     */
    public static void updateMatchCard(ProgramTimeInfo holder, long now) {
        // The feed's live flag is passed along with the two times, so a score feed has a say in
        // whether the card counts as live.
        boolean live = StreamUtils.isLive(holder.startMillis, holder.endMillis, now, holder.liveFlag);
        // A live match is never marked expired, even if its listed end has passed.
        holder.expired = !live && hasEnded(holder.startMillis, holder.endMillis, now);
        String status = !holder.statusLabel.isEmpty() ? holder.statusLabel : live ? "Live" : holder.expired ? "Complete" : "Upcoming";
        String footer = live && !holder.detailLabel.isEmpty() ? holder.detailLabel : holder.timeText;
        // Texts are set only when they differ, because this runs every second for every card and
        // an unchanged setText would still ask for a new layout.
        if (!status.contentEquals(holder.statusView.getText())) holder.statusView.setText(status);
        if (!footer.contentEquals(holder.footerView.getText())) holder.footerView.setText(footer);
        String pill = holder.pillLabel.toUpperCase(Locale.ROOT);
        if (!pill.contentEquals(holder.pillText.getText())) holder.pillText.setText(pill);
        // GONE rather than INVISIBLE, so a card that is not live gives up the pill's space.
        holder.pill.setVisibility(live ? View.VISIBLE : View.GONE);
        // Records when the card was last brought up to date.
        holder.updatedAt = now;
    }

    // -1 is View.NO_ID, so views without an id get a generated one; an existing id is kept.
    public static int ensureViewId(View view) {
        // updateFocusChain uses the id returned here as the upward focus target of every bar item.
        if (view.getId() == -1) view.setId(View.generateViewId());
        return view.getId();
    }

    // A blocking http(s) download of up to 12 MiB, decoded as a bitmap; null when it does not decode.
    public static Bitmap downloadBitmap(String url) throws IOException {
        // 12 << 20 is 12,582,912 bytes, with 5 s connect and read timeouts. A non-200 status or an
        // oversized body throws IOException from download, whereas undecodable bytes make
        // decodeByteArray return null.
        byte[] bytes = download(url, 5000, 5000, 12 << 20);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Reads a JSON array from the content host: path is resolved against CONTENT_BASE, so a file
     * name or a full address both work. Only status 200 and bodies up to 3,000,000 bytes count.
     */
    public static JSONArray fetchEncryptedJson(int connectTimeoutMs, int readTimeoutMs, String path) throws Exception {
        // URL(base, spec) resolves a bare name such as "events.txt" under CONTENT_BASE, while a
        // spec with its own scheme replaces the base entirely. The spec is trimmed first.
        String url = new URL(new URL(CONTENT_BASE), path.trim()).toString();
        // The body is decoded as UTF-8 and must parse as a JSON array. An object or invalid text
        // throws JSONException, which openEvent's worker catches along with every other failure.
        return new JSONArray(new String(download(url, connectTimeoutMs, readTimeoutMs, 3_000_000), StandardCharsets.UTF_8));
    }

    // Downloads an M3U playlist and parses it with its own address as the base for relative links.
    public static JSONArray fetchPlaylist(String url) throws Exception {
        // Allows 8 s to connect, 10 s per read and up to 8,000,000 bytes, more than
        // fetchEncryptedJson's 3,000,000.
        String text = new String(download(url, 8000, 10000, 8_000_000), StandardCharsets.UTF_8);
        // The playlist's own URL is passed as the base, so relative entries resolve against the
        // address it was loaded from.
        return PlaylistParser.parse(new BufferedReader(new StringReader(text)), new URL(url));
    }

    public static byte[] download(String url, int connectTimeoutMs, int readTimeoutMs, int cap) throws IOException {
        // Only the exact lowercase prefixes pass, so an address in capitals or with any other
        // scheme is refused before a connection is made.
        if (!url.startsWith("https://") && !url.startsWith("http://")) throw new IOException("Unsupported URL");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            // getResponseCode sends the request. Any status other than 200 fails, including other
            // 2xx codes.
            if (connection.getResponseCode() != 200) throw new IOException("Content unavailable");
            try (InputStream in = connection.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    // The size is checked before each write, so no more than cap bytes are ever
                    // buffered. With cap 3,000,000 and 2,995,000 bytes already read, a further
                    // 8192-byte chunk throws.
                    if (out.size() + read > cap) throw new IOException("Content too large");
                    out.write(buffer, 0, read);
                }
                // Returns a fresh copy of everything read.
                return out.toByteArray();
            }
        } finally {
            // Runs on every path, after try-with-resources has already closed the input stream.
            connection.disconnect();
        }
    }

    // The score feed a match's player panel polls, or "" for a match no feed covers.
    public static String matchFeedUrl(JSONObject match) {
        // Each key that detectSport can return has a case here except nfl, which the default
        // branch serves.
        switch (detectSport(match)) {
            case "": return "";
            case "cricket": return "https://www.bbc.com/sport/cricket/scores-fixtures";
            case "nba": return "https://site.api.espn.com/apis/site/v2/sports/basketball/nba/scoreboard";
            case "soccer": return "https://site.api.espn.com/apis/site/v2/sports/soccer/all/scoreboard?limit=1000";
            case "nhl": return "https://site.api.espn.com/apis/site/v2/sports/hockey/nhl/scoreboard?limit=1000";
            case "mlb": return "https://site.api.espn.com/apis/site/v2/sports/baseball/mlb/scoreboard?limit=1000";
            default: return "https://site.api.espn.com/apis/site/v2/sports/football/nfl/scoreboard?limit=1000";
        }
    }

    // Pads a row to columns slots with empty weighted views.
    public static void addSpacers(MainActivity activity, LinearLayout row, int filled, int columns) {
        // Each spacer has width 0 and weight 1, like a card, so it takes one column's share. A
        // short last row therefore keeps cards as wide as in full rows: 5 items at 3 per row leave
        // a row of 2 plus one spacer.
        for (int i = filled; i < columns; i++) row.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1f));
    }

    /**
     * The web card inside the event list: an empty container that the shared WebView joins while
     * the container is fully on screen (WebLoader), tied to window attachment.
     */
    public static void addSponsorCard(MainActivity activity, LinearLayout parent, int columns, int slot) {
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        // Same 14dp radius and stroke colour as the other list cards.
        container.setBackground(activity.roundedBox(0xFF111827, 0xFF303447, 14));
        // Clips children to the rounded background, so the WebView placed inside gets the same
        // corners.
        container.setClipToOutline(true);
        container.addOnAttachStateChangeListener(new AttachStateListener(container, new WebLoader(activity, container, new Rect(), new Rect())));
        // The card is always 110dp tall. In a row it has width 0 and weight 1 to share the row
        // like the event cards; alone it spans the full width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columns == 1 ? -1 : 0, activity.dp(110), columns == 1 ? 0 : 1);
        params.setMargins(activity.dp(4), activity.dp(4), activity.dp(4), activity.dp(4));
        // One column adds straight to the list; in a row, slot is the position in that row.
        if (columns == 1) parent.addView(container, params);
        else parent.addView(container, slot, params);
    }

    // ======== view helpers

    public int dp(float value) {
        // Rounds to the nearest pixel: 14dp at density 2.625 is 36.75, and adding 0.5 before the
        // cast gives 37.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * setTextSize with a single argument uses sp units, so sizes follow the user's font scale.
     */
    public TextView makeText(int sizeSp, int color, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        return view;
    }

    // A focusable pill; selected chips get the accent fill.
    public TextView makeChip(String text, boolean selected) {
        // Dark text on the selected chip's light accent fill; light text on the dark fill
        // otherwise.
        TextView chip = makeText(13, selected ? 0xFF190B16 : 0xFFE0E4EE, text);
        chip.setGravity(Gravity.CENTER);
        chip.setTypeface(null, Typeface.BOLD);
        chip.setPadding(dp(12), 0, dp(12), 0);
        // A selected chip gets stroke 0, which roundedBox takes as no border.
        chip.setBackground(roundedBox(selected ? 0xFFFF77BC : 0xFF1A2030, selected ? 0 : 0xFF34384E, 16));
        chip.setClickable(true);
        StreamUtils.applyFocusRing(chip, 16, 0);
        return chip;
    }

    // fillColor 0 is transparent; a stroke of 0 draws no border; any border is 1dp wide.
    public GradientDrawable roundedBox(int fillColor, int strokeColor, int radiusDp) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fillColor);
        // The radius passes through dp, so corners keep their size across densities.
        shape.setCornerRadius(dp(radiusDp));
        if (strokeColor != 0) shape.setStroke(dp(1), strokeColor);
        return shape;
    }

    // ======== lifecycle

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getSplashScreen exists only from API 31 on, so older platforms skip the exit listener.
        if (Build.VERSION.SDK_INT >= 31) getSplashScreen().setOnExitAnimationListener(new SplashExitListener());
        // The cache is read before any view exists, so the first rebuildContent already has cached
        // data to render.
        restoreCache();
        buildViews();
        // AppearanceController takes the snowfall drawable, which buildViews creates, so it must
        // be built after buildViews.
        appearance = new AppearanceController(this, snowfall, workerPool);
        updateChecker = new UpdateChecker(this, workerPool);
        // Reads navBar and favoritesButton, so it must follow buildViews.
        updateCategoryNav();
        // Renders the tab from cached data; fresh data arrives later through the startup loop.
        rebuildContent();
        // The start overlay fades once the first content is in place.
        uiHandler.post(new OverlayDismissTask(this, startOverlay, 1));
    }

    public void restoreCache() {
        // Separate preference file from the activity's own preferences, which hold favourites and
        // playlists.
        SharedPreferences cache = getSharedPreferences("app_data_cache", 0);
        // Default "" rather than "[]", so parseArray falls back to an empty array when nothing was
        // cached.
        cachedEventsJson = cache.getString("events", "");
        events = parseArray(cachedEventsJson);
        categories = parseArray(cache.getString("categories", "[]"));
        sports = parseArray(cache.getString("sports", "[]"));
        timChannels = parseArray(cache.getString("timStreamsSports", "[]"));
        eventBanner = cache.getString("eventBanner", "");
        eventBannerUrl = cache.getString("eventBannerUrl", "");
        // The set returned by getStringSet must not be modified, so a copy is made. The
        // LinkedHashSet keeps the stored set's iteration order.
        hiddenTimSports = new LinkedHashSet<>(cache.getStringSet("hiddenTimSports", Collections.emptySet()));
    }

    /**
     * Malformed text gives an empty array rather than an exception, so a corrupt cache entry
     * simply shows as no data.
     */
    public static JSONArray parseArray(String json) {
        try {
            return new JSONArray(json);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    public void buildViews() {
        // Only the snowfall drawable needs the raw density; every size below goes through dp.
        float density = getResources().getDisplayMetrics().density;
        boolean tv = StreamUtils.isTelevision(this);
        contentRoot = new FrameLayout(this);
        snowfall = new SnowfallDrawable(density);
        contentRoot.setBackground(snowfall);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Kind 0 pads the column by the window insets, keeping the header and bar clear of the
        // system bars.
        rootLayout.setOnApplyWindowInsetsListener(new InsetsPaddingListener(0));
        // -1 is MATCH_PARENT, and -2 further down is WRAP_CONTENT.
        contentRoot.addView(rootLayout, new FrameLayout.LayoutParams(-1, -1));

        // Header: logo, then search, favourites and refresh.
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(14), 0, dp(6), 0);
        header.setBackgroundColor(0xE6090D17);
        ImageView logo = new ImageView(this);
        logo.setImageResource(2131034236);
        logo.setScaleType(ImageView.ScaleType.FIT_START);
        header.addView(logo, new LinearLayout.LayoutParams(0, dp(30), 1));
        TextView search = headerButton("⌕", "Search");
        // ActionClickListener3 kinds seen in this class: 5 opens the search, 4 toggles favourites,
        // 6 closes the search, 0 closes an open list and 2 serves the banner. onBackPressed reuses
        // 6, 0 and 4.
        search.setOnClickListener(new ActionClickListener3(this, 5));
        favoritesButton = headerButton("☆", "Favorites");
        favoritesButton.setOnClickListener(new ActionClickListener3(this, 4));
        TextView refresh = headerButton("⟳", "Refresh");
        // Kind 0 of ActionClickListener2 gets the refresh button itself; the bar items below use
        // kind 1 with their tab name.
        refresh.setOnClickListener(new ActionClickListener2(0, this, refresh));
        // Every header button is a 44dp square.
        for (TextView button : new TextView[]{search, favoritesButton, refresh}) header.addView(button, new LinearLayout.LayoutParams(dp(44), dp(44)));
        // mainFrame is the header itself, which rebuildContent shows again and setHeaderScrolled
        // raises.
        mainFrame = header;
        rootLayout.addView(header, new LinearLayout.LayoutParams(-1, dp(56)));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(12), dp(4), dp(6), dp(4));
        // Starts hidden. onBackPressed closes the search first whenever this bar is visible.
        bar.setVisibility(View.GONE);
        searchField = new EditText(this);
        searchField.setHint("Search");
        searchField.setSingleLine(true);
        searchField.setTextColor(0xFFFFFFFF);
        searchField.setHintTextColor(0xFFA5B2C8);
        // The Done key goes to EditorActionListener kind 1 on this activity.
        searchField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchField.addTextChangedListener(new SearchTextWatcher(this));
        searchField.setOnEditorActionListener(new EditorActionListener(1, this));
        bar.addView(searchField, new LinearLayout.LayoutParams(0, dp(44), 1));
        TextView close = headerButton("×", "Close search");
        close.setOnClickListener(new ActionClickListener3(this, 6));
        bar.addView(close, new LinearLayout.LayoutParams(dp(44), dp(44)));
        searchBar = bar;
        rootLayout.addView(bar, new LinearLayout.LayoutParams(-1, -2));

        // Content and the bottom bar share one frame, so the bar floats over the scrolling list.
        FrameLayout body = new FrameLayout(this);
        // Height 0 with weight 1 gives the body all the height left under the header and search
        // bar.
        rootLayout.addView(body, new LinearLayout.LayoutParams(-1, 0, 1));
        // The scroll view gets a readiness check and task kind 20. The error empty state asks
        // users to pull down to try again.
        scrollView = new PullDownScrollView(this, new ReadyCheck(this), new ActionTask(this, 20));
        scrollView.setOnScrollChangeListener(new ScrollChangeListener(this));
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // The 72dp bottom padding keeps the last row clear of the floating bar, whose 54dp items
        // sit 10dp above the bottom edge.
        contentLayout.setPadding(dp(10), dp(6), dp(10), dp(72));
        scrollView.addView(contentLayout);
        body.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
        FrameLayout navHost = new FrameLayout(this);
        navBar = new LinearLayout(this);
        navBar.setBackground(roundedBox(0xF2111725, 0xFF303447, 22));
        // One item per TABS entry, in array order. updateCategoryNav later finds each item by that
        // index and its icon and label as children 0 and 1.
        for (String tab : TABS) {
            LinearLayout item = new LinearLayout(this);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setContentDescription(tab);
            ImageView icon = new ImageView(this);
            // Left without a drawable here; updateCategoryNav sets the icon in the tab's current
            // colour.
            item.addView(icon, new LinearLayout.LayoutParams(dp(22), dp(22)));
            TextView label = makeText(11, 0xFFD9D9E2, tab);
            label.setGravity(Gravity.CENTER);
            item.addView(label);
            item.setOnClickListener(new ActionClickListener2(1, this, tab));
            StreamUtils.applyFocusRing(item, 18, 0);
            // On TV the label colour follows focus, since there is no touch.
            if (tv) item.setOnFocusChangeListener(new FocusColorListener(label));
            navBar.addView(item, new LinearLayout.LayoutParams(0, dp(54), 1));
        }
        navHost.addView(navBar, new FrameLayout.LayoutParams(-1, -2));
        navContainer = navHost;
        // Gravity.BOTTOM pins the bar to the body's bottom edge above the scrolling list.
        FrameLayout.LayoutParams navParams = new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM);
        navParams.setMargins(dp(12), 0, dp(12), dp(10));
        body.addView(navHost, navParams);
        // Registered only on TV, where a focus change anywhere in the tree reaches FocusDimmer.
        if (tv) contentRoot.getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusDimmer());

        startOverlay = new FrameLayout(this);
        startOverlay.setBackgroundColor(0xFF090E18);
        // Clickable, so taps on the overlay are consumed instead of reaching the list below.
        startOverlay.setClickable(true);
        ImageView overlayLogo = new ImageView(this);
        overlayLogo.setImageResource(2131034236);
        startOverlay.addView(overlayLogo, new FrameLayout.LayoutParams(dp(116), dp(36), Gravity.CENTER));
        // Added after rootLayout, so it draws on top until dismissed.
        contentRoot.addView(startOverlay, new FrameLayout.LayoutParams(-1, -1));
        setContentView(contentRoot);
    }

    public TextView headerButton(String glyph, String description) {
        TextView button = makeText(22, 0xFFFFFFFF, glyph);
        button.setGravity(Gravity.CENTER);
        button.setContentDescription(description);
        button.setClickable(true);
        // Same focus ring as the other controls, with a 22dp radius.
        StreamUtils.applyFocusRing(button, 22, 0);
        return button;
    }

    @Override
    public void onStart() {
        super.onStart();
        // True between onStart and onStop, even while a dialog takes focus.
        appVisible = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the loops are posted, so code they run sees the screen as resumed.
        resumed = true;
        // Each loop is posted once here. onPause removes the same objects, so they never run while
        // the screen is paused.
        mainHandler.post(scoreLoop);
        focusHandler.post(clockLoop);
        uiHandler.post(startupLoop);
        // The flag is set before scheduleUpdateCheck runs, both here and in onPause, so each
        // schedule call sees the current state.
        updateChecker.autoCheckEnabled = true;
        updateChecker.scheduleUpdateCheck();
        appearance.active = true;
        appearance.refresh();
        // areAnimatorsEnabled exists only from API 26, so older platforms always start the snow.
        // From 26 on, it stays off when system animations are disabled.
        if (Build.VERSION.SDK_INT < 26 || ValueAnimator.areAnimatorsEnabled()) snowfall.start();
    }

    @Override
    public void onPause() {
        // Cleared first, so anything running during the pause sees the screen as no longer
        // resumed.
        resumed = false;
        mainHandler.removeCallbacks(scoreLoop);
        focusHandler.removeCallbacks(clockLoop);
        uiHandler.removeCallbacks(startupLoop);
        updateChecker.autoCheckEnabled = false;
        updateChecker.scheduleUpdateCheck();
        appearance.active = false;
        appearance.refresh();
        snowfall.stop();
        // Pauses the shared WebView, if there is one, together with the rest of the screen.
        setWebActive(false);
        // super.onPause is called last, after every loop has been removed.
        super.onPause();
    }

    @Override
    public void onStop() {
        appVisible = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Interrupts running downloads and drops queued ones. Tasks that finish later still post
        // to uiHandler, whose queue the next line empties.
        workerPool.shutdownNow();
        // A null token removes every callback and message posted through this handler, covering
        // all three handler names.
        uiHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            // Destroys the WebView and drops the reference, so setWebActive does nothing
            // afterwards.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // recentlyTouched compares against this time and holds refreshes back for 1.5 s after any
        // touch, so the list does not rebuild under the user's finger.
        lastTouchUptime = SystemClock.uptimeMillis();
        return super.dispatchTouchEvent(event);
    }

    // Back closes the search, then an open list, then leaves favourites, and only then the app.
    @Override
    public void onBackPressed() {
        if (searchBar.getVisibility() == View.VISIBLE) new ActionClickListener3(this, 6).onClick(searchBar);
        else if (overlayLayout != null) new ActionClickListener3(this, 0).onClick(overlayLayout);
        else if (favoritesMode) new ActionClickListener3(this, 4).onClick(favoritesButton);
        else super.onBackPressed();
    }

    // ======== content

    /**
     * Closes an open list and renders the current tab under the current favourites, search, date
     * and sport filters. Each rebuild takes a new viewGeneration, so renderers of an older one stop.
     */
    public void rebuildContent() {
        // Closing an open list comes first, so every rebuild lands on the main content.
        if (overlayLayout != null) {
            rootLayout.removeView(overlayLayout);
            overlayLayout = null;
            overlayData = null;
            // The header is shown again as the list closes.
            mainFrame.setVisibility(View.VISIBLE);
        }
        // Cleared so a refresh waiting in refreshNow is no longer blocked by a list that was
        // opening.
        busy = false;
        // These counters are bumped together, so requests, renders and list fills started before
        // this rebuild carry an old number and drop out. ImageApplyTask mode 2, for example, hands
        // ++listCounter to its filler.
        requestCounter++;
        viewGeneration++;
        sportsGeneration++;
        listCounter++;
        // The three card lists are refilled by the render that follows, so nothing from the old
        // screen stays tracked.
        cardTimings.clear();
        scoreRequests.clear();
        eventCards.clear();
        contentLayout.removeAllViews();
        boolean rendersLater = false;
        if (favoritesMode) rendersLater = buildFavorites();
        else if (currentTab.equals("Events")) rendersLater = buildEvents();
        else if (currentTab.equals("Categories")) buildCategories();
        else if (currentTab.equals("Sports")) rendersLater = buildSports();
        else buildMenu();
        // Ties a pending scroll restore to this generation of the list.
        scrollRestoreToken = viewGeneration;
        // Tabs that render progressively return true and get no restore here. Only a tab drawn at
        // once restores the scroll, one frame later through scrollView.post.
        if (!rendersLater && scrollRestorePending) restoreScrollLater(viewGeneration);
    }

    public int columns() {
        int width = getResources().getConfiguration().screenWidthDp;
        // 720dp gives 2 and 1024dp gives 3. Categories use one more per row than this, channels
        // two more.
        return width >= 900 ? 3 : width >= 600 ? 2 : 1;
    }

    public boolean matchesSearch(JSONObject item) {
        // Matches against the whole JSON text of the item, so keys and addresses count too: a
        // query of "http" matches every item that has a link.
        return searchQuery.isEmpty() || item.toString().toLowerCase(Locale.ROOT).contains(searchQuery);
    }

    // The local day of an event's start as yyyyMMdd, or -1 when its time is unknown.
    public static int dayOf(JSONObject event) {
        long start = parseEventTime(event, "date", "time");
        // Events without a known start get -1, which no day key equals, so they are hidden
        // whenever a date tab is selected.
        return start == Long.MAX_VALUE ? -1 : dayOf(start);
    }

    public boolean buildEvents() {
        // The banner is hidden during a search, so results start at the top.
        if (!eventBanner.isEmpty() && searchQuery.isEmpty()) {
            TextView banner = makeText(14, 0xFFFFFFFF, eventBanner);
            banner.setPadding(dp(14), dp(10), dp(14), dp(10));
            banner.setBackground(roundedBox(0xFF291A32, 0xFF8F476F, 14));
            banner.setCompoundDrawablePadding(dp(10));
            IconDrawable2 notice = new IconDrawable2(0xFFFF77BC, "Notice");
            notice.setBounds(0, 0, dp(20), dp(20));
            banner.setCompoundDrawablesRelative(notice, null, null, null);
            banner.setOnClickListener(new ActionClickListener3(this, 2));
            StreamUtils.applyFocusRing(banner, 14, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.bottomMargin = dp(8);
            contentLayout.addView(banner, params);
        }
        // Date tabs: All, then every day that has an event.
        TreeMap<Integer, Long> days = new TreeMap<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            long start = event == null ? Long.MAX_VALUE : parseEventTime(event, "date", "time");
            // put overwrites an existing day, so each day keeps the start of the last event listed
            // for it. addDateTabs only needs some time on that day to format its label.
            if (start != Long.MAX_VALUE) days.put(dayOf(start), start);
        }
        ArrayList<Integer> dayKeys = new ArrayList<>(days.keySet());
        // dateFilter 0 is All, and i selects dayKeys[i - 1]. A filter beyond the current day
        // count, such as 3 when only two days remain, falls back to All.
        if (dateFilter > dayKeys.size()) dateFilter = 0;
        // No tabs are shown when no event has a known time.
        if (!dayKeys.isEmpty()) addDateTabs(dayKeys, days);
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event == null || !matchesSearch(event)) continue;
            if (dateFilter > 0 && dayOf(event) != dayKeys.get(dateFilter - 1)) continue;
            list.add(event);
        }
        // A search renders a flat list; otherwise rendering uses sections.
        return renderEvents(list, !searchQuery.isEmpty());
    }

    public void addDateTabs(ArrayList<Integer> dayKeys, TreeMap<Integer, Long> days) {
        boolean tv = StreamUtils.isTelevision(this);
        LinearLayout holder = new LinearLayout(this);
        holder.setOrientation(LinearLayout.VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setHorizontalScrollBarEnabled(false);
        FrameLayout frame = new FrameLayout(this);
        LinearLayout tabsRow = new LinearLayout(this);
        // The tab row is 40dp tall. The indicator shares its frame and sits on the bottom edge.
        frame.addView(tabsRow, new FrameLayout.LayoutParams(-2, dp(40)));
        View indicator = new View(this);
        indicator.setBackground(roundedBox(0xFFFF5BAD, 0, 2));
        // A 20x3dp bar at the bottom, which IndicatorAlignListener moves under the selected tab
        // once the row is laid out.
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(dp(20), dp(3), Gravity.BOTTOM);
        frame.addView(indicator, indicatorParams);
        scroll.addView(frame);
        holder.addView(scroll);
        // Today and tomorrow are computed with the same local-calendar dayOf as the keys, so they
        // compare directly.
        int today = dayOf(System.currentTimeMillis()), tomorrow = dayOf(System.currentTimeMillis() + 86_400_000L);
        ArrayList<String> labels = new ArrayList<>();
        labels.add("All");
        for (int key : dayKeys) {
            // Days other than today and tomorrow get a short weekday, day and month label in the
            // device's locale.
            labels.add(key == today ? "Today" : key == tomorrow ? "Tomorrow"
                    : new SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(new Date(days.get(key))));
        }
        for (int i = 0; i < labels.size(); i++) {
            // Index 0 is the All tab, matching dateFilter's numbering.
            TextView tab = makeText(13, i == dateFilter ? 0xFFFFFFFF : 0xFFA5B2C8, labels.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(null, i == dateFilter ? Typeface.BOLD : Typeface.NORMAL);
            tab.setPadding(dp(14), 0, dp(14), 0);
            tab.setClickable(true);
            StreamUtils.applyFocusRing(tab, 10, 0);
            // Each tab carries its index, which is the dateFilter value it selects.
            tab.setOnClickListener(new TabClickListener(this, tv, i, holder));
            tabsRow.addView(tab, new LinearLayout.LayoutParams(-2, -1));
        }
        // The pending scroll is handed to the listener and then reset to -1, so it is used by one
        // tab row only.
        tabsRow.addOnLayoutChangeListener(new IndicatorAlignListener(this, tabsRow, indicatorParams, indicator, pendingFilterScroll));
        pendingFilterScroll = -1;
        contentLayout.addView(holder, new LinearLayout.LayoutParams(-1, -2));
    }

    public static int dayOf(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // year * 10000 + month * 100 + day in the local calendar. MONTH counts from 0, hence the
        // +1, and the resulting ints sort in calendar order.
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Sorts events live first, then upcoming, then finished (pinned ones ahead in each), by start
     * time, and renders them progressively. A flat list without sections is used for results.
     */
    public boolean renderEvents(ArrayList<JSONObject> list, boolean flat) {
        if (list.isEmpty()) {
            // The spinner shows only while startup loading has begun and no events exist at all. A
            // search with no hits over a non-empty list gets the no-match text instead.
            showEmptyState(startupLoaded && events.length() == 0, refreshSports && events.length() == 0);
            return false;
        }
        // Keyed by object identity, so two events with identical content keep separate entries.
        IdentityHashMap<JSONObject, Integer> statusMap = new IdentityHashMap<>();
        IdentityHashMap<JSONObject, Long> times = new IdentityHashMap<>();
        JsonIntMapper status = new JsonIntMapper();
        DateTimeLongMapper time = new DateTimeLongMapper();
        // next starts at Long.MAX_VALUE and stays there when nothing lies ahead.
        long now = System.currentTimeMillis(), next = Long.MAX_VALUE;
        for (JSONObject event : list) {
            statusMap.put(event, status.applyAsInt(event));
            times.put(event, time.applyAsLong(event));
            // next becomes the earliest start or end still in the future across the list. With now
            // 18:00, starts at 17:00 and 20:00 and one end at 19:00, it is 19:00; a time of
            // Long.MAX_VALUE never counts.
            for (long edge : new long[]{times.get(event), parseEventTime(event, "end_date", "end_time")}) {
                if (edge > now && edge < next) next = edge;
            }
        }
        // Kept on the activity, so the moment the list's status order next changes is known
        // outside this method.
        nextEventTime = next;
        // Orders by status and start as computed above, with pinned events first within each
        // status.
        Collections.sort(list, new PinnedFirstComparator(statusMap, times));
        // A search puts events named exactly like the query first.
        if (flat) Collections.sort(list, Comparator.comparingInt(new EventNameMatcher(searchQuery)));
        // Rendering is posted and tagged with viewGeneration, so a rebuild before it finishes
        // leaves the old render stale.
        contentLayout.post(new GridRenderTask(this, viewGeneration, list, columns(), flat, statusMap, true));
        return true;
    }

    public void addEventCard(JSONObject event, LinearLayout parent, int columns, int slot) {
        // With two or more columns, cards use the compact layout and a 90dp height instead of
        // 102dp.
        boolean compact = columns > 1;
        MatchCardView card = new MatchCardView(this, event, compact, new ActivityBiConsumer(this, 2));
        // The card's time holder joins cardTimings, the list of cards whose times the clock keeps
        // current.
        cardTimings.add(card.holder);
        // A rebuilt card shows the score already known for it at once.
        if (card.scoreRequest != null) {
            scoreRequests.add(card.scoreRequest);
            // resolveScore may return null, and bindMatchScore then leaves the card as built.
            bindMatchScore(card.scoreRequest, resolveScore(event, card.scoreRequest.sport, scoreList));
        }
        String links = event.optString("links");
        // The links path is both the view tag and the key prefetchVisibleLinks uses for this card.
        card.setTag(links);
        eventCards.add(new TaggedContainer(card, links));
        card.setOnClickListener(new ItemClickListener(this, event, 0));
        card.setOnLongClickListener(new ItemLongClickListener(this, event));
        // In a row, width 0 with weight 1 shares the row equally; a single column spans the full
        // width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columns == 1 ? -1 : 0, dp(compact ? 90 : 102), columns == 1 ? 0 : 1);
        params.setMargins(dp(4), dp(4), dp(4), dp(4));
        if (columns == 1) parent.addView(card, params);
        else parent.addView(card, slot, params);
    }

    public void buildCategories() {
        // Falls back to an empty array if categories is null.
        JSONArray list = categories == null ? new JSONArray() : categories;
        LinearLayout row = null;
        // One more per row than columns(), so a phone shows two categories per row.
        int perRow = columns() + 1, added = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject raw = list.optJSONObject(i);
            if (raw == null) continue;
            JSONObject category = parseEntry(raw, "cat");
            if (!matchesSearch(category)) continue;
            // Every perRow-th added card starts a new row. Entries skipped by the search do not
            // advance the count.
            if (added % perRow == 0) {
                row = new LinearLayout(this);
                contentLayout.addView(row, new LinearLayout.LayoutParams(-1, -2));
            }
            LinearLayout card = new LinearLayout(this);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER);
            card.setPadding(dp(8), dp(12), dp(8), dp(10));
            card.setBackground(roundedBox(0xFF151924, 0xFF303447, 14));
            ImageView logo = new ImageView(this);
            // A generic icon shows until, and unless, the category's logo loads over it.
            logo.setImageDrawable(new IconDrawable3("Categories", getResources().getDisplayMetrics().density, 0xFFFF77BC));
            card.addView(logo, new LinearLayout.LayoutParams(dp(48), dp(48)));
            // loadImageInto ignores logos that are not web addresses, so the placeholder icon
            // stays.
            loadImageInto(logo, category.optString("logo").trim(), new MessageRunnable(20, this, logo));
            TextView name = makeText(13, 0xFFFFFFFF, category.optString("name", "Category"));
            name.setGravity(Gravity.CENTER);
            name.setMaxLines(2);
            name.setEllipsize(TextUtils.TruncateAt.END);
            card.addView(name, new LinearLayout.LayoutParams(-1, -2));
            // Kind 1, as for channels; playChannel tells a category apart by its missing link
            // keys.
            card.setOnClickListener(new ItemClickListener(this, category, 1));
            StreamUtils.applyFocusRing(card, 14, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1);
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            row.addView(card, params);
            added++;
        }
        // The empty state reuses refreshEvents as its loading flag and showErrorState as its error
        // flag. Otherwise the last row is padded if it is short.
        if (added == 0) showEmptyState(refreshEvents, showErrorState);
        else if (added % perRow != 0) addSpacers(this, row, added % perRow, perRow);
    }

    // The Sports list (from its category) followed by the sports channels from Tim-Streams.
    public JSONArray sportsChannels() {
        JSONArray all = new JSONArray();
        for (JSONArray part : new JSONArray[]{sports, timChannels}) {
            // opt copies each element as it is; readers skip non-objects with optJSONObject.
            for (int i = 0; i < part.length(); i++) all.put(part.opt(i));
        }
        return all;
    }

    public boolean buildSports() {
        JSONArray channels = sportsChannels();
        // openChannel offers this same list when a channel is played outside the Sports tab.
        sportChannelList = channels;
        ArrayList<String> names = new ArrayList<>();
        // The empty first entry stands for all sports and is always present, so the header below
        // appears only when at least one real group exists.
        names.add("");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject entry = channels.optJSONObject(i);
            String group = entry == null ? "" : parseEntry(entry, "channel").optString("group").trim();
            // Groups are de-duplicated by exact text, so differing case gives separate entries.
            if (!group.isEmpty() && !names.contains(group)) names.add(group);
        }
        if (names.size() > 1) {
            LinearLayout header = new LinearLayout(this);
            header.setGravity(Gravity.CENTER_VERTICAL);
            TextView title = makeText(15, 0xFFFFFFFF, sportFilter.isEmpty() ? "All Sports" : sportFilter);
            title.setTypeface(null, Typeface.BOLD);
            header.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
            // The chip is drawn selected while a filter is active.
            TextView filter = makeChip("Categories", !sportFilter.isEmpty());
            filter.setOnClickListener(new MenuActionListener(this, StreamUtils.isTelevision(this), names));
            header.addView(filter, new LinearLayout.LayoutParams(-2, dp(36)));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.bottomMargin = dp(6);
            contentLayout.addView(header, params);
        }
        // Two more per row than columns(). The loader is tagged with sportsGeneration, so a
        // rebuild before it runs makes it stale.
        contentLayout.post(new ChannelRowLoader(this, sportsGeneration, columns() + 2, channels, searchQuery, false));
        return true;
    }

    public boolean isVisibleChannel(JSONObject channel) {
        // A channel needs three things to show: it is not marked invisible, its timStreamsId is
        // not hidden, and it belongs to the filtered group when a filter is set.
        return channel.optBoolean("visible", true)
                && !hiddenTimSports.contains(channel.optString("timStreamsId"))
                && (sportFilter.isEmpty() || sportFilter.equalsIgnoreCase(channel.optString("group").trim()));
    }

    // A logo tile (showLogo) or a compact row with a small logo; a long press toggles the favourite.
    public View buildChannelCard(JSONObject channel, boolean fromSports, boolean showLogo, boolean highlighted) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(showLogo ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        card.setGravity(showLogo ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
        card.setPadding(dp(8), dp(8), dp(8), dp(8));
        // Highlighted cards get the accent border; all others get the plain one.
        card.setBackground(roundedBox(0xFF151924, highlighted ? 0xFFFF77BC : 0xFF303447, 14));
        String logo = channel.optString("logo").trim();
        if (showLogo) {
            PosterImageView poster = new PosterImageView(this, this, false, true);
            // A play icon with 24dp padding stands in until the logo loads.
            poster.setImageDrawable(new IconDrawable("play", getResources().getDisplayMetrics().density));
            poster.setPadding(dp(24), dp(24), dp(24), dp(24));
            card.addView(poster, new LinearLayout.LayoutParams(-1, -2));
            loadImageInto(poster, logo, new UiTask(17, poster));
        } else {
            ImageView icon = new ImageView(this);
            // The row icon starts INVISIBLE, keeping its 32dp space. A non-web logo leaves it
            // hidden for good, since loadImageInto then returns without running the callback.
            icon.setVisibility(View.INVISIBLE);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            card.addView(icon, new LinearLayout.LayoutParams(dp(32), dp(32)));
            loadImageInto(icon, logo, new UiTask(16, icon));
        }
        TextView name = makeText(12, 0xFFFFFFFF, channel.optString("name", "Channel"));
        name.setMaxLines(2);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(showLogo ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
        name.setPadding(showLogo ? 0 : dp(8), showLogo ? dp(4) : 0, 0, 0);
        card.addView(name, new LinearLayout.LayoutParams(showLogo ? -1 : 0, -2, showLogo ? 0 : 1));
        // Kind 1 again, so a tap goes through the same path as a category, where playChannel tells
        // the two apart.
        card.setOnClickListener(new ItemClickListener(this, channel, 1));
        // The long press gets the preference key the favourite is stored under, together with the
        // channel.
        card.setOnLongClickListener(new FavoriteLongClickListener(this, favoriteKey(channel), channel));
        card.setContentDescription((fromSports ? "Sports channel " : "Channel ") + channel.optString("name"));
        StreamUtils.applyFocusRing(card, 14, 0);
        card.setMinimumHeight(dp(48));
        return card;
    }

    public static String favoriteKey(JSONObject channel) {
        // Falls back from timStreamsId to direct to name, so a channel with only the name "News"
        // gets "channel:News". buildFavorites scans the preferences for this "channel:" prefix.
        String id = channel.optString("timStreamsId", channel.optString("direct", channel.optString("name")));
        return "channel:" + id;
    }

    public void showEmptyState(boolean loading, boolean error) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(dp(16), dp(48), dp(16), dp(48));
        if (loading) box.addView(new LoadingSpinnerView(this), new LinearLayout.LayoutParams(dp(28), dp(28)));
        // The message checks run in this order: loading, then error, then an active search, then
        // favourites, then the plain default.
        TextView text = makeText(15, 0xFFB2BED1, loading ? "Loading…" : error
                ? "Could not load this list. Pull down to try again." : !searchQuery.isEmpty()
                ? "Nothing matches your search." : favoritesMode ? "No favorites yet. Long-press an event or channel to add it."
                : "Nothing to show right now.");
        text.setGravity(Gravity.CENTER);
        box.addView(text);
        contentLayout.addView(box, new LinearLayout.LayoutParams(-1, -2));
    }

    public boolean buildFavorites() {
        // Keyed by preference key, so each channel appears once and the entries start in key
        // order.
        TreeMap<String, JSONObject> byKey = new TreeMap<>();
        for (Map.Entry<String, ?> entry : getPreferences(0).getAll().entrySet()) {
            // Only string values under the "channel:" prefix count, and a malformed JSON value is
            // skipped.
            if (entry.getKey().startsWith("channel:") && entry.getValue() instanceof String) {
                try {
                    byKey.put(entry.getKey(), new JSONObject((String) entry.getValue()));
                } catch (JSONException ignored) {
                }
            }
        }
        ArrayList<Map.Entry<String, JSONObject>> channels = new ArrayList<>(byKey.entrySet());
        channels.sort(Comparator.comparing(new FunctionAdapter(0)));
        LinearLayout row = null;
        // Favourite channels use the compact row layout, two more per row than columns().
        int perRow = columns() + 2, added = 0;
        // Replaced with the shown favourites, so playing one offers the other favourites in the
        // player.
        sportChannelList = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : channels) {
            if (!matchesSearch(entry.getValue())) continue;
            sportChannelList.put(entry.getValue());
            if (added % perRow == 0) {
                row = new LinearLayout(this);
                contentLayout.addView(row, new LinearLayout.LayoutParams(-1, -2));
            }
            row.addView(buildChannelCard(entry.getValue(), false, false, false), new LinearLayout.LayoutParams(0, -2, 1));
            added++;
        }
        if (added % perRow != 0) addSpacers(this, row, added % perRow, perRow);
        ArrayList<JSONObject> list = new ArrayList<>();
        // Event favourites are separate: booleans stored under "favorite:" plus the event's links
        // path.
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event != null && isFavorite(event) && matchesSearch(event)) list.add(event);
        }
        // When channels were shown but no event is a favourite, no empty state is added. Returning
        // false lets rebuildContent restore the scroll straight away.
        if (list.isEmpty() && added > 0) return false;
        return renderEvents(list, true);
    }

    public void buildMenu() {
        SharedPreferences playback = getSharedPreferences("playbackSettings", 0);
        // Clamped to 0..2 before indexing RENDERERS.
        int renderer = Math.max(0, Math.min(2, playback.getInt("renderer", 0)));
        addMenuRow("Playlists", null, new ActionTask(this, 11));
        addMenuRow("Network Stream", null, new ActionTask(this, 5));
        addMenuRow("Player Render", RENDERERS[renderer], new MultiActionTask(this, RENDERERS, renderer, playback));
        // The On/Off text is read when the menu is built, so a toggle shows its new value only
        // after the menu is rebuilt.
        addMenuRow("Floating Player", playback.getBoolean("floatingPlayer", false) ? "On" : "Off", new PreferenceToggleTask(this, playback, 0));
        addMenuRow("Force Low Quality", playback.getBoolean("lowQuality", false) ? "On" : "Off", new PreferenceToggleTask(this, playback, 1));
        addMenuRow("Contact Us", null, new ActionTask(this, 6));
        addMenuRow("Join Us", null, new ActionTask(this, 8));
        addMenuRow("Discord", null, new ActionTask(this, 15));
        addMenuRow("WhatsApp Channel", null, new ActionTask(this, 14));
        addMenuRow("Website", null, new ActionTask(this, 10));
        addMenuRow("Share App", null, new ActionTask(this, 7));
        addMenuRow("Copyright", null, new ActionTask(this, 9));
        addMenuRow("Exit", null, new ActionTask(this, 0));
    }

    public void addMenuRow(String title, String value, Runnable action) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(14), 0, dp(14), 0);
        row.setBackground(roundedBox(0xFF131A2A, 0xFF34384E, 12));
        ImageView icon = new ImageView(this);
        icon.setImageDrawable(new IconDrawable2(0xFFFF77BC, title));
        row.addView(icon, new LinearLayout.LayoutParams(dp(22), dp(22)));
        TextView label = makeText(15, 0xFFFFFFFF, title);
        label.setPadding(dp(12), 0, 0, 0);
        row.addView(label, new LinearLayout.LayoutParams(0, -2, 1));
        // The value, when present, sits at the row's end, and the content description below joins
        // it to the title.
        if (value != null) row.addView(makeText(13, 0xFFFF91C9, value));
        row.setContentDescription(value == null ? title : title + ", " + value);
        row.setOnClickListener(new RunnableClickListener(action, 0));
        StreamUtils.applyFocusRing(row, 12, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, dp(52));
        params.bottomMargin = dp(8);
        contentLayout.addView(row, params);
    }

    public void reloadKeepScroll() {
        // The offset is saved before rebuildContent empties the list.
        savedScrollY = scrollView.getScrollY();
        // Sets both restore flags for the rebuild that follows.
        scrollRestorePending = pendingScrollRestore = true;
        rebuildContent();
    }

    public void restoreScrollLater(int generation) {
        // The generation travels with the task, so a restore from an older rebuild can be told
        // apart.
        scrollView.post(new ScrollRestoreTask(this, generation, 1));
    }

    public void updateScrollState() {
        // The restore is over, and the header's raised state is brought in line with the current
        // offset.
        scrollRestorePending = false;
        setHeaderScrolled(scrollView.getScrollY() > 0);
    }

    public void setHeaderScrolled(boolean scrolled) {
        // 4dp of elevation gives the header a shadow over scrolled content.
        mainFrame.setElevation(scrolled ? dp(4) : 0);
    }

    // Scrolling down hides the bottom bar; scrolling back up or reaching the top brings it back.
    public void setFloatingVisible(boolean visible) {
        // The header elevation is updated on every call, even when the bar state stays the same.
        setHeaderScrolled(scrollView.getScrollY() > 0);
        if (visible == floatingVisible) return;
        floatingVisible = visible;
        // A running bar animation is cancelled, so a quick reversal starts from the bar's current
        // position.
        navContainer.animate().cancel();
        if (visible) {
            navContainer.animate().translationY(navContainer.getHeight() + dp(16)).setDuration(180).withEndAction(new ActionTask(this, 19)).start();
        } else {
            navContainer.setVisibility(View.VISIBLE);
            navContainer.animate().translationY(0).setDuration(180).start();
        }
    }

    public void updateCategoryNav() {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < TABS.length; i++) {
            // Relies on the bar children being in TABS order, each holding its icon and label as
            // children 0 and 1.
            LinearLayout item = (LinearLayout) navBar.getChildAt(i);
            boolean selected = TABS[i].equals(currentTab);
            int color = selected ? 0xFFFF77BC : 0xFFD9D9E2;
            ((ImageView) item.getChildAt(0)).setImageDrawable(new IconDrawable3(TABS[i], density, color));
            ((TextView) item.getChildAt(1)).setTextColor(color);
            item.setSelected(selected);
        }
        // A filled star marks favourites mode.
        favoritesButton.setText(favoritesMode ? "★" : "☆");
        favoritesButton.setTextColor(favoritesMode ? 0xFFFF77BC : 0xFFFFFFFF);
    }

    // TV: Up from the bottom bar goes to the first card of the list.
    public void updateFocusChain() {
        if (!StreamUtils.isTelevision(this)) return;
        View first = null;
        // Focusables come in downward search order, so the first one is the top of the list.
        ArrayList<View> focusables = contentLayout.getFocusables(View.FOCUS_DOWN);
        if (!focusables.isEmpty()) first = focusables.get(0);
        if (first == null) return;
        // The card needs an id before it can be a focus target.
        int id = ensureViewId(first);
        for (int i = 0; i < navBar.getChildCount(); i++) navBar.getChildAt(i).setNextFocusUpId(id);
    }

    // ======== data loading and refresh

    // Starts each startup fetch that is not already running.
    public void loadStartupData() {
        // Each flag is set on the main thread before its worker starts, so a repeat call while a
        // fetch runs skips it. Kind 17 has no flag and is queued on every call.
        if (!startupLoaded) {
            startupLoaded = true;
            workerPool.execute(new ActionTask(this, 21));
        }
        workerPool.execute(new ActionTask(this, 17));
        if (!refreshEvents) {
            // Both flags are raised together before kind 18 is queued.
            refreshEvents = refreshCategories = true;
            workerPool.execute(new ActionTask(this, 18));
        }
        if (!refreshInProgress) {
            refreshInProgress = true;
            workerPool.execute(new ActionTask(this, 1));
        }
        if (!sportsLoaded) {
            sportsLoaded = true;
            workerPool.execute(new ActionTask(this, 16));
        }
    }

    public void refreshAll() {
        // Set before the refresh, for code that applies the new sports data.
        keepSportFilter = true;
        loadStartupData();
        // force skips the 30 s limit in refreshSports.
        refreshSports(true);
    }

    /**
     * Refetches the Sports list from its category's file, unless it was refreshed within the last
     * 30 s and force is off; the Tim-Streams channels and hidden sports come with the startup data.
     */
    public void refreshSports(boolean force) {
        // A call 12 s after the last refresh returns here unless force is set.
        if (!force && lastSportsRefresh != null && SystemClock.elapsedRealtime() - lastSportsRefresh.createdAt < 30_000) return;
        // No second fetch starts while one is running, or before categories exist.
        if (sportsFetchStarted || categories == null) return;
        for (int i = 0; i < categories.length(); i++) {
            JSONObject raw = categories.optJSONObject(i);
            JSONObject category = raw == null ? null : parseEntry(raw, "cat");
            // The Sports list comes from the category named "sports", in any case; its api value
            // is what gets fetched.
            if (category != null && "sports".equalsIgnoreCase(category.optString("name").trim())) {
                sportsFetchStarted = true;
                // The snapshot's creation time starts the 30 s limit now, when the fetch begins
                // rather than when it ends.
                lastSportsRefresh = new TimestampedChannels(sports);
                workerPool.execute(new DataFetchTask(this, category.optString("api"), 1));
                return;
            }
        }
    }

    public void refreshIfIdle() {
        // The current tab is recorded as the one the refresh is meant for.
        pendingRefreshTag = currentTab;
        // The rebuild runs now only when the screen is resumed, focused and untouched for 1.5 s.
        // Otherwise it is retried through scheduleRefresh.
        if (resumed && !recentlyTouched() && hasWindowFocus()) refreshNow();
        else scheduleRefresh();
    }

    // An open or opening list is never closed by a data refresh; the refresh waits until it is closed.
    public void refreshNow() {
        // A request made for another tab, or while a list is open or opening, is skipped, and
        // pendingRefreshTag stays set.
        if (pendingRefreshTag == null || !pendingRefreshTag.equals(currentTab) || overlayLayout != null || busy) return;
        // Cleared before the reload, so the same request cannot run twice.
        pendingRefreshTag = null;
        reloadKeepScroll();
    }

    public void scheduleRefresh() {
        // Nothing is scheduled when no refresh is pending.
        if (pendingRefreshTag == null) return;
        uiHandler.removeCallbacks(refreshTask);
        uiHandler.postDelayed(refreshTask, 1500);
    }

    public boolean recentlyTouched() {
        // Uses uptimeMillis, the same clock dispatchTouchEvent records.
        return SystemClock.uptimeMillis() - lastTouchUptime < 1500;
    }

    public void scheduleLinkPrefetch() {
        // Removing first debounces the prefetch: during a scroll it runs 300 ms after the last
        // call.
        uiHandler.removeCallbacks(prefetchTask);
        uiHandler.postDelayed(prefetchTask, 300);
    }

    // Fetches once the stream list of each event card that is at least partly on screen.
    public void prefetchVisibleLinks() {
        if (!currentTab.equals("Events")) return;
        for (TaggedContainer card : eventCards) {
            // Cards without a path, paths already fetched or in flight, and cards fully off screen
            // are skipped. getLocalVisibleRect returns false for those off screen.
            if (card.tag.isEmpty() || prefetchedLinks.containsKey(card.tag) || !card.container.getLocalVisibleRect(visibleRect)) continue;
            // A null marker goes in before the worker starts, so a second pass does not fetch the
            // same path again.
            prefetchedLinks.put(card.tag, null);
            workerPool.execute(new StreamLoader(this, card.tag, null, 1));
        }
    }

    public void onRendererChanged() {
        // A renderer change rebuilds the current tab while keeping its scroll offset.
        reloadKeepScroll();
    }

    // ======== events, channels and the player

    public void openEvent(JSONObject event, boolean fromSports) {
        String links = event.optString("links");
        // Every open takes a new sequence number. Results that come back with an older one are
        // ignored in onStreamsLoaded.
        int seq = ++resolveSeq;
        // get returns null both for a path never fetched and for a prefetch still running, so both
        // cases start a fetch here.
        JSONArray known = prefetchedLinks.get(links);
        if (known != null) {
            // A prefetched list opens at once, without a network wait.
            onStreamsLoaded(seq, links, event, known, true);
            return;
        }
        DeferredLoadTask fallback = new DeferredLoadTask(this, seq, links, event, true);
        // A fallback runs after 15 s. The fetch may take 12 s to connect plus 12 s per read, so it
        // can finish after the fallback, and onStreamsLoaded keeps whichever arrives first.
        uiHandler.postDelayed(fallback, 15_000);
        ResultConsumer consumer = new ResultConsumer(this, fallback, seq, links, event, true);
        workerPool.execute(() -> {
            JSONArray streams = null;
            try {
                // Any failure, whether network, status, size or JSON, leaves streams null, which
                // later opens the kickoff entry.
                streams = StreamUtils.filterValidLinks(fetchEncryptedJson(12000, 12000, links));
            } catch (Exception ignored) {
            }
            // The result returns to the main thread before onStreamsLoaded reads or writes any
            // activity state.
            uiHandler.post(new MessageRunnable(9, consumer, streams));
        });
    }

    /**
     * Runs once per open: a later delivery for the same request (the real list after the fallback,
     * or the other way round) is dropped. With no streams the player opens on the kickoff clip and
     * keeps refreshing the event's list; one stream plays at once; several are offered in a
     * dialog, each row starting with its own stream.
     */
    public void onStreamsLoaded(int seq, String tag, JSONObject matchRecord, JSONArray streams, boolean autoPlay) {
        // seq must be the newest open and not yet handled. Opening event A (seq 4) and then B (seq
        // 5) makes A's late result fail the first test.
        if (seq != resolveSeq || seq == handledSeq || isFinishing() || isDestroyed()) return;
        handledSeq = seq;
        ArrayList<JSONObject> all = new ArrayList<>();
        // A null list gives an empty one.
        for (int i = 0; streams != null && i < streams.length(); i++) all.add(streams.optJSONObject(i));
        // Only non-empty lists are kept, so an event whose fetch failed is fetched again next
        // time.
        if (!all.isEmpty()) prefetchedLinks.put(tag, streams);
        JSONObject score = scoreOf(matchRecord);
        // Compact cards follow the same column rule the list uses.
        boolean compact = columns() > 1;
        if (all.size() <= 1) {
            // The kickoff entry stands in as the only source when no stream exists.
            if (all.isEmpty()) all.add(StreamUtils.kickoffEntry());
            launchIntent(buildPlayerIntent(matchRecord, score, all, compact));
            return;
        }
        UpdateDialog dialog = new UpdateDialog(this, matchRecord.optString("eventName", "Choose a stream"), "Network Stream");
        for (int i = 0; i < all.size(); i++) {
            ArrayList<JSONObject> ordered = new ArrayList<>(all);
            // Each row gets the list rotated so that its own stream comes first: for streams [a,
            // b, c], the row for b gets [b, a, c].
            ordered.add(0, ordered.remove(i));
            // A stream without a name is labelled by its 1-based position, such as "Stream 2".
            TextView row = dialog.createLabelButton(0xFF131A2A, 0xFFFFFFFF, all.get(i).optString("name", "Stream " + (i + 1)));
            row.setOnClickListener(new ShareLinkClickListener(this, dialog, matchRecord, score, ordered, compact));
            dialog.listLayout.addView(row, dialog.createSpacedParams(46));
        }
        dialog.show();
    }

    // The live score of an event as {a, b, live, clock, state}, or null without one.
    public JSONObject scoreOf(JSONObject event) {
        String sport = detectSport(event);
        // An event with no detected sport skips the lookup and has no score.
        ScoreSummary summary = sport.isEmpty() ? null : resolveScore(event, sport, scoreList);
        if (summary == null) return null;
        try {
            // The keys are short: a and b for the two sides, plus live, clock and state.
            return new JSONObject().put("a", summary.firstTeam).put("b", summary.secondTeam)
                    .put("live", summary.live).put("clock", summary.detail).put("state", summary.status);
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    public Intent buildPlayerIntent(JSONObject event, JSONObject score, ArrayList matches, boolean compact) {
        JSONArray related = new JSONArray();
        // Collects at most 12 other events.
        for (int i = 0; i < events.length() && related.length() < 12; i++) {
            JSONObject other = events.optJSONObject(i);
            // Skips the event itself (same object), events without a links path, and events that
            // have ended (status 2).
            if (other == null || other == event || other.optString("links").isEmpty() || eventStatusNow(other) == 2) continue;
            try {
                // putOpt leaves out the score key when scoreOf returns null.
                related.put(new JSONObject().put("event", other).putOpt("score", scoreOf(other)));
            } catch (JSONException ignored) {
            }
        }
        // The text is rebuilt from the JSON score; state is not passed to the summary.
        String matchScore = score == null ? "" : new ScoreSummary(score.optString("a"), score.optString("b"), score.optBoolean("live"), score.optString("clock")).describe();
        // source is the first stream of matches, and sources holds the whole list in its rotated
        // order.
        return new Intent(this, PlayerActivity.class)
                .putExtra("source", matches.get(0).toString())
                .putExtra("sources", new JSONArray(matches).toString())
                .putExtra("eventTitle", event.optString("eventName"))
                .putExtra("eventSourcePath", event.optString("links"))
                .putExtra("matchDetails", event.toString())
                .putExtra("matchScore", matchScore)
                .putExtra("relatedMatches", related.toString())
                .putExtra("compactMatchCards", compact);
    }

    public void launchIntent(Intent intent) {
        // Launched for a result, so a related match or channel picked in the player comes back to
        // onActivityResult.
        startActivityForResult(intent, PLAYER_REQUEST);
    }

    public void showSponsorDialog(Intent playerIntent, boolean fromPlayer) {
        UpdateDialog dialog = new UpdateDialog(this, "Support DALVORIO", "Welcome prompt");
        dialog.listLayout.addView(makeText(14, 0xFFB2BED1, "A short visit to our sponsor keeps the streams free. The player opens right after."));
        // Skip closes the dialog and opens the player straight away.
        dialog.addDualButtons("Skip", () -> {
            dialog.dismiss();
            launchIntent(playerIntent);
        }, "Visit sponsor", new app.dialog.UiTask(this, playerIntent, dialog, 8));
        dialog.show();
    }

    public void openSponsorIntent(Intent playerIntent, Dialog dialog) {
        dialog.dismiss();
        // Records when the sponsor page was last opened.
        getSharedPreferences("support_prompt", 0).edit().putLong("last_opened", System.currentTimeMillis()).apply();
        // Held until the sponsor screen returns a result.
        pendingPlayerIntent = playerIntent;
        startActivityForResult(new Intent(this, SponsorActivity.class), SPONSOR_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SPONSOR_REQUEST && pendingPlayerIntent != null) {
            // sponsor_thanks is true only for RESULT_OK.
            Intent intent = pendingPlayerIntent.putExtra("sponsor_thanks", resultCode == RESULT_OK);
            // Cleared before launching, so a second result cannot start the player again.
            pendingPlayerIntent = null;
            launchIntent(intent);
        } else if (requestCode == PLAYER_REQUEST && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra("relatedMatchPath");
            String channel = data.getStringExtra("relatedChannel");
            // A related match is found by its links path. The first event with that path is
            // opened, and the channel extra is then ignored.
            for (int i = 0; path != null && i < events.length(); i++) {
                JSONObject event = events.optJSONObject(i);
                if (event != null && path.equals(event.optString("links"))) {
                    pendingFixtureTag = path;
                    openEvent(event, false);
                    return;
                }
            }
            // A channel comes back as JSON text; malformed text is dropped.
            if (channel != null) {
                try {
                    // Posted, so the channel is applied after the result delivery has finished.
                    uiHandler.post(new AppearanceApplier(this, new JSONObject(channel), data.getBooleanExtra("relatedSports", false)));
                } catch (JSONException ignored) {
                }
            }
        }
    }

    /**
     * Plays a channel: its Tim-Streams sources, or the channel itself as one source, with the
     * channels of its list, as that list shows them, offered in the player.
     */
    public void openChannel(JSONObject channel, boolean sports) {
        JSONArray sources = channel.optJSONArray("timStreamsSources");
        try {
            // A channel without its own source list becomes a single normalized source.
            if (sources == null || sources.length() == 0) sources = new JSONArray().put(StreamUtils.normalizeSource(channel));
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
        // The Sports tab uses the full sports list, not the last list shown.
        JSONArray list = sports ? sportsChannels() : sportChannelList, related = new JSONArray();
        // Offers at most 30 related channels.
        for (int i = 0; i < list.length() && related.length() < 30; i++) {
            JSONObject entry = list.optJSONObject(i);
            if (entry == null) continue;
            entry = parseEntry(entry, "channel");
            // Sports channels pass isVisibleChannel, with its hidden ids and group filter; other
            // lists check only the visible flag.
            if (sports ? isVisibleChannel(entry) : entry.optBoolean("visible", true)) related.put(entry);
        }
        // The first source is the one that plays first.
        launchIntent(new Intent(this, PlayerActivity.class)
                .putExtra("source", sources.optJSONObject(0).toString())
                .putExtra("sources", sources.toString())
                .putExtra("eventTitle", channel.optString("name"))
                .putExtra("relatedChannels", related.toString())
                .putExtra("relatedSports", sports));
    }

    // A channel plays; a category or playlist ({name, api}) opens its channel list.
    public void playChannel(JSONObject item) {
        // The keys decide: direct, link or timStreamsSources make it a channel; anything else is a
        // list addressed by api.
        if (item.has("direct") || item.has("link") || item.has("timStreamsSources")) {
            // The sports rules apply only on the Sports tab outside favourites mode.
            openChannel(item, currentTab.equals("Sports") && !favoritesMode);
            return;
        }
        // busy blocks refreshNow until rebuildContent clears it.
        busy = true;
        // ++requestCounter tags the request, so a rebuild before the list arrives makes the
        // request stale.
        workerPool.execute(new MultiActionTask(this, item.optString("api"), ++requestCounter, item));
    }

    public void openUrl(String url) {
        try {
            // ActivityNotFoundException means no app handles the link, and a toast says so.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            StreamUtils.buildToast(this, "No browser available to open this link").show();
        }
    }

    // ======== favourites, playlists and dialogs

    public boolean isFavorite(JSONObject event) {
        // Stored as a boolean under "favorite:" plus the event's links path.
        return getPreferences(0).getBoolean("favorite:" + event.optString("links"), false);
    }

    public void showFavoritePopup(View anchor, boolean isFavorite, Runnable toggle) {
        LinearLayout box = new LinearLayout(this);
        box.setPadding(dp(6), dp(6), dp(6), dp(6));
        box.setBackground(roundedBox(0xFF111725, 0xFF303C50, 12));
        // 200dp wide with wrapped height, and focusable so it takes key input.
        PopupWindow popup = new PopupWindow(box, dp(200), -2, true);
        // A transparent background drawable is set so that outside touches dismiss the popup on
        // older platform versions.
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
        TextView entry = makeText(14, 0xFFFFFFFF, isFavorite ? "Remove from favorites" : "Add to favorites");
        entry.setGravity(Gravity.CENTER_VERTICAL);
        entry.setPadding(dp(12), 0, dp(12), 0);
        entry.setOnClickListener(new FavoriteClickListener(this, popup, toggle, isFavorite));
        StreamUtils.applyFocusRing(entry, 10, 0);
        box.addView(entry, new LinearLayout.LayoutParams(-1, dp(44)));
        // Shifted 8dp right and up by half the anchor's height, so it overlaps the anchor's
        // middle.
        popup.showAsDropDown(anchor, dp(8), -anchor.getHeight() / 2);
        // On TV the entry takes focus so the remote can reach it.
        if (StreamUtils.isTelevision(this)) entry.requestFocus();
    }

    public JSONArray loadSavedPlaylists() {
        // A missing or corrupt entry gives an empty array.
        return parseArray(getPreferences(0).getString("playlistCategories", "[]"));
    }

    public void showPlaylistsDialog() {
        // No dialog is shown on a finishing or destroyed activity.
        if (isFinishing() || isDestroyed()) return;
        UpdateDialog dialog = new UpdateDialog(this, "Playlists", "Playlists");
        LinearLayout list = dialog.listLayout;
        JSONArray playlists = loadSavedPlaylists();
        for (int i = 0; i < playlists.length(); i++) {
            JSONObject playlist = playlists.optJSONObject(i);
            if (playlist == null) continue;
            LinearLayout row = new LinearLayout(this);
            TextView name = dialog.createLabelButton(0xFF131A2A, 0xFFFFFFFF, playlist.optString("name", "Playlist"));
            // Kind 0 on the name and kind 1 on the ⋮ button, for the same playlist.
            name.setOnClickListener(new PlaylistMenuListener(this, dialog, playlist, 0));
            row.addView(name, new LinearLayout.LayoutParams(0, -1, 1));
            TextView menu = dialog.createLabelButton(0xFF131A2A, 0xFFA5B2C8, "⋮");
            menu.setContentDescription("Playlist options");
            menu.setOnClickListener(new PlaylistMenuListener(this, dialog, playlist, 1));
            LinearLayout.LayoutParams menuParams = new LinearLayout.LayoutParams(dp(46), -1);
            menuParams.leftMargin = dp(8);
            row.addView(menu, menuParams);
            list.addView(row, dialog.createSpacedParams(46));
        }
        // The hint shows only when nothing is saved at all.
        if (playlists.length() == 0) list.addView(makeText(14, 0xFFB2BED1, "No playlists yet. Add an M3U playlist by its address."));
        dialog.addActionButton("Add playlist", new DialogActionTask(this, dialog, 0));
        dialog.show();
    }

    public void showPlaylistEditor(JSONObject playlist) {
        // A null playlist means adding a new one; otherwise the fields start filled in.
        UpdateDialog dialog = new UpdateDialog(this, playlist == null ? "Add playlist" : "Edit playlist", "Playlists");
        LinearLayout list = dialog.listLayout;
        EditText name = dialog.addInputField(list, "Name", "Playlists", false, 49);
        EditText url = dialog.addInputField(list, "Playlist URL", "Website", true, 49);
        url.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (playlist != null) {
            name.setText(playlist.optString("name"));
            url.setText(playlist.optString("api"));
        }
        // The same save action serves the Save button and the keyboard's Done key on the address
        // field.
        PlaylistSaveListener save = new PlaylistSaveListener(this, dialog, name, url, playlist);
        url.setOnEditorActionListener(new EditorActionListener(0, save));
        dialog.addDualButtons("Cancel", new UiTask(15, dialog), "Save", save);
        // Dismissal, by Save or by Cancel, calls back into this activity.
        dialog.setOnDismissListener(new ActivityDismissListener(this, 0));
        dialog.show();
    }

    public void continueAfterDialog() {
        // Reopens the playlists dialog, so the list shows the latest changes.
        showPlaylistsDialog();
    }

    public void showSupportDialog(String title, String message) {
        UpdateDialog dialog = new UpdateDialog(this, title, title);
        LinearLayout list = dialog.listLayout;
        list.addView(makeText(14, 0xFFB2BED1, message));
        // The support dialog adds the shared links panel under its message.
        list.addView(StreamUtils.buildLinksPanel(this, true));
        dialog.addActionButton("Close", new UiTask(15, dialog));
        dialog.show();
    }

    // The welcome prompt, at most once per launch, until "Don't show again" is chosen.
    public void showCommunityPrompt() {
        // communityShown limits the prompt to one showing per activity instance. The preference
        // turns it off for good.
        if (communityShown || isFinishing() || !getPreferences(0).getBoolean("communityPrompt", true)) return;
        communityShown = true;
        UpdateDialog dialog = new UpdateDialog(this, "Welcome to DALVORIO", "Welcome prompt");
        dialog.listLayout.addView(makeText(14, 0xFFB2BED1, "Join our community for match schedules, updates and support."));
        dialog.addDualButtons("Don't show again", new DialogActionTask(this, dialog, 1), "Support links", new DialogActionTask(this, dialog, 2));
        dialog.show();
    }

    // Non-web or empty addresses are ignored; a cached bitmap is set at once.
    public void loadImageInto(ImageView view, String url, Runnable onLoaded) {
        // Anything other than an http or https address is ignored, with no callback.
        if (!url.startsWith("https://") && !url.startsWith("http://")) return;
        // The shared cache is keyed by URL, so the same logo on two screens downloads once.
        Bitmap cached = eventBitmapCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            // The callback runs at once for a cached bitmap, just as it would after a download.
            if (onLoaded != null) onLoaded.run();
            return;
        }
        // Downloads on the pool; the cache, the view and the callback go with the task.
        workerPool.execute(new ImageLoadTask(this, url, eventBitmapCache, view, onLoaded));
    }

    public void setWebActive(boolean active) {
        // Does nothing when there is no WebView or its state would not change, so repeated calls
        // are harmless.
        if (webView == null || active == webResumed) return;
        // Records the new state before calling onResume or onPause.
        webResumed = active;
        if (active) webView.onResume();
        else webView.onPause();
    }
}
