package com.dalvorio.rebuilt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import stubs.StubServer;

/** Starts the stand-in server on a data folder, writes its files, and waits on the main looper. */
final class Stubs {
  private Stubs() {}

  static StubServer start(Path data) throws Exception {
    return new StubServer(data, 443, 80, Paths.get(System.getProperty("stubs.keystore")), "changeit".toCharArray());
  }

  /** Writes a file served at https://<hostAndPath>. */
  static void write(Path data, String hostAndPath, String content) throws Exception {
    Path file = data.resolve(hostAndPath);
    Files.createDirectories(file.getParent());
    Files.write(file, content.getBytes(StandardCharsets.UTF_8));
  }

  /** Runs the main looper, letting background fetches finish, until done holds. */
  static void runUntil(BooleanSupplier done, long realTimeoutMs) {
    long deadline = System.currentTimeMillis() + realTimeoutMs;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
