/*
 * Bundles an item, its source string and a RollingTextView listener. timing is the only mutable
 * field and stays null until assigned.
 */
package app.ui2;

import org.json.JSONObject;

public final class PendingRequest {
    public final JSONObject item;
    public final String source;
    public final RollingTextView listener;
    public ProgramTimeInfo timing;

    public PendingRequest(JSONObject item, String source, RollingTextView listener) {
        this.item = item;
        this.source = source;
        this.listener = listener;
    }
}
