/*
 * Bundles an item, its sport string and a RollingTextView scoreView. timing is the only mutable
 * field and stays null until assigned.
 */
package app.ui2;

import org.json.JSONObject;

public final class PendingRequest {
    public final JSONObject item;
    public final String sport;
    public final RollingTextView scoreView;
    public ProgramTimeInfo timing;

    public PendingRequest(JSONObject item, String sport, RollingTextView scoreView) {
        this.item = item;
        this.sport = sport;
        this.scoreView = scoreView;
    }
}
