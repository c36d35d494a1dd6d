/*
 * Tests PlaylistParser on M3U text read from memory. Each entry should become a channel object
 * whose relative logo, link and license paths resolve against the list's own address. Option lines
 * should turn into headers, dash and license fields. Entries that are not web streams, and links
 * with no entry line before them, should be dropped.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.URL;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PlaylistParserTest {

  /**
   * Relative paths resolve under the pl folder of this base, while a path starting with a slash
   * resolves against its host root.
   */
  private static JSONArray parse(String m3u) throws Exception {
    return PlaylistParser.parse(new BufferedReader(new StringReader(m3u)), new URL("https://lists.example/pl/list.m3u"));
  }

  @Test
  public void entriesBecomeChannelsWithResolvedUrlsAndHeaders() throws Exception {
    // There are four #EXTINF entries plus a trailing bare link. The rtmp entry and the unpaired
    // link are expected to vanish, leaving three channels.
    JSONArray channels = parse("#EXTM3U\n"
        + "#EXTINF:-1 tvg-logo=\"logos/one.png\" group-title=\"News, Local\",Channel One\n"
        + "#EXTVLCOPT:http-user-agent=TestUA/1.0\n"
        + "#EXTVLCOPT:http-referrer=https://site.test/\n"
        + "live/one.m3u8|X-Token=abc\n"
        + "#EXTINF:-1,Not a web stream\n"
        + "rtmp://media.test/live\n"
        + "#EXTINF:-1 group-title=\"Sport\",Dash One\n"
        + "#KODIPROP:inputstream.adaptive.manifest_type=mpd\n"
        + "#KODIPROP:inputstream.adaptive.license_type=com.widevine.alpha\n"
        + "#KODIPROP:inputstream.adaptive.license_url=/lic|Auth=x\n"
        + "https://cdn.test/d/manifest.mpd\n"
        + "#EXTINF:-1,Key pair\n"
        + "#KODIPROP:inputstream.adaptive.license_type=clearkey\n"
        + "#KODIPROP:inputstream.adaptive.license_key=00112233445566778899aabbccddeeff:ffeeddccbbaa99887766554433221100\n"
        + "https://cdn.test/k/stream.mp4\n"
        + "https://cdn.test/stray.m3u8\n");
    assertEquals(3, channels.length());
    JSONObject one = channels.getJSONObject(0).getJSONObject("channel");
    assertEquals("Channel One", one.getString("name"));
    assertEquals("https://lists.example/pl/logos/one.png", one.getString("logo"));
    assertEquals("News, Local", one.getString("group"));
    // The pipe suffix stays on the resolved link instead of becoming a header.
    assertEquals("https://lists.example/pl/live/one.m3u8|X-Token=abc", one.getString("direct"));
    // The two #EXTVLCOPT lines become the User-Agent and Referer headers.
    assertEquals("TestUA/1.0", one.getJSONObject("headers").getString("User-Agent"));
    assertEquals("https://site.test/", one.getJSONObject("headers").getString("Referer"));
    assertFalse(one.has("dash"));
    JSONObject dash = channels.getJSONObject(1).getJSONObject("channel");
    // A manifest_type of mpd marks the channel as dash. The widevine license type gives scheme 1,
    // and the slash-rooted license URL resolves to the host root with its pipe suffix kept.
    assertEquals(true, dash.getBoolean("dash"));
    assertEquals("https://lists.example/lic|Auth=x", dash.getString("api"));
    assertEquals(1, dash.getInt("scheme"));
    JSONObject key = channels.getJSONObject(2).getJSONObject("channel");
    // A clearkey pair is stored verbatim in api, with scheme 0.
    assertEquals("00112233445566778899aabbccddeeff:ffeeddccbbaa99887766554433221100", key.getString("api"));
    assertEquals(0, key.getInt("scheme"));
  }

  @Test
  public void hlsLinksKeepNoLicense() throws Exception {
    // Even with a clearkey type and a license URL, an .m3u8 channel ends up with no api field.
    JSONObject hls = parse("#EXTINF:-1,Hls\n"
        + "#KODIPROP:inputstream.adaptive.license_type=clearkey\n"
        + "#KODIPROP:inputstream.adaptive.license_url=https://lic.test/k\n"
        + "https://cdn.test/h/index.m3u8\n").getJSONObject(0).getJSONObject("channel");
    assertFalse(hls.has("api"));
  }
}
