/*
 * Wraps one of several UI actions in a Runnable. kind picks the action, and target is cast to the
 * type that action needs, so a mismatched pair fails with ClassCastException when run rather than
 * when built. The actions range from view tweaks and opening the update address to refreshing a
 * cached video over HTTP and ticking a closing countdown. Any kind not listed, including values
 * above 18, runs the countdown.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.AtomicFile;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvorio.rebuilt.SponsorActivity;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import app.ui2.AppearanceController;
import app.ui2.PosterImageView;
import app.ui2.UpdateDialog;

public final class UiTask implements Runnable {

    public final int kind;
    public final Object target;

    public UiTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12:
                ((AppearanceController) target).refresh();
                return;
            case 13:
                UpdateDialog dialog = (UpdateDialog) target;
                Activity activity = dialog.activity;
                // Nothing happens without an address. If no activity can open it, or the system
                // refuses, the address is copied to the clipboard when one is available and shown
                // in the container instead.
                if (dialog.downloadUri != null) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, dialog.downloadUri));
                        return;
                    } catch (ActivityNotFoundException | SecurityException e) {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(ClipData.newPlainText("Example update", dialog.downloadUri.toString()));
                        }
                        ((TextView) dialog.container).setText("Open this address in a browser to download the update.\n\n" + dialog.downloadUri);
                        ((TextView) dialog.container).setVisibility(View.VISIBLE);
                        return;
                    }
                } else {
                    return;
                }
            case 14:
                // Refreshes the cached kickoff video when the server has a newer copy.
                File cached = (File) target;
                AtomicFile cacheFile = new AtomicFile(cached);
                HttpURLConnection connection = null;
                FileOutputStream output = null;
                try {
                    connection = (HttpURLConnection) new URL("https://cdn.example/kickoff.mp4").openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    // This is a conditional request tied to the cached file's timestamp. Any
                    // status other than 200, such as 304 for unchanged content, leaves the cache
                    // as it is.
                    connection.setIfModifiedSince(cached.lastModified());
                    if (connection.getResponseCode() != 200) {
                        return;
                    }
                    int length = connection.getContentLength();
                    // Content length is -1 when the server sends none, which passes this
                    // 33554432-byte check. The loop below applies the same limit to the bytes
                    // actually read.
                    if (length > 33554432) {
                        return;
                    }
                    int bytesRead = 0;
                    try (DataInputStream input = new DataInputStream(connection.getInputStream())) {
                        byte[] header = new byte[12];
                        // readFully throws an EOFException, which is an IOException, if the body
                        // is shorter than 12 bytes, so the catch below logs it.
                        input.readFully(header);
                        // Only MP4 data, recognised by its "ftyp" box, is cached.
                        if (header[4] != 102 || header[5] != 116 || header[6] != 121 || header[7] != 112) {
                            return;
                        }
                        // From here until finishWrite, output is non-null, so any return or
                        // exception makes the finally block discard the partial write.
                        output = cacheFile.startWrite();
                        output.write(header);
                        bytesRead += 12;
                        byte[] buffer = new byte[32768];
                        while (true) {
                            int count = input.read(buffer);
                            if (count != -1) {
                                bytesRead += count;
                                if (bytesRead <= 33554432) {
                                    output.write(buffer, 0, count);
                                } else {
                                    throw new IOException("Kickoff video exceeds the cache limit");
                                }
                            } else {
                                break;
                            }
                        }
                        // With a known length, every byte must arrive. For example, 1000 declared
                        // but 990 read throws, and the partial file is discarded.
                        if (length < 0 || bytesRead == length) {
                            cacheFile.finishWrite(output);
                            output = null;
                            // Stamping the file with the server's time makes the next request ask
                            // only for copies newer than this one.
                            long remote = connection.getLastModified();
                            if (remote > 0) {
                                cached.setLastModified(remote);
                                return;
                            } else {
                                cached.setLastModified(0);
                                return;
                            }
                        }
                        throw new IOException("Incomplete kickoff video");
                    }
                } catch (IOException e) {
                    Log.w("ExamplePlayer", "Could not refresh the kickoff video", e);
                    return;
                } finally {
                    // output is non-null only when writing started but finishWrite was not
                    // reached.
                    if (output != null) {
                        cacheFile.failWrite(output);
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            case 15:
                ((UpdateDialog) target).dismiss();
                return;
            case 16:
                ((ImageView) target).setVisibility(View.VISIBLE);
                return;
            case 17:
                PosterImageView poster = (PosterImageView) target;
                poster.setPadding(0, 0, 0, 0);
                poster.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return;
            case 18:
                TextView message = (TextView) target;
                // The view is removed only when its parent is a ViewGroup; a view with no parent
                // is left alone.
                if (message.getParent() instanceof ViewGroup) {
                    ((ViewGroup) message.getParent()).removeView(message);
                }
                return;
            default:
                SponsorActivity sponsor = (SponsorActivity) target;
                // Once endTimeMs has passed, the activity is marked finished and closes with
                // RESULT_OK.
                long remaining = sponsor.endTimeMs - SystemClock.elapsedRealtime();
                if (remaining <= 0) {
                    sponsor.finished = true;
                    sponsor.setResult(Activity.RESULT_OK);
                    sponsor.finish();
                    return;
                }
                // Seconds are rounded up: 1500 ms left shows 2s and 1000 ms shows 1s. tickRunnable
                // is posted again after 250 ms so the label keeps up.
                sponsor.countdownView.setText("Closing in " + ((remaining + 999L) / 1000L) + "s");
                sponsor.host.postDelayed(sponsor.tickRunnable, 250L);
                return;
        }
    }
}
