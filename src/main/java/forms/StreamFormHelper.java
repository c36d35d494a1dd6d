/*
 * The network stream form: its dialog and launcher, the advanced part that can be folded away,
 * and the checks the submit runs on each field.
 */
package forms;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.PlayerLauncher;
import app.ui2.UpdateDialog;

import com.dalvorio.rebuilt.MainActivity;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public final class StreamFormHelper {
    public final UpdateDialog dialog;
    public final PlayerLauncher launcher;
    public TextView advancedToggle;
    public LinearLayout advancedPanel;

    public StreamFormHelper(MainActivity activity, PlayerLauncher launcher) {
        this.dialog = new UpdateDialog(activity, "Network Stream", "Network Stream");
        this.launcher = launcher;
    }

    public void setAdvancedExpanded(boolean expanded) {
        advancedPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }

    // An http or https address with a host, for example "https://cdn.test/live.m3u8".
    public static boolean isHttpUrl(String value) {
        try {
            URI uri = URI.create(value);
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Adds the field's trimmed text under name; an empty field adds nothing. A value holding a
     * line break could not be sent as one header, so it is refused on its field.
     */
    public boolean putHeader(JSONObject headers, String name, EditText field) throws JSONException {
        String value = field.getText().toString().trim();
        if (value.contains("\n") || value.contains("\r")) {
            showError(field, "Remove the line break from " + name);
            return false;
        }
        if (!value.isEmpty()) headers.put(name, value);
        return true;
    }

    public void showError(EditText field, String message) {
        field.setError(message);
        field.requestFocus();
    }
}
