/*
 * Serves preloaded HLS sample files over loopback HTTP and records every request it receives. The
 * constructor reads six fixed files from the stubs.data directory into files, keyed by their
 * /live/ path, then starts a JDK HttpServer on a free port. Tests build addresses with url and
 * inspect sent headers with header. Each handled request appends to paths and requests in the same
 * order, so index i of one list matches index i of the other.
 */
package com.dalvorio.rebuilt;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A loopback media server for player tests: the sample HLS streams (/live/ with video, /live/radio/
 * audio only), and every request's headers.
 */
final class MediaServer implements AutoCloseable {
  /**
   * Keyed by request path without the query. The map is concurrent, so tests may add entries while
   * the server runs.
   */
  final Map<String, byte[]> files = new ConcurrentHashMap<>();
  final List<Map<String, List<String>>> requests = new CopyOnWriteArrayList<>();
  final List<String> paths = new CopyOnWriteArrayList<>();
  private final HttpServer server;

  MediaServer() throws IOException {
    Path live = Paths.get(System.getProperty("stubs.data"), "content.viewora.example/live");
    for (String name : new String[] {"index.m3u8", "media.m3u8", "seg0.ts", "radio/index.m3u8", "radio/seg0.ts", "radio/seg1.ts"}) {
      files.put("/live/" + name, Files.readAllBytes(live.resolve(name)));
    }
    // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      try (exchange) {
        // getPath drops the query string, so /live/index.m3u8?2 serves the same bytes as
        // /live/index.m3u8.
        String path = exchange.getRequestURI().getPath();
        // The path is recorded before the headers, and header relies on the two lists growing in
        // step.
        paths.add(path);
        requests.add(Map.copyOf(exchange.getRequestHeaders()));
        byte[] body = files.get(path);
        if (body == null) {
          // A length of -1 sends no body. The outer try-with-resources closes the exchange on this
          // early return as well.
          exchange.sendResponseHeaders(404, -1);
          return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(body);
        }
      }
    });
    server.start();
  }

  String url(String path) {
    // The port is read from the running server, because it was only chosen at bind time.
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  /** The value of a header in the first request for path, or null. */
  String header(String path, String name) {
    for (int i = 0; i < paths.size(); i++) {
      if (!paths.get(i).equals(path)) continue;
      for (Map.Entry<String, List<String>> header : requests.get(i).entrySet()) {
        // Header names are compared case-insensitively, and only the first value is returned. If
        // the earliest request for path lacks the header, later requests for the same path are
        // checked.
        if (header.getKey().equalsIgnoreCase(name)) return header.getValue().get(0);
      }
    }
    return null;
  }

  @Override
  public void close() {
    // A delay of 0 stops the server at once, without waiting for open exchanges.
    server.stop(0);
  }
}
