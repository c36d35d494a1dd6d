/*
 * Stand-in for the remote services the app fetches from (score feeds, channel lists, the content
 * host, the admin and update hosts, the kickoff clip): one static file server. It serves a data
 * folder laid out as <host>/<path> (the query string is ignored) over HTTPS and HTTP on 127.0.0.1,
 * with the content type taken from the file's extension and 404 for a missing file. The hosts
 * reach it through the JVM's hosts file (stubs/hosts) and trust its certificate, which the build
 * makes with keytool. What it serves is input: each test writes its own folder, and stubs/data
 * holds a sample for the start example.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer implements AutoCloseable {
    private static final Map<String, String> TYPES = Map.ofEntries(
            Map.entry("json", "application/json"), Map.entry("txt", "text/plain; charset=utf-8"),
            Map.entry("html", "text/html; charset=utf-8"), Map.entry("js", "text/javascript"),
            Map.entry("m3u", "audio/x-mpegurl"), Map.entry("m3u8", "application/vnd.apple.mpegurl"),
            Map.entry("ts", "video/mp2t"), Map.entry("mp4", "video/mp4"), Map.entry("mpd", "application/dash+xml"),
            Map.entry("png", "image/png"), Map.entry("jpg", "image/jpeg"), Map.entry("jpeg", "image/jpeg"));

    private final Path root;
    private final HttpsServer https;
    private final HttpServer http;

    /** Serves root on 127.0.0.1 at the given ports, presenting the key in the PKCS12 keystore. */
    public StubServer(Path root, int httpsPort, int httpPort, Path keystore, char[] password) throws Exception {
        this.root = root.toAbsolutePath().normalize();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::serve);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::serve);
        https.start();
        http.start();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            Path file = root.resolve(host + exchange.getRequestURI().getPath()).normalize();
            if (host.isEmpty() || !file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String name = file.getFileName().toString();
            String type = TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            long length = Files.size(file);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, head ? -1 : length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            }
        }
    }

    @Override
    public void close() {
        https.stop(0);
        http.stop(0);
    }
}
