/*
 * Runs in one of two roles chosen by mode. A nonzero mode only asks the owner to schedule the next
 * check. Mode 0 runs on a worker thread, fetches the latest update JSON over HTTPS and, for the
 * official build, a minimum-version JSON from remote config. Both results, either of which may be
 * null, go back to the owner's main-thread handler in one UiTask.
 */
package app.ui2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.dialog.UiTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateTask implements Runnable {
    public final UpdateChecker owner;
    public final int mode; // 0 - background worker, otherwise scheduler

    public UpdateTask(final UpdateChecker owner, final int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void run() {
        // This is the periodic tick that scheduleUpdateCheck posts on the main thread.
        if (mode != 0) {
            owner.scheduleUpdateCheck();
            return;
        }
        JSONObject latest = null;
        try {
            // Any failure while connecting, reading or parsing leaves latest as null instead of
            // propagating.
            final HttpURLConnection connection = (HttpURLConnection) new URL("https://update-server.example/api/public/app-update").openConnection();
            try {
                // Redirects are disabled, response size and timeouts are bounded
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(4000);
                connection.setReadTimeout(4000);
                // Any status other than 200, including redirects, yields no data.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream(); ByteArrayOutputStream bytes = new ByteArrayOutputStream()) {
                        final byte[] buffer = new byte[1024];
                        boolean tooLarge = false;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            // The body is capped at 8192 bytes: exactly 8192 is accepted, but one
                            // more byte throws away everything read so far.
                            if (bytes.size() + read > 8192) { // Limit the update JSON size
                                tooLarge = true;
                                break;
                            }
                            bytes.write(buffer, 0, read);
                        }
                        // Malformed JSON throws here and is swallowed by the catch, again leaving
                        // latest null.
                        if (!tooLarge)
                            latest = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                    }
                }
            } catch (Exception ignored) {
            } finally {
                connection.disconnect();
            }
        } catch (Exception ignored) {
        }
        JSONObject minimum = null;
        // Other builds always pass a null minimum.
        if (owner.isOfficialBuild) {
            try {
                final Y0.e_2 instance = Y0.e_2.b();
                instance.a();
                final q1.b_2 config = ((q1.j_2) instance.d.a(q1.j_2.class)).c();
                boolean interrupted = false;
                // Wait for the remote fetch before reading the value
                try {
                    a.a_2.d(config.a().j(new q1.a_2(config)), TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // The interrupt flag is restored and the value is not read, so minimum stays
                    // null.
                    interrupted = true;
                } catch (ExecutionException | TimeoutException ignored) {
                }
                if (!interrupted) {
                    // After a timeout or failed fetch the value is still read; a payload over 8192
                    // characters is ignored, and an empty one becomes an empty object.
                    final String json = config.b();
                    if (json.length() <= 8192)
                        minimum = new JSONObject(json.isEmpty() ? "{}" : json);
                }
            } catch (IllegalStateException | JSONException ignored) { // Remote config unavailable or malformed remote payload
            }
        }
        // The results are handed to the main thread; the worker itself writes none of the owner's
        // fields.
        owner.mainHandler.post(new UiTask(owner, latest, minimum, 12));
    }
}
