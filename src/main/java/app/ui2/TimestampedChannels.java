/*
 * Pairs a channel array with the elapsedRealtime at construction, a monotonic clock that
 * wall-clock changes do not shift.
 */
package app.ui2;

import android.os.SystemClock;

import org.json.JSONArray;

public final class TimestampedChannels {
    public final JSONArray channels;
    public final long createdAt = SystemClock.elapsedRealtime();

    public TimestampedChannels(JSONArray channels) {
        this.channels = channels;
    }
}
