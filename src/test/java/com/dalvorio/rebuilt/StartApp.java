/*
 * A single Robolectric test works as a launcher. It copies the sample data through render to fill
 * in the date placeholders, then serves the copy with Stubs.start. It then builds MainActivity, or
 * PlayerActivity when the start.source property names a file. It advances the main looper against
 * wall-clock time, prints the visible texts of the window and any dialog still showing, and draws
 * the decor view to a PNG. The Config qualifiers fix the screen size, and native graphics mode
 * lets draw produce real pixels.
 */
package com.dalvorio.rebuilt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stubs.StubServer;

/**
 * The app's start here: serves stubs/data through the stand-in server (its {TODAY} and {TOMORROW}
 * dates filled in), starts MainActivity, or PlayerActivity with -Dstart.source=FILE, lets it load,
 * prints the texts on screen and saves a screenshot to target/start-screen.png. Run it with the
 * README's start command; the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    Path data = render(Paths.get(System.getProperty("stubs.data")), Paths.get("target/start-data"));
    String sourceFile = System.getProperty("start.source", "");
    // Sends Android log output to standard out alongside the printed texts.
    org.robolectric.shadows.ShadowLog.stream = System.out;
    try (StubServer server = Stubs.start(data)) {
      Activity activity;
      if (sourceFile.isEmpty()) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 30 seconds for the events to load and startupLoaded to clear, then gives 3
        // more real seconds to work still pending.
        Stubs.runUntil(() -> main.events.length() > 0 && !main.startupLoaded, 30_000);
        idle(3000);
        activity = main;
      } else {
        // The whole file, read as UTF-8, becomes the source extra, so it must hold one source
        // object like those in the player tests.
        String source = new String(Files.readAllBytes(Paths.get(sourceFile)), StandardCharsets.UTF_8);
        Intent intent = new Intent().putExtra("source", source);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        idle(1500);
        // The state is printed as media3's integer constant, or "no player" if none was created.
        System.out.println("[player] state=" + (player.player == null ? "no player" : player.player.getPlaybackState())
            + " web=" + (player.webView != null) + " retry=" + player.retryShown);
        activity = player;
      }
      System.out.println("== " + activity.getClass().getSimpleName() + " ==");
      print(activity.getWindow().getDecorView());
      // Only the most recent dialog is printed, and only while it is showing.
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
        System.out.println("== dialog ==");
        print(dialog.getWindow().getDecorView());
      }
      View root = activity.getWindow().getDecorView();
      // The qualifiers give 411dp by 860dp at xhdpi, twice the baseline density, so a full-screen
      // decor view is about 822 by 1720 pixels.
      Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(screen));
      try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
        // PNG is lossless, so the quality value of 100 has no effect.
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Screenshot: target/start-screen.png");
    }
  }

  /** Copies the sample data, with {TODAY}, {TOMORROW} and their _ISO forms set to UTC dates. */
  static Path render(Path from, Path to) throws Exception {
    // One timestamp serves every replacement, so tomorrow is exactly 86,400,000 ms, one day, after
    // today.
    long now = System.currentTimeMillis();
    String[][] dates = {
        {"{TODAY_ISO}", format("yyyy-MM-dd", now)}, {"{TOMORROW_ISO}", format("yyyy-MM-dd", now + 86_400_000L)},
        {"{TODAY}", format("dd/MM/yyyy", now)}, {"{TOMORROW}", format("dd/MM/yyyy", now + 86_400_000L)}};
    try (Stream<Path> files = Files.walk(from)) {
      // Casting the iterator method reference to Iterable allows a for-each loop, whose body may
      // throw the checked IOExceptions of the Files calls.
      for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
        Path target = to.resolve(from.relativize(file));
        Files.createDirectories(target.getParent());
        byte[] bytes = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        // Binary files are copied byte for byte, because decoding them as UTF-8 and encoding again
        // would replace invalid byte sequences.
        if (name.endsWith(".png") || name.endsWith(".ts")) {
          Files.write(target, bytes);
          continue;
        }
        String text = new String(bytes, StandardCharsets.UTF_8);
        for (String[] date : dates) text = text.replace(date[0], date[1]);
        Files.write(target, text.getBytes(StandardCharsets.UTF_8));
      }
    }
    return to;
  }

  private static String format(String pattern, long time) {
    SimpleDateFormat format = new SimpleDateFormat(pattern);
    // UTC keeps the dates independent of the machine's zone, where the same instant can fall on a
    // different calendar day.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(new Date(time));
  }

  private static void idle(long realMs) throws InterruptedException {
    // Each pass moves the looper clock 50 ms and sleeps at least 10 ms, so looper time runs at
    // most five times faster. For example, idle(3000) makes at most 300 passes, or up to 15
    // seconds of looper time.
    for (long end = System.currentTimeMillis() + realMs; System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(10);
    }
  }

  private static void print(View view) {
    // A hidden view is skipped with all of its children.
    if (view.getVisibility() != View.VISIBLE) return;
    // An empty TextView is not a ViewGroup, so it falls through to the content description check.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
    } else if (view.getContentDescription() != null && !(view instanceof ViewGroup)) {
      System.out.println("  [" + view.getContentDescription() + "]");
    }
    // Children are visited depth first in their child order, so the printout follows the view
    // tree.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
  }
}
