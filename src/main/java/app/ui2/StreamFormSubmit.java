/*
 * Validates a network-stream form and, when it is valid, builds the stream's JSON description and
 * hands it to the form's launcher after closing its dialog. The stream URL and the optional
 * license URL must pass StreamFormHelper.isHttpUrl. The three header fields then go through
 * putHeader in order, and the first that returns false stops the submit with the dialog left open.
 * An invalid URL is reported on its field through showError.
 */
package app.ui2;

import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

import forms.StreamFormHelper;

public final class StreamFormSubmit implements Runnable {
    public final StreamFormHelper form;
    public final EditText streamField;
    public final EditText userAgentField;
    public final EditText refererField;
    public final EditText originField;
    public final EditText licenseField;

    public StreamFormSubmit(StreamFormHelper form, EditText streamField, EditText userAgentField, EditText refererField, EditText originField, EditText licenseField) {
        this.form = form;
        this.streamField = streamField;
        this.userAgentField = userAgentField;
        this.refererField = refererField;
        this.originField = originField;
        this.licenseField = licenseField;
    }

    @Override
    public final void run() {
        // Trimmed so surrounding whitespace neither fails the URL check nor ends up in the stored
        // link.
        String streamUrl = streamField.getText().toString().trim();
        // Only the part before the first '|' has to be an HTTP(S) URL
        if (StreamFormHelper.isHttpUrl(streamUrl.split("\\|", 2)[0]) && !streamUrl.contains("\n") && !streamUrl.contains("\r")) {
            String licenseUrl = this.licenseField.getText().toString().trim();
            // An empty license field is allowed; a non-empty one must be an HTTP or HTTPS URL.
            if (licenseUrl.isEmpty() || StreamFormHelper.isHttpUrl(licenseUrl)) {
                try {
                    JSONObject headers = new JSONObject();
                    // The && chain stops at the first field putHeader rejects, so later headers
                    // are neither added nor checked.
                    if (form.putHeader(headers, "User-Agent", userAgentField) && form.putHeader(headers, "Referer", refererField) && form.putHeader(headers, "Origin", originField)) {
                        JSONObject stream = new JSONObject().put("name", "Network Stream").put("link", streamUrl).put("headers", headers);
                        if (!licenseUrl.isEmpty()) {
                            // A license URL also adds the api, scheme 1 and dash entries.
                            stream.put("api", licenseUrl).put("scheme", 1).put("dash", true);
                        }
                        form.dialog.dismiss();
                        form.launcher.accept(stream);
                        return;
                    }
                    return;
                } catch (JSONException exception) {
                    // Rethrown as IllegalStateException, so a JSON failure surfaces as an
                    // unchecked exception from run.
                    throw new IllegalStateException(exception);
                }
            }
            form.showError(this.licenseField, "Enter a valid HTTP or HTTPS license URL");
            return;
        }
        form.showError(streamField, "Enter a valid HTTP or HTTPS stream URL");
    }
}
