/*
 * Reads an M3U-style playlist line by line and builds a JSON array where each element wraps one
 * channel object under "channel". An #EXTINF line opens an entry and resets its title, logo,
 * group, KODIPROP metadata and VLC headers. The #KODIPROP and #EXTVLCOPT lines that follow fill
 * that state, and the first usable URL line closes the entry, so state moves strictly in file
 * order. Logo, stream and license URLs all pass through resolveUrl, which resolves them against
 * the playlist URL and keeps only http or https results. Parsing stops after 5000 channels or at
 * the end of input.
 */
package app.ui2;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlaylistParser {
    public static final Pattern tvgLogoPattern = Pattern.compile("tvg-logo=\"([^\"]*)\"");
    public static final Pattern groupTitlePattern = Pattern.compile("group-title=\"([^\"]*)\"");

    public static JSONArray parse(final BufferedReader reader, final URL base) throws IOException, JSONException {
        final JSONArray result = new JSONArray();
        final String defaultName = "Channel", defaultGroup = "";
        final HashMap<String, String> metadata = new HashMap<>();
        // name doubles as the "inside an entry" flag: #KODIPROP, #EXTVLCOPT and URL lines are only
        // honoured while it is non-null, and it is set back to null after the first URL line, so a
        // second URL line without a new #EXTINF is ignored.
        String inf, name = null, url, logo = "", group = ""; // name stays null outside of an entry
        JSONObject headers = new JSONObject();
        while (result.length() < 5000 && (inf = reader.readLine()) != null) { // Do not parse too many entries (5000 entries)
            inf = inf.trim();
            if (inf.startsWith("#EXTINF:")) { // Start of single entry
                // Quotes toggle a flag so commas inside attribute values are skipped; for
                // #EXTINF:-1 group-title="News, Local",Alpha the comma after the closing quote is
                // chosen, giving the title Alpha and leaving the attribute part for the regexes.
                int commaIndex = -1;
                // Find the top-level comma for the title which is not in quotes
                for (int quote = 0, i = 0; i < inf.length(); i++) {
                    final char character = inf.charAt(i);
                    if (character == '"') {
                        quote = 1 - quote; // Invert the quote state
                    } else if (character == ',' && quote == 0) { // If the comma is top-level one - use it and stop
                        commaIndex = i;
                        break;
                    }
                }
                // Parse the title and metadata
                name = defaultName;
                // Without a top-level comma the name stays "Channel" and the regexes search the
                // whole line; a blank title also falls back to "Channel".
                if (commaIndex >= 0) { // Title separator found
                    String title = inf.substring(commaIndex + 1).trim(); // Fetch the title string
                    if (!title.isEmpty()) name = title;
                    inf = inf.substring(0, commaIndex);
                }
                final Matcher matcher = tvgLogoPattern.matcher(inf);
                // A missing or non-http logo is stored as an empty string rather than left out.
                logo = resolveUrl(base, matcher.find() ? matcher.group(1).trim() : "");
                final Matcher matcher2 = groupTitlePattern.matcher(inf);
                group = matcher2.find() ? matcher2.group(1).trim() : defaultGroup;
                metadata.clear();
                headers = new JSONObject();
            } else if (name != null && inf.startsWith("#KODIPROP:")) {
                final int separatorIndex = inf.indexOf('=');
                // "#KODIPROP:" is 10 characters, so the key lies between index 10 and the first
                // '='; keys are lowercased with Locale.ROOT for the lookups below, and a repeated
                // key keeps its last value.
                if (separatorIndex > 10)
                    metadata.put(inf.substring(10, separatorIndex).trim().toLowerCase(Locale.ROOT), inf.substring(separatorIndex + 1).trim());
            } else if (name != null && inf.startsWith("#EXTVLCOPT:")) { // VLC options for the HTTP headers
                final int separatorIndex = inf.indexOf('=');
                if (separatorIndex >= 0) {
                    // "#EXTVLCOPT:" is 11 characters and the prefix holds no '=', so this
                    // substring is in range; the option name is neither trimmed nor lowercased, so
                    // only exact spellings match, unknown options are dropped, and a repeated
                    // option overwrites the earlier header.
                    final String value = inf.substring(separatorIndex + 1).trim(), option = inf.substring(11, separatorIndex);
                    switch (option) {
                        case "http-user-agent":
                            headers.put("User-Agent", value);
                            break;
                        case "http-referrer":
                        case "http-referer":
                            headers.put("Referer", value);
                            break;
                        case "http-origin":
                            headers.put("Origin", value);
                            break;
                    }
                }
            } else if (name != null && !(inf.isEmpty() || inf.startsWith("#"))) { // URL line and only if inside the entry (also excluding the comments)
                // Everything after the first '|' is kept verbatim and reattached to the resolved
                // URL, so "live/a.m3u8|User-Agent=x" becomes the resolved address followed by
                // "|User-Agent=x"; an empty tail is dropped.
                final String[] tokens = inf.split("\\|", 2); // Only for the first "|"
                url = resolveUrl(base, tokens[0].trim());
                // A URL that resolves to empty drops the entry, but name is still reset below, so
                // the entry is used up either way.
                if (!url.isEmpty()) { // Only non-empty URL checking
                    if (tokens.length == 2 && !tokens[1].isEmpty()) url += "|" + tokens[1];
                    JSONObject entry = new JSONObject().put("name", name).put("logo", logo).put("group", group).put("visible", true).put("direct", url);
                    if (headers.length() > 0) {
                        entry.put("headers", headers);
                    }
                    // Finally determine the DRM type
                    final String manifestType = metadata.getOrDefault("inputstream.adaptive.manifest_type", "");
                    final String mimeType = metadata.getOrDefault("mimetype", "");
                    // MPEG-DASH when the manifest type or the MIME type says so
                    final boolean dash = "mpd".equalsIgnoreCase(manifestType) || "dash".equalsIgnoreCase(manifestType) || "application/dash+xml".equalsIgnoreCase(mimeType);
                    if (dash) entry.put("dash", true);
                    final String licenseType = metadata.getOrDefault("inputstream.adaptive.license_type", "");
                    final boolean widevine = "com.widevine.alpha".equalsIgnoreCase(licenseType);
                    if (widevine || "org.w3.clearkey".equalsIgnoreCase(licenseType) || "clearkey".equalsIgnoreCase(licenseType)) {
                        // The path comes from the part before any '|', so a suffix such as
                        // ".m3u8|opts" does not hide the extension.
                        final String path = new URL(entry.optString("direct").split("\\|", 2)[0]).getPath(); // Get only the direct link
                        // The license is taken only for DASH or non-HLS streams
                        if (dash || !("hls".equalsIgnoreCase(manifestType) || path.toLowerCase(Locale.ROOT).endsWith(".m3u8"))) {
                            // license_url wins over license_key; when both are absent no license
                            // fields are added and the channel stays a plain stream.
                            final String license = metadata.getOrDefault("inputstream.adaptive.license_url", metadata.getOrDefault("inputstream.adaptive.license_key", ""));
                            if (!license.isEmpty()) {
                                // A non-Widevine value made of two 32-digit hex halves joined by
                                // ':' is stored unchanged as the key pair, with scheme 0.
                                if (!widevine && license.matches("(?i)[0-9a-f]{32}:[0-9a-f]{32}"))
                                    entry.put("dash", true).put("api", license).put("scheme", 0);
                                else {
                                    // Splitting with limit -1 keeps trailing empty fields, so
                                    // "lic|opts|R{SSM}|" gives four fields and is accepted: field
                                    // 2 may be empty or exactly R{SSM}, field 3 must be empty, and
                                    // at most four fields may exist. The api then becomes the
                                    // resolved field 0 plus "|opts".
                                    final String[] feld = license.split("\\|", -1);
                                    // Only a plain license URL with optional "|" options is accepted
                                    if (!((feld.length > 2 && !feld[2].isEmpty() && !"R{SSM}".equals(feld[2])) || (feld.length > 3 && !feld[3].isEmpty()) || feld.length > 4)
                                            && !feld[0].isEmpty()) {
                                        String api = resolveUrl(base, feld[0]);
                                        if (!api.isEmpty()) {
                                            if (feld.length > 1 && !feld[1].isEmpty()) api += "|" + feld[1];
                                            // scheme is 1 for Widevine and 0 for ClearKey.
                                            entry.put("dash", true).put("api", api).put("scheme", widevine ? 1 : 0);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    result.put(new JSONObject().put("channel", entry));
                }
                name = null;
            }
        }
        return result;
    }

    // Resolves against the playlist URL; only http(s) URLs with a host are kept
    public static String resolveUrl(final URL base, final String value) {
        // An empty value returns "" at once, so absent attributes never produce a URL.
        if (value.isEmpty()) return "";
        try {
            // A relative value is resolved against base as java.net.URL does, and any
            // MalformedURLException, including a relative value with a null base, yields "".
            final URL url = new URL(base, value);
            final String scheme = url.getProtocol();
            if (url.getHost().isEmpty() || !("https".equals(scheme) || "http".equals(scheme)))
                return "";
            // The full resolved form is returned, so relative logo or stream paths are stored as
            // absolute addresses.
            return url.toExternalForm();
        } catch (final MalformedURLException e) {
            return "";
        }
    }
}
