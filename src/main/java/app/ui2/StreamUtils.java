/*
 * Shared static helpers for the streaming UI: small view builders and animations, density
 * conversions, text parsing for team names, clocks and leagues, and the sports channel pipeline.
 * fetchSportsChannels calls fetchJson, filters the returned genres and channels, and emits entries
 * whose streams carry link, name and embed fields. filterValidLinks, isKickoffPlaceholder and
 * kickoffEntry share the same "link" field convention. A link may carry extra text after a "|", so
 * every link check looks only at the part before the first pipe. No state is kept apart from the
 * constant domain list.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import compat.Api26Compat;

public abstract class StreamUtils {
    /**
     * Matched by isAdHost on a dot boundary, so each entry also covers all of its subdomains.
     */
    public static final String[] AD_DOMAINS = {
            "doubleclick.net", "googlesyndication.com", "googleadservices.com",
            "adnxs.com", "adsrvr.org", "adform.net", "adsterra.com",
            "propellerads.com", "popads.net", "popcash.net", "exoclick.com",
            "buzzonclick.com",
    };

    /**
     * Snaps the view to the given scale at once and eases it back to 1 over 160 ms, so a scale of
     * 0.94 reads as a short shrink and release. Hidden or non-clickable views are left alone, and
     * on API 26+ nothing happens when the system has animations turned off.
     */
    public static void bounceView(View view, float scale) {
        if (view == null || !view.isClickable() || !view.isShown()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !ValueAnimator.areAnimatorsEnabled()) return;
        // Cancelling first lets a repeated call restart from the given scale instead of running
        // alongside an animation already in progress.
        view.animate().cancel();
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.animate().scaleX(1f).scaleY(1f)
                .setDuration(160)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    /**
     * Returns true when the host equals an entry or ends with "." plus an entry. Trace:
     * "Ads.DoubleClick.net." is lowercased, loses its trailing root dot, and matches;
     * "notdoubleclick.net" fails because the dot before the domain is required. Null gives false.
     */
    public static boolean isAdHost(String host) {
        if (host == null) return false;
        String normalized = host.toLowerCase(Locale.ROOT);
        // A fully qualified name may end in a root dot, and without removing it no suffix test
        // would match.
        if (normalized.endsWith(".")) normalized = normalized.substring(0, normalized.length() - 1);
        for (String adDomain : AD_DOMAINS) {
            if (normalized.equals(adDomain) || normalized.endsWith("." + adDomain)) return true;
        }
        return false;
    }

    /**
     * Builds a vertical panel of fixed outbound link rows, optionally headed by a bold title, for
     * the caller to add to its own layout. Each row is focusable, 44 dp high with a 6 dp top gap,
     * and hands its label and address pair to an ActionClickListener.
     */
    public static LinearLayout buildLinksPanel(Activity activity, boolean includeTitle) {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(0, dipToPx(activity, 14), 0, 0);

        if (includeTitle) {
            TextView title = new TextView(activity);
            title.setText("Updates and support");
            title.setTextSize(13);
            title.setTextColor(0xffb7c5d7);
            title.setTypeface(null, Typeface.BOLD);
            panel.addView(title);
        }

        String[][] links = {
                {"Telegram", "https://t.me/example_channel"},
                {"Discord", "https://discord.gg/example"},
                {"Website", "https://site.example/"}
        };
        for (String[] item : links) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dipToPx(activity, 12), 0, dipToPx(activity, 12), 0);
            row.setFocusable(true);
            row.setContentDescription("Open ExampleTV " + item[0]);
            // The ripple tint is stronger when the row has focus, so D-pad users can see which row
            // is selected. The empty state set is the fallback for every other state.
            ColorStateList ripple = new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_focused}, new int[0]},
                    new int[]{0x65ff65b3, 0x38ff65b3});
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xff1b1e2b);
            background.setCornerRadius(dipToPx(activity, 12));
            background.setStroke(dipToPx(activity, 1), 0xff303447);
            row.setBackground(new RippleDrawable(ripple, background, null));

            TextView name = new TextView(activity);
            name.setText(item[0]);
            name.setTextColor(0xffffffff);
            name.setTextSize(14);
            // Zero width with weight 1 lets the name take all the space left of the arrow, which
            // pushes the arrow to the right edge.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            TextView arrow = new TextView(activity);
            arrow.setText("↗");
            arrow.setTextColor(0xffff91c9);
            row.addView(arrow);

            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dipToPx(activity, 44));
            layout.topMargin = dipToPx(activity, 6);
            panel.addView(row, layout);
            row.setOnClickListener(new ActionClickListener2(4, activity, item));
        }
        return panel;
    }

    /**
     * Rounds half up by adding 0.5 before truncating. For example, 14 dp at density 2.625 is
     * 36.75, giving 37 px.
     */
    public static int dipToPx(Activity activity, int dip) {
        return (int) (dip * activity.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Does the same conversion with Math.round and accepts any Context rather than an Activity.
     * For example, 9 dp at density 1.5 is 13.5, giving 14 px.
     */
    public static int dipToPxRounded(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dip * density);
    }

    /**
     * Formats as HH:MM:SS or MM:SS. Trace: 3,725,000 ms is 3725 s, or 1 h 2 min 5 s, giving
     * "01:02:05". Without hours the same input gives "02:05", because hours are not folded into
     * minutes. Negative input clamps to "00:00".
     */
    public static String formatDuration(long milliseconds, boolean includeHours) {
        long seconds = Math.max(0, milliseconds / 1000);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long remainingSeconds = seconds % 60;
        return includeHours
                ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, remainingSeconds)
                : String.format(Locale.US, "%02d:%02d", minutes, remainingSeconds);
    }

    /**
     * Downloads the channel list and returns an array of {"channel": {...}} objects, each holding
     * a prefixed id, a name, a logo and a list of stream sources. A channel is kept only if it is
     * in a genre named "Sports", is not marked vip, and has a non-empty url, a name and at least
     * one usable stream. Throws JSONException if the response lacks "genres" or "channels", and
     * IOException from fetchJson.
     */
    public static JSONArray fetchSportsChannels() throws IOException, org.json.JSONException {
        JSONObject source = fetchJson("https://tim-streams.com/api/channels");
        // Holds the ids of genres whose trimmed name is "Sports" in any case. Channels are kept
        // only if their genre id is in this set.
        java.util.Set<String> sportsGenres = new java.util.LinkedHashSet<>();
        JSONArray genres = source.getJSONArray("genres");
        for (int index = 0; index < genres.length(); index++) {
            JSONObject genre = genres.optJSONObject(index);
            if (genre != null && "Sports".equalsIgnoreCase(genre.optString("name").trim())) {
                sportsGenres.add(genre.optString("id"));
            }
        }

        JSONArray channels = new JSONArray();
        // Channel url values already emitted. The first channel with a given url wins, and later
        // duplicates are dropped.
        java.util.Set<String> seenChannels = new java.util.LinkedHashSet<>();
        JSONArray rawChannels = source.getJSONArray("channels");
        for (int index = 0; index < rawChannels.length(); index++) {
            JSONObject channel = rawChannels.optJSONObject(index);
            if (channel == null || channel.optBoolean("vip")
                    || !sportsGenres.contains(channel.optString("genre"))) continue;

            String channelId = channel.optString("url").trim();
            String name = channel.optString("name").trim();
            JSONArray rawSources = channel.optJSONArray("streams");
            if (channelId.isEmpty() || name.isEmpty() || rawSources == null) continue;

            // An insertion-ordered set, so repeated stream URLs collapse while the source order is
            // kept.
            java.util.Set<String> links = new java.util.LinkedHashSet<>();
            for (int sourceIndex = 0; sourceIndex < rawSources.length(); sourceIndex++) {
                JSONObject rawSource = rawSources.optJSONObject(sourceIndex);
                if (rawSource == null || rawSource.optBoolean("vip")) continue;
                String link = rawSource.optString("url");
                String safeLink = "";
                try {
                    // Relative links resolve against the site root, so "/live/a" becomes an https
                    // URL on that host. Only https results with a host and no user info are kept.
                    // A malformed link makes the parse throw, which leaves safeLink empty.
                    java.net.URI uri = java.net.URI.create("https://tim-streams.com")
                            .resolve(link.trim());
                    if (!link.trim().isEmpty() && "https".equalsIgnoreCase(uri.getScheme())
                            && uri.getHost() != null && uri.getUserInfo() == null) {
                        safeLink = uri.toString();
                    }
                } catch (IllegalArgumentException ignored) {
                }
                if (!safeLink.isEmpty()) links.add(safeLink);
            }
            // The duplicate check runs only after links are known to exist. A channel with no
            // usable stream therefore does not claim its url, and a later entry with the same url
            // can still be used.
            if (links.isEmpty() || !seenChannels.add(channelId)) continue;

            JSONArray streamSources = new JSONArray();
            for (String link : links) {
                // A single source takes the channel name. Several sources are numbered by
                // position, for example "Name 1" and "Name 2".
                String sourceName = links.size() == 1 ? name : name + " " + (streamSources.length() + 1);
                streamSources.put(new JSONObject()
                        .put("link", link)
                        .put("name", sourceName)
                        .put("embed", 1));
            }
            // The id is the channel url behind a fixed "tim-streams:" prefix.
            JSONObject item = new JSONObject()
                    .put("timStreamsId", "tim-streams:".concat(channelId))
                    .put("name", name)
                    .put("logo", channel.optString("logo"))
                    .put("timStreamsSources", streamSources);
            channels.put(new JSONObject().put("channel", item));
        }
        return channels;
    }

    /**
     * Makes one request with the default method and parses the body as a single JSON object. Any
     * status other than 200 throws IOException, including a redirect, since redirects are not
     * followed. A body over 2,000,000 bytes also throws. The connection is disconnected in the
     * finally block on every path.
     */
    public static JSONObject fetchJson(String address) throws IOException, org.json.JSONException {
        java.net.HttpURLConnection connection =
                (java.net.HttpURLConnection) new java.net.URL(address).openConnection();
        try {
            connection.setConnectTimeout(6_000);
            connection.setReadTimeout(8_000);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept", "application/json");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Sports data unavailable");
            }
            try (InputStream in = connection.getInputStream()) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // The size is checked before writing, so the buffer never grows past the
                    // limit. For example, 1,999,000 bytes plus an 8192-byte read exceeds it and
                    // aborts.
                    if (out.size() + count > 2_000_000) {
                        throw new IOException("Sports data too large");
                    }
                    out.write(buffer, 0, count);
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Maps a raw source to the stream shape used elsewhere: "direct" becomes "link", the name is
     * copied, and dash, api, scheme and headers are copied unchanged only when present. A missing
     * direct or name gives an empty string.
     */
    public static JSONObject normalizeSource(JSONObject source) throws org.json.JSONException {
        JSONObject normalized = new JSONObject()
                .put("link", source.optString("direct"))
                .put("name", source.optString("name"));
        for (String key : new String[]{"dash", "api", "scheme", "headers"}) {
            if (source.has(key)) normalized.put(key, source.get(key));
        }
        return normalized;
    }

    /**
     * True only when the part of the link before the first "|" equals the kickoff address that
     * kickoffEntry produces. Null gives false.
     */
    public static boolean isKickoffPlaceholder(JSONObject stream) {
        if (stream == null) return false;
        String link = stream.optString("link", "").split("\\|", 2)[0].trim();
        return "https://site.example/kickoff.mp4".equals(link);
    }

    /**
     * True only when the configuration's UI mode type is television. applyFocusRing and WebLoader
     * use it to switch to D-pad behaviour.
     */
    public static boolean isTelevision(Context context) {
        int modeType = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_TYPE_MASK;
        return modeType == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Builds the placeholder stream shown before a match starts, which isKickoffPlaceholder
     * recognises by its link. The JSONException cannot occur for these non-null string values, so
     * it is rethrown unchecked.
     */
    public static JSONObject kickoffEntry() {
        try {
            return new JSONObject().put("name", "Match starts soon")
                    .put("link", "https://site.example/kickoff.mp4");
        } catch (org.json.JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /**
     * Returns a new array holding those same stream objects whose link part (before any "|") is a
     * non-empty http or https URI with a host. The kickoff placeholder and the no.link hosts are
     * skipped. Order is kept, and null input gives an empty array.
     */
    public static JSONArray filterValidLinks(JSONArray streams) {
        JSONArray valid = new JSONArray();
        if (streams == null) return valid;
        for (int index = 0; index < streams.length(); index++) {
            JSONObject stream = streams.optJSONObject(index);
            if (stream == null) continue;
            String link = stream.optString("link", "").split("\\|", 2)[0].trim();
            if (link.isEmpty() || isKickoffPlaceholder(stream)) continue;
            try {
                // URI.create throws IllegalArgumentException on a malformed link, which skips that
                // stream. A link with no scheme, such as "example.com/a", has no host and is
                // skipped as well.
                java.net.URI uri = java.net.URI.create(link);
                String host = uri.getHost();
                if (host == null || (!"https".equalsIgnoreCase(uri.getScheme())
                        && !"http".equalsIgnoreCase(uri.getScheme()))
                        || "no.link".equalsIgnoreCase(host) || "www.no.link".equalsIgnoreCase(host)) continue;
            } catch (IllegalArgumentException ignored) {
                continue;
            }
            valid.put(stream);
        }
        return valid;
    }

    /**
     * A non-null API flag always wins. Otherwise Long.MAX_VALUE marks an unknown time. An unknown
     * start is never live, and an unknown end, or an end not after the start, counts as live from
     * the start onward. For example, start 100, end 50, now 200 is live; start 100, end 300, now
     * 300 is not.
     */
    public static boolean isLive(long start, long end, long currentTime, Boolean apiIsLive) {
        if (apiIsLive != null) return apiIsLive;
        return start != Long.MAX_VALUE && start <= currentTime
                && (end == Long.MAX_VALUE || end <= start || currentTime < end);
    }

    /**
     * Builds a short toast with a custom rounded view: a 24 dp icon plus a message whose width is
     * capped. The caller must call show().
     */
    public static Toast buildToast(Context context, String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(dipToPxRounded(context, 12), dipToPxRounded(context, 8),
                dipToPxRounded(context, 16), dipToPxRounded(context, 8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xff182031);
        background.setCornerRadius(dipToPxRounded(context, 16));
        background.setStroke(dipToPxRounded(context, 1), 0xff34384e);
        layout.setBackground(background);

        ImageView icon = new ImageView(context);
        icon.setImageResource(2131361792);
        layout.addView(icon, new LinearLayout.LayoutParams(
                dipToPxRounded(context, 24), dipToPxRounded(context, 24)));
        TextView message = new TextView(context);
        message.setText(text);
        message.setTextColor(0xffffffff);
        message.setTextSize(14);
        float density = context.getResources().getDisplayMetrics().density;
        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The cap is 250 dp, or the screen width minus 96 dp if that is smaller, but never under
        // 120 dp. For example, at density 2 and 720 px width, min(500, 528) gives 500. At 300 px
        // width, the 108 px result is raised to 240.
        int maxWidth = Math.max(
                Math.round(120 * density),
                Math.min(Math.round(250 * density), displayWidth - Math.round(96 * density)));
        message.setMaxWidth(maxWidth);
        LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayout.setMarginStart(dipToPxRounded(context, 9));
        layout.addView(message, textLayout);

        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

    /**
     * Folds a team name into a comparison key. It strips accents, lowercases, unifies under-19 and
     * women's variants, turns punctuation into single spaces, and expands a few short country
     * codes. Trace: "Under-19 Women's" gives "u19 women", "Atlético" gives "atletico", and "NZ"
     * gives "new zealand". Null gives an empty string.
     */
    public static String normalizeTeamName(String value) {
        String raw = value == null ? "" : value;
        // NFKD splits an accented letter into its base letter plus a combining mark, and removing
        // \p{M} then drops the marks.
        raw = java.text.Normalizer.normalize(raw, java.text.Normalizer.Form.NFKD)
                .replaceAll("\\p{M}", "");
        raw = raw.toLowerCase(Locale.ROOT)
                .replaceAll("\\bunder[ -]?19s?\\b|\\bu[ -]?19s?\\b", " u19 ")
                .replaceAll("\\bwomens\\b|\\bwomen's\\b|\\bladies\\b", " women ")
                .replaceAll("[^a-z0-9]+", " ").trim();
        String normalized = raw.replaceAll("\\s+", " ");
        // Only whole names are matched, so "eng" expands but "eng u19" is left as it is.
        switch (normalized) {
            case "aus": return "australia";
            case "eng": return "england";
            case "nz": return "new zealand";
            case "sa": return "south africa";
            case "sl": return "sri lanka";
            case "wi": return "west indies";
            case "afg": return "afghanistan";
            case "ban": return "bangladesh";
            default: return normalized;
        }
    }

    /**
     * Returns the text before the first " - ", or an empty string when there is none or the value
     * is null. For example, "Q3 - 05:12" gives "Q3".
     */
    public static String textBeforeDash(String value) {
        int separator = value == null ? -1 : value.indexOf(" - ");
        return separator < 0 ? "" : value.substring(0, separator);
    }

    /**
     * Produces a canonical string from link, api, scheme, dash, embed and headers. Headers are
     * sorted by key and flattened to [key, value, ...], so streams whose headers differ only in
     * insertion order give the same string. Missing fields take the optX defaults of empty, 0 or
     * false. The stream must be non-null.
     */
    public static String serializeStream(JSONObject stream) {
        JSONObject headers = stream.optJSONObject("headers");
        java.util.TreeMap<String, String> sorted = new java.util.TreeMap<>();
        if (headers != null) {
            java.util.Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                sorted.put(key, headers.optString(key));
            }
        }
        JSONArray headerArray = new JSONArray();
        for (java.util.Map.Entry<String, String> entry : sorted.entrySet()) {
            headerArray.put(entry.getKey()).put(entry.getValue());
        }
        return new JSONArray()
                .put(stream.optString("link"))
                .put(stream.optString("api"))
                .put(stream.optInt("scheme"))
                .put(stream.optBoolean("dash"))
                .put(stream.optInt("embed"))
                .put(headerArray)
                .toString();
    }

    /**
     * Uses the explicit team fields when both are present and differ, ignoring case. Otherwise it
     * splits eventName once on a spaced "@", "vs", "vs.", "versus" or "at", in any case. For
     * example, "Lakers vs. Celtics" gives ["Lakers", "Celtics"]. Returns null when neither way
     * yields two non-empty names.
     */
    public static String[] extractTeams(JSONObject event) {
        String teamA = event.optString("teamAName").trim();
        String teamB = event.optString("teamBName").trim();
        if (!teamA.isEmpty() && !teamB.isEmpty() && !teamA.equalsIgnoreCase(teamB)) {
            return new String[]{teamA, teamB};
        }
        String[] parts = event.optString("eventName").trim()
                .split("(?i)\\s+(?:@|vs\\.?|versus|at)\\s+", 2);
        if (parts.length == 2 && !parts[0].trim().isEmpty() && !parts[1].trim().isEmpty()) {
            return parts;
        }
        return null;
    }

    /**
     * Gives the view a focus ring drawn as its foreground: a transparent rounded rectangle with a
     * stroke, shown only in the focused state. On TV the stroke is 1.5 dp white, elsewhere it is 2
     * dp pink, and it is never thinner than 1 px. An existing foreground is kept below the ring in
     * a layer. An insetDp above 0 fixes the ring layer's width and centres it.
     */
    public static void applyFocusRing(View view, int radiusDp, int insetDp) {
        view.setFocusable(true);
        float density = view.getResources().getDisplayMetrics().density;
        GradientDrawable ring = new GradientDrawable();
        boolean tvMode = isTelevision(view.getContext());
        if (tvMode) {
            // On TV the view must be reachable with the D-pad.
            view.setFocusableInTouchMode(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Api26Compat.configureFocus(view);
            }
        }
        ring.setColor(Color.TRANSPARENT);
        ring.setCornerRadius(radiusDp * density);
        ring.setStroke(Math.max(1, Math.round((tvMode ? 1.5f : 2f) * density)),
                tvMode ? 0xffffffff : 0xffff8bc7);
        StateListDrawable state = new StateListDrawable();
        state.addState(new int[]{android.R.attr.state_focused}, ring);
        // The empty state set catches every state that is not focused, so nothing is drawn then.
        state.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        Drawable existing = view.getForeground();
        // In the simple case there is nothing to keep and no sizing to do, so the state drawable
        // is set directly.
        if (existing == null && insetDp == 0) {
            view.setForeground(state);
            return;
        }
        LayerDrawable layers = new LayerDrawable(existing == null
                ? new Drawable[]{state} : new Drawable[]{existing, state});
        if (insetDp > 0) {
            // The ring is always the top layer, whether or not an existing foreground was kept.
            int last = layers.getNumberOfLayers() - 1;
            layers.setLayerWidth(last, Math.round(insetDp * density));
            layers.setLayerGravity(last, Gravity.CENTER);
        }
        view.setForeground(layers);
    }

    /**
     * Compares the normalised names. Two names that both normalise to empty never count as the
     * same team.
     */
    public static boolean sameTeam(String first, String second) {
        String normalizedFirst = normalizeTeamName(first);
        String normalizedSecond = normalizeTeamName(second);
        return !normalizedFirst.isEmpty() && normalizedFirst.equals(normalizedSecond);
    }

    /**
     * Reads the clock after the first " - " as minutes:seconds and returns the total in seconds,
     * or -1 when it is absent or malformed. Trace: "2nd Half - 45:30" gives 45*60+30 = 2730. "Q1 -
     * 12:75" gives -1 because seconds must be under 60.
     */
    public static int parseClockSeconds(String status) {
        if (status == null) return -1;
        int separator = status.indexOf(" - ");
        if (separator < 0) return -1;
        String clock = status.substring(separator + 3).trim();
        // The pattern guarantees that both parts are digits, so parseInt cannot fail here.
        if (!clock.matches("\\d{1,2}:\\d{2}")) return -1;
        String[] parts = clock.split(":");
        int seconds = Integer.parseInt(parts[1]);
        return seconds < 60 ? Integer.parseInt(parts[0]) * 60 + seconds : -1;
    }

    /**
     * Maps a few full league names, matched trimmed and case-insensitively, to short codes. Any
     * other value is returned exactly as given, untrimmed. The league must not be null.
     */
    public static String leagueAbbreviation(String league) {
        String normalized = league.trim().toLowerCase(Locale.ROOT);
        switch (normalized) {
            case "national basketball association": return "NBA";
            case "national hockey league": return "NHL";
            case "major league baseball": return "MLB";
            case "national collegiate athletic association": return "NCAA";
            case "national football league": return "NFL";
            case "uefa champions league": return "UCL";
            case "uefa europa league": return "UEL";
            // Both the ASCII apostrophe and the typographic one map to WNBA.
            case "women's national basketball association":
            case "women’s national basketball association": return "WNBA";
            default: return league;
        }
    }
}
