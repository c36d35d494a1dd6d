/*
 * Drives MainActivity and SponsorActivity against the files AppTest serves, and rewrites those
 * files between checks. Looper time is moved forward with idle so that a later fetch picks up the
 * new content. The update and appearance tests wait 31 seconds after each rewrite for that fetch.
 * The web card test scrolls the event list and checks when the shared WebView is resumed, paused
 * and detached. The sponsor tests follow a match card through the source dialog into
 * SponsorActivity, then hand its result back to MainActivity, which starts the player.
 */
package com.dalvorio.rebuilt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import app.ui2.MatchCardView;
import app.ui2.UpdateDialog;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The update prompt, appearance, the web card in the event list and the sponsor screen. */
@RunWith(RobolectricTestRunner.class)
public class ServicesScreenTest extends AppTest {
  /**
   * An hour in milliseconds, passed to event as each event's time argument.
   */
  static final long HOUR = 3_600_000;

  @Test
  public void aNewerMinimumBuildShowsTheUpdatePromptAndADisabledOneDoesNot() throws Exception {
    // While disabled there is no prompt, even though minimum build 5 is above the installed build
    // 1.
    write("update-server.example/api/public/app-update", "{\"enabled\":false,\"downloadUrl\":\"https://downloads.test/app.apk\",\"minimumVersionCode\":5}");
    MainActivity main = launchMain();
    idle(1_000);
    assertNull(main.updateChecker.updateDialog);
    // The only difference from the last case is an http download link, and it still shows no
    // prompt.
    write("update-server.example/api/public/app-update", "{\"enabled\":true,\"downloadUrl\":\"http://downloads.test/app.apk\",\"minimumVersionCode\":5}");
    // The 31 seconds let the next check run; runUntil then waits for checkInProgress to clear so
    // the assert reads a finished check.
    idle(31_000);
    runUntil(() -> !main.updateChecker.checkInProgress);
    assertNull(main.updateChecker.updateDialog);
    write("update-server.example/api/public/app-update", "{\"enabled\":true,\"downloadUrl\":\"https://downloads.test/app.apk\",\"minimumVersionCode\":5}");
    idle(31_000);
    runUntil(() -> main.updateChecker.updateDialog != null && main.updateChecker.updateDialog.isShowing());
    UpdateDialog prompt = main.updateChecker.updateDialog;
    View root = prompt.getWindow().getDecorView();
    assertNotNull(find(root, "Minimum build  5"));
    assertNotNull(find(root, "Installed version  1.0 (build 1)"));
    click(root, "Update now");
    // "Update now" starts an activity whose data is the download link.
    assertEquals("https://downloads.test/app.apk", shadowOf(main).getNextStartedActivity().getDataString());
  }

  @Test
  public void appearanceTurnsSnowOnOverTheDownloadedBackgroundAndKeepsItOnFailure() throws Exception {
    write("admin.service.example/api/public/appearance", "{\"snowfall\":true,\"backgroundUrl\":\"https://content.viewora.example/bg.png\"}");
    // Copies a sample PNG from stubs.data to the path the background URL points to, so the
    // download gets a real image.
    Files.copy(Paths.get(System.getProperty("stubs.data"), CONTENT + "img/background.png"), data.resolve(CONTENT + "bg.png"));
    MainActivity main = launchMain();
    runUntil(() -> main.snowfall.bitmap != null);
    assertTrue(main.snowfall.enabled);
    assertEquals("https://content.viewora.example/bg.png", prefs("appearance").getString("backgroundUrl", ""));
    assertTrue(prefs("appearance").getBoolean("snowfall", false));
    // With the file deleted the next fetch finds nothing, and the earlier snowfall and bitmap must
    // stay in place.
    Files.delete(data.resolve("admin.service.example/api/public/appearance"));
    idle(31_000);
    // Waits for the scheduled flag to clear before checking, so the failed fetch has been handled.
    runUntil(() -> !main.appearance.scheduled);
    assertTrue(main.snowfall.enabled);
    assertNotNull(main.snowfall.bitmap);
    // Turning snowfall off and blanking the background clears the bitmap. The "x" default in the
    // later read proves an empty string was stored, not that the key was removed.
    write("admin.service.example/api/public/appearance", "{\"snowfall\":false,\"backgroundUrl\":\"\"}");
    idle(31_000);
    runUntil(() -> main.snowfall.bitmap == null);
    assertFalse(main.snowfall.enabled);
    assertEquals("", prefs("appearance").getString("backgroundUrl", "x"));
  }

  @Test
  @Config(qualifiers = "w411dp-h900dp")
  public void theWebCardHoldsTheSharedWebViewOnlyWhileFullyVisible() throws Exception {
    StringBuilder events = new StringBuilder("[");
    for (int i = 0; i < 9; i++) events.append(i == 0 ? "" : ",").append(event("Game " + i, "Home" + i, "Away" + i, "Cup", HOUR, "s/" + i + ".txt"));
    write(CONTENT + "events.txt", events.append("]").toString());
    MainActivity main = launchMain();
    runUntil(() -> main.cardTimings.size() == 9);
    // lastTouchUptime is zeroed before each wait in which the web card's state is expected to
    // change.
    main.lastTouchUptime = 0;
    idle(1_000);
    runUntil(() -> main.webView != null && main.webResumed);
    View card = (View) main.webView.getParent();
    assertEquals("https://buzzonclick.com/jump/next.php?r=PUBLISHER_ID", shadowOf(main.webView).getLastLoadedUrl());
    // webLoadTime is unchanged after 5 more seconds, so a fully visible card does not reload its
    // page.
    long nextLoad = main.webLoadTime;
    idle(5_000);
    assertEquals(nextLoad, main.webLoadTime);

    // Scrolling 10 pixels past the card's bottom takes it out of full view, and webResumed turns
    // false.
    main.scrollView.scrollTo(0, card.getBottom() + 10);
    main.lastTouchUptime = 0;
    idle(1_000);
    assertFalse(main.webResumed);
    // Leaving for the Menu tab detaches the shared WebView from its card.
    click(main.navBar, "Menu");
    assertNull(main.webView.getParent());
  }

  @Test
  public void theSponsorScreenCountsDownThenThePlayerStartsWithThanks() throws Exception {
    write(CONTENT + "events.txt", "[" + event("Cup Final", "Reds", "Blues", "Cup", HOUR, "s/f.txt") + "]");
    write(CONTENT + "s/f.txt", "[{\"name\":\"HD\",\"link\":\"https://media.test/hd.m3u8\"},{\"name\":\"SD\",\"link\":\"https://media.test/sd.m3u8\"}]");
    MainActivity main = launchMain();
    runUntil(() -> !main.cardTimings.isEmpty());
    ((MatchCardView) main.eventCards.get(0).container).performClick();
    runUntil(() -> dialogRoot() != null && find(dialogRoot(), "SD") != null);
    click(dialogRoot(), "HD");
    click(dialogRoot(), "Visit sponsor");
    // "Visit sponsor" starts SponsorActivity for a result and stores a last_opened time in the
    // support_prompt prefs.
    Intent sponsor = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(SponsorActivity.class.getName(), sponsor.getComponent().getClassName());
    assertTrue(prefs("support_prompt").getLong("last_opened", 0) > 0);

    // The same intent launches the sponsor screen. Half a second in, it reads 15 seconds; 15
    // seconds later it finishes with RESULT_OK.
    SponsorActivity screen = launch(SponsorActivity.class, sponsor);
    idle(500);
    assertEquals("Closing in 15s", screen.countdownView.getText().toString());
    idle(15_000);
    assertTrue(screen.finished);
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    // Handing RESULT_OK back to MainActivity starts the player for a result with sponsor_thanks
    // set and the chosen HD source as JSON.
    shadowOf(main).receiveResult(sponsor, Activity.RESULT_OK, null);
    Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
    assertTrue(player.getBooleanExtra("sponsor_thanks", false));
    assertTrue(player.getStringExtra("source").contains("\"HD\""));
  }

  @Test
  public void aSponsorPageThatFailsShowsARetryText() throws Exception {
    SponsorActivity screen = launch(SponsorActivity.class, null);
    // A minimal main-frame GET request with no gesture, enough for the client's HTTP error
    // handler.
    WebResourceRequest page = new WebResourceRequest() {
      @Override public Uri getUrl() { return Uri.parse("https://buzzonclick.com/jump/next.php?r=PUBLISHER_ID"); }
      @Override public boolean isForMainFrame() { return true; }
      @Override public boolean isRedirect() { return false; }
      @Override public boolean hasGesture() { return false; }
      @Override public String getMethod() { return "GET"; }
      @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
    };
    // Calls the client's handler directly with a 503 response, so no network is used.
    shadowOf(screen.webView).getWebViewClient().onReceivedHttpError(screen.webView, page,
        new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", Map.of(), new ByteArrayInputStream(new byte[0])));
    assertEquals(View.VISIBLE, screen.errorView.getVisibility());
    assertEquals("Sponsor could not load. Tap here to retry.", screen.errorView.getText().toString());
    // Tapping the error text hides it and loads the sponsor page again.
    screen.errorView.performClick();
    assertEquals(View.GONE, screen.errorView.getVisibility());
    assertEquals("https://buzzonclick.com/jump/next.php?r=PUBLISHER_ID", shadowOf(screen.webView).getLastLoadedUrl());
    assertFalse(SponsorActivity.handleUrl(screen, screen.webView, "https://buzzonclick.com/next"));
    assertTrue(SponsorActivity.handleUrl(screen, screen.webView, "intent://open#Intent;end"));
    click(screen.getWindow().getDecorView(), "Close sponsor");
    assertTrue(screen.isFinishing());
  }
}
