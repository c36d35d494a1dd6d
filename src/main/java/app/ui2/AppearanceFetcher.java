/*
 * Runnable with three modes that share four untyped fields. Mode 0 runs on the controller's
 * executor and fetches the public appearance JSON, falling back to stored values on any failure.
 * It then posts an AppearanceApplier with the snowfall flag and background URL. When the URL is
 * new and https, it downloads the bitmap, and in every case it posts a UiTask with the bitmap or
 * null. Mode 1 writes or removes a JSON value in the activity's preferences. Mode 2 dismisses an
 * update dialog and opens an event.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;

import com.dalvorio.rebuilt.MainActivity;

import app.dialog.UiTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class AppearanceFetcher implements Runnable {
    public final int mode;
    public final boolean flag;
    public final Object context;
    public final Object fallback;
    public final Object data;

    /**
     * In mode 0, flag is the stored snowfall flag, fallback is the stored background URL, and
     * data is the URL currently shown. In mode 1, flag chooses deletion, fallback is the
     * preference key, and data is a JSONObject.
     */
    public AppearanceFetcher(Object context, boolean flag, String fallback, Object data, int mode) {
        this.mode = mode;
        this.context = context;
        this.flag = flag;
        this.fallback = fallback;
        this.data = data;
    }

    /**
     * Mode 2: flag carries the scroll flag that is later passed to openEvent.
     */
    public AppearanceFetcher(MainActivity activity, UpdateDialog dialog, JSONObject payload,
            boolean scroll) {
        this.mode = 2;
        this.context = activity;
        this.fallback = dialog;
        this.data = payload;
        this.flag = scroll;
    }

    @Override
    public void run() {
        boolean flag = this.flag;
        switch (mode) {
            case 0 -> { AppearanceController controller = (AppearanceController) context;
                        JSONObject appearance = null;
                        HttpURLConnection connection = null;
                        try {
                            connection = (HttpURLConnection) new URL(
                                    "https://admin.service.example/api/public/appearance").openConnection();
                            // Connect and read each time out after 4 s, and a timeout lands in the
                            // catch block below.
                            connection.setConnectTimeout(4000);
                            connection.setReadTimeout(4000);
                            if (connection.getResponseCode() == 200) {
                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                try (InputStream stream = connection.getInputStream()) {
                                    byte[] bytes = new byte[1024];
                                    // Responses larger than 8 KB are ignored
                                    boolean tooLarge = false;
                                    int read;
                                    while ((read = stream.read(bytes)) != -1) {
                                        // Total size is capped at 8192 bytes. Once the next chunk
                                        // would exceed it, reading stops and the whole response is
                                        // dropped. For example, 8000 bytes buffered plus a
                                        // 1024-byte read is discarded.
                                        if (buffer.size() + read > 8192) {
                                            tooLarge = true;
                                            break;
                                        }
                                        buffer.write(bytes, 0, read);
                                    }
                                    if (!tooLarge) {
                                        appearance = new JSONObject(buffer.toString("UTF-8"));
                                        // Both keys must be present. Otherwise the response counts
                                        // as a failure and the stored values are used.
                                        if (!appearance.has("snowfall") || !appearance.has("backgroundUrl")) {
                                            appearance = null;
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                            // Any exception, whether from the network or from JSON parsing, falls
                            // back to the stored values.
                            appearance = null;
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                        if (appearance != null) {
                            // From here on, flag holds the snowfall value. optBoolean keeps the
                            // stored flag when the value is not a boolean.
                            flag = appearance.optBoolean("snowfall", flag);
                        }
                        String backgroundUrl = appearance == null
                            ? (String) fallback
                            : appearance.optString("backgroundUrl", "").trim();
                        Handler handler = controller.handler;
                        // The applier is posted before the bitmap download, so the flag and URL
                        // take effect without waiting for the image.
                        handler.post(new AppearanceApplier(controller, flag, backgroundUrl));
                        Bitmap background = null;
                        // The download is skipped when the URL equals the one already shown or is
                        // not https, for example when it is empty. In those cases UiTask receives
                        // a null bitmap.
                        if (!backgroundUrl.equals(data) && backgroundUrl.startsWith("https://")) {
                            try {
                                background = MainActivity.downloadBitmap(backgroundUrl);
                            } catch (Exception ignored) {
                                background = null;
                            }
                        }
                        handler.post(new UiTask(controller, background, backgroundUrl, 4));
                    }
            // Mode 1 uses the activity's private preferences, and apply() writes them without
            // blocking this thread.
            case 1 -> { SharedPreferences.Editor editor = ((MainActivity) context).getPreferences(Context.MODE_PRIVATE).edit();
                        String key = (String) fallback;
                        if (flag) {
                            editor.remove(key);
                        } else {
                            editor.putString(key, ((JSONObject) data).toString());
                        }
                        editor.apply();
                    }
            // Mode 2 dismisses the dialog first and then opens the event, passing the scroll flag.
            default -> { MainActivity activity = (MainActivity) context;
                        UpdateDialog dialog = (UpdateDialog) fallback;
                        dialog.dismiss();
                        activity.openEvent((JSONObject) data, flag);
                    }
        }
    }

}
