/*
 * Provides what the screen tests share. It launches activities that are all torn down after the
 * test and waits on the main looper with fake and real time. It builds event JSON with UTC dates,
 * and finds and taps views by their visible text, hint or content description.
 */
package com.dalvorio.rebuilt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import stubs.StubServer;

/**
 * Runs the app's screens under Robolectric against the stand-in server: each test gets its own
 * data folder with empty answers for the startup fetches, which it overrides with what it needs.
 */
public abstract class AppTest {
  /**
   * Host folder of the content server; tests prepend it to the file names they write.
   */
  static final String CONTENT = "content.viewora.example/";
  Path data;
  StubServer server;
  /**
   * Every controller that launch builds, kept so that stopServer can shut each activity down.
   */
  final List<ActivityController<?>> controllers = new ArrayList<>();

  @Before
  public void startServer() throws Exception {
    data = Files.createTempDirectory("stub-data");
    // Every startup fetch finds an answer this way. A test replaces any of them by writing the
    // same path again before launching.
    for (String file : new String[] {"events.txt", "app.txt", "categories.txt"}) write(CONTENT + file, "[]");
    write("tim-streams.com/api/channels", "{\"genres\":[],\"channels\":[]}");
    write("admin.viewora.example/api/public/sports-visibility", "{\"hidden\":[]}");
    write("admin.service.example/api/public/appearance", "{\"snowfall\":false,\"backgroundUrl\":\"\"}");
    write("update-server.example/api/public/app-update", "{\"enabled\":false}");
    // Written before launch so the welcome prompt stays off. A test that needs the prompt sets it
    // back to true first.
    prefs("MainActivity").edit().putBoolean("communityPrompt", false).commit();
    server = Stubs.start(data);
  }

  @After
  public void stopServer() {
    // An activity a test already finished can throw while being paused or stopped. That is ignored
    // so the remaining activities are still torn down and the server still closes.
    for (ActivityController<?> controller : controllers) {
      try {
        controller.pause().stop().destroy();
      } catch (RuntimeException alreadyGone) {
      }
    }
    server.close();
  }

  void write(String hostAndPath, String content) throws Exception {
    Stubs.write(data, hostAndPath, content);
  }

  static android.content.SharedPreferences prefs(String name) {
    return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
  }

  <T extends Activity> T launch(Class<T> type, Intent intent) {
    // setup brings the activity to resumed and visible, and the focus change gives its window
    // focus as a real tap sequence would.
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
    controllers.add(controller);
    return controller.get();
  }

  MainActivity launchMain() {
    MainActivity main = launch(MainActivity.class, null);
    shadowOf(Looper.getMainLooper()).idle(); // the startup fetches begin
    // Returns only once startupLoaded, refreshEvents, refreshInProgress and sportsLoaded all read
    // false, polled through Stubs.runUntil with the 20_000 limit below.
    runUntil(() -> !main.startupLoaded && !main.refreshEvents && !main.refreshInProgress && !main.sportsLoaded);
    return main;
  }

  static void runUntil(BooleanSupplier done) {
    Stubs.runUntil(done, 20_000);
  }

  /** Lets fake time pass on the main looper, giving background work real time too. */
  static void idle(long fakeMs) {
    // Steps in 50 ms slices with a 2 ms real sleep between them so background threads can post
    // their results. Partial slices round up, so 2_100 gives 42 slices and 70 gives 2 slices, or
    // 100 ms.
    for (long t = 0; t < fakeMs; t += 50) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(2);
      } catch (InterruptedException e) {
        // An interrupt fails the test instead of being swallowed.
        throw new AssertionError(e);
      }
    }
  }

  /** UTC "dd/MM/yyyy" and "HH:mm:ss" of now plus offset. */
  static String date(long offsetMs) {
    return format("dd/MM/yyyy", offsetMs);
  }

  static String time(long offsetMs) {
    return format("HH:mm:ss", offsetMs);
  }

  static String format(String pattern, long offsetMs) {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    // Fixed to UTC so the strings do not depend on the machine's zone.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(System.currentTimeMillis() + offsetMs));
  }

  /** An event JSON starting at now + startMs and lasting two hours. */
  static String event(String name, String teamA, String teamB, String competition, long startMs, String links) {
    // The competition name also fills category, and the end is start plus 7_200_000 ms. Date and
    // time are formatted separately, so a start just before midnight UTC ends on the next day's
    // date.
    return "{\"eventName\":\"" + name + "\",\"competition\":\"" + competition + "\",\"category\":\"" + competition
        + "\",\"teamAName\":\"" + teamA + "\",\"teamBName\":\"" + teamB + "\",\"date\":\"" + date(startMs)
        + "\",\"time\":\"" + time(startMs) + "\",\"end_date\":\"" + date(startMs + 7_200_000) + "\",\"end_time\":\""
        + time(startMs + 7_200_000) + "\",\"links\":\"" + links + "\"}";
  }

  static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    collect(view, out);
    return out;
  }

  private static void collect(View view, List<String> out) {
    // A hidden or gone view is skipped together with all its children.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) out.add(((TextView) view).getText().toString());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
  }

  /** The first visible view whose text or content description is exactly text. */
  static View find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) return null;
    // Hints count as well, so an empty EditText is found by its hint. A null hint or description
    // compares as the empty string.
    if (view instanceof TextView && (text.contentEquals(((TextView) view).getText())
        || text.contentEquals(((TextView) view).getHint() == null ? "" : ((TextView) view).getHint()))) return view;
    if (text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  static void click(View root, String text) {
    View view = find(root, text);
    // The error lists every visible text to show what was on screen instead.
    if (view == null) throw new AssertionError("no view \"" + text + "\" in " + texts(root));
    // A tap lands on the nearest view that handles clicks.
    while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
    view.performClick();
    // Runs the work the click posted to the main looper, so the next step sees its effects.
    shadowOf(Looper.getMainLooper()).idle();
  }

  static View dialogRoot() {
    Dialog dialog = ShadowDialog.getLatestDialog();
    // Returns null when no dialog was shown or the latest one was dismissed, so tests can wait on
    // dialogRoot() != null.
    return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
  }
}
