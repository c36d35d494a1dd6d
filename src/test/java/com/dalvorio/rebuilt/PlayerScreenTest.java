/*
 * Drives PlayerActivity under Robolectric with JSON source objects and uses the loopback media
 * server from PlayerTest to see which requests and headers arrive. Each test builds its sources,
 * launches the activity through play, then pumps the main looper with runUntil or idle and reads
 * the activity's fields: source, generation, failedKeys and retryShown. The generation counter
 * marks each new playback attempt, so tests record it before an action and compare it afterwards.
 * The tests cover header passing, failover and retry, switching by chip, the embed timeout and DRM
 * setup.
 */
package com.dalvorio.rebuilt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import app.ui2.PlayerChromeClient;
import app.ui2.PlayerWebViewClient;
import app.ui2.StreamUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player screen: playing, failing over, switching sources, web embeds and DRM setup. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest extends PlayerTest {

  /**
   * The first source goes in the "source" extra and the JSON array in "sources"; with null only
   * one source is passed, so there is nothing to fail over to.
   */
  PlayerActivity play(String source, String sources) {
    Intent intent = new Intent().putExtra("source", source);
    if (sources != null) intent.putExtra("sources", sources);
    return launch(PlayerActivity.class, intent);
  }

  @Test
  public void anHlsSourcePlaysWithItsHeaders() throws Exception {
    // Extra headers follow the pipe as name=value pairs joined by &. The JSON headers below also
    // set referer, and the asserts show the JSON referer wins while X-Token from the link still
    // reaches the second playlist request.
    String link = media.url("/live/index.m3u8") + "|Referer=https://link.test/&X-Token=7";
    PlayerActivity player = play("{\"name\":\"HD\",\"link\":\"" + link + "\",\"headers\":{\"referer\":\"https://json.test/\",\"Origin\":\"https://site.test\"}}", null);
    runUntil(() -> player.player != null && player.player.getPlaybackState() == Player.STATE_READY);
    assertEquals(View.GONE, player.loadingSpinner.getVisibility());
    assertEquals("https://json.test/", media.header("/live/index.m3u8", "referer"));
    assertEquals("https://site.test", media.header("/live/index.m3u8", "Origin"));
    assertEquals("7", media.header("/live/media.m3u8", "X-Token"));
    assertTrue(media.header("/live/index.m3u8", "User-Agent").contains("Chrome/122"));
  }

  /**
   * The null check comes first because the player field stays null until the activity creates a
   * player.
   */
  static boolean ready(PlayerActivity player) {
    return player.player != null && player.player.getPlaybackState() == Player.STATE_READY;
  }

  @Test
  public void aFailingSourceFallsToTheNextAndWithNoneLeftToRetry() throws Exception {
    // No file exists at the bad path, so that source's load fails.
    String bad = source("Bad", "/live/missing.m3u8"), good = source("Good", "/live/index.m3u8");
    PlayerActivity player = play(bad, "[" + bad + "," + good + "]");
    // Waiting until "Good" is both current and ready shows the activity moved on by itself; the
    // failed source is then kept in failedKeys under its StreamUtils.serializeStream key.
    runUntil(() -> player.source.optString("name").equals("Good") && ready(player));
    assertTrue(player.failedKeys.contains(StreamUtils.serializeStream(new JSONObject(bad))));
    int attempt = player.generation;
    // A failure reported for an older generation is stale: with generation 3, a report for 2
    // leaves the generation and the source unchanged after half a second.
    player.reportFailure(attempt - 1);
    idle(500);
    assertEquals(attempt, player.generation);
    assertEquals("Good", player.source.optString("name"));

    String worse = source("Worse", "/live/gone.m3u8");
    // Both sources fail here, so no source is left and the retry control must appear.
    PlayerActivity failing = play(bad, "[" + bad + "," + worse + "]");
    View retry = failing.playerView.findViewById(2131165312);
    runUntil(() -> failing.retryShown && retry.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, failing.playerView.findViewById(2131165263).getVisibility());
    int before = failing.generation;
    // Clicking retry hides it, starts a higher generation and empties failedKeys, so every source
    // can be tried again.
    retry.performClick();
    assertFalse(failing.retryShown);
    assertEquals(View.GONE, retry.getVisibility());
    assertTrue(failing.generation > before);
    assertTrue(failing.failedKeys.isEmpty());
  }

  @Test
  public void theChipsListTheSourcesAndSwitchPlayback() throws Exception {
    // The two links differ only by a query string, so they count as separate sources, and the test
    // expects both to reach ready.
    String one = source("One", "/live/index.m3u8"), two = source("Two", "/live/index.m3u8?b");
    PlayerActivity player = play(one, "[" + one + "," + two + "]");
    runUntil(() -> ready(player));
    // There is one chip per entry in the sources array, in order, labelled with the source name,
    // and the current source's chip is selected.
    assertEquals(2, player.sourceChips.getChildCount());
    TextView first = (TextView) player.sourceChips.getChildAt(0), second = (TextView) player.sourceChips.getChildAt(1);
    assertEquals("One", first.getText().toString());
    assertTrue(first.isSelected());
    int attempt = player.generation;
    second.performClick();
    runUntil(() -> ready(player));
    assertEquals("Two", player.source.optString("name"));
    assertTrue(player.generation > attempt);
    assertTrue(player.sourceChips.getChildAt(1).isSelected());
    assertFalse(player.sourceChips.getChildAt(0).isSelected());
  }

  @Test
  public void anEmbedLoadsInTheWebViewAndAStalledPageFailsAfter20Seconds() throws Exception {
    // "embed":1 sends this source to a WebView instead of the media player.
    String web = "{\"name\":\"Web\",\"link\":\"https://embed.test/watch/7\",\"embed\":1}", hls = source("HLS", "/live/index.m3u8");
    PlayerActivity player = play(web, "[" + web + "," + hls + "]");
    runUntil(() -> player.webView != null);
    assertTrue(org.robolectric.Shadows.shadowOf(player.webView).getWebViewClient() instanceof PlayerWebViewClient);
    assertTrue(org.robolectric.Shadows.shadowOf(player.webView).getWebChromeClient() instanceof PlayerChromeClient);
    assertEquals("https://embed.test/watch/7", org.robolectric.Shadows.shadowOf(player.webView).getLastLoadedUrl());
    // The player view stays hidden while the embed is shown.
    assertEquals(View.GONE, player.playerView.getVisibility());
    // After 15 seconds of looper time the embed is still current. After 8 more, 23 in all, it is
    // past the 20-second limit, so the WebView is dropped and playback fails over to HLS.
    idle(15_000);
    assertEquals("Web", player.source.optString("name"));
    idle(8_000);
    runUntil(() -> player.webView == null && ready(player));
    assertEquals("HLS", player.source.optString("name"));
  }

  @Test
  public void dashSourcesGetTheirLicenseOrClearKeySetup() throws Exception {
    // The "api" value is a license URL with headers after a pipe. The asserts show it becomes a
    // Widevine configuration for a DASH item, with the Authorization header split off and
    // multiSession on.
    PlayerActivity licensed = play("{\"name\":\"DRM\",\"link\":\"" + media.url("/d/manifest.mpd")
        + "\",\"dash\":true,\"api\":\"https://lic.test/wv|Authorization=Bearer x\",\"scheme\":1}", null);
    runUntil(() -> licensed.player != null && licensed.player.getCurrentMediaItem() != null);
    MediaItem.LocalConfiguration item = licensed.player.getCurrentMediaItem().localConfiguration;
    assertEquals("application/dash+xml", item.mimeType);
    assertEquals(C.WIDEVINE_UUID, item.drmConfiguration.scheme);
    assertEquals("https://lic.test/wv", item.drmConfiguration.licenseUri.toString());
    assertEquals("Bearer x", item.drmConfiguration.licenseRequestHeaders.get("Authorization"));
    assertTrue(item.drmConfiguration.multiSession);

    // This link has neither a dash flag nor a .mpd name, yet it is typed as DASH. The api value of
    // two hex strings joined by a colon leaves drmConfiguration null.
    PlayerActivity clearKey = play("{\"name\":\"CK\",\"link\":\"" + media.url("/ck/stream")
        + "\",\"api\":\"00112233445566778899aabbccddeeff:FFEEDDCCBBAA99887766554433221100\"}", null);
    runUntil(() -> clearKey.player != null && clearKey.player.getCurrentMediaItem() != null);
    MediaItem.LocalConfiguration local = clearKey.player.getCurrentMediaItem().localConfiguration;
    assertEquals("application/dash+xml", local.mimeType);
    assertNull(local.drmConfiguration);
    // The leading pair FF comes out as -1 because Java bytes are signed: 0xFF is 255, which wraps
    // to -1.
    assertEquals(-1, PlayerActivity.hexToBytes("FFEEDDCCBBAA99887766554433221100")[0]);
    // An eight-digit hex string, where the keys above have thirty-two, is rejected with
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> PlayerActivity.hexToBytes("00112233"));
  }
}
