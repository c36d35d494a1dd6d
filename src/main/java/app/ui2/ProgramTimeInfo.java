/*
 * Holds the views of one program row together with its parsed start and end times and a display
 * string for the start. The other labels and flags are mutable and start empty, false or null.
 */
package app.ui2;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvorio.rebuilt.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class ProgramTimeInfo {
    public final TextView footerView, pillText, statusView;
    public final LinearLayout pill;
    public final LoadingSpinnerView pillSpinner;
    public long updatedAt;
    public final long startMillis, endMillis;
    public String detailLabel = "", pillLabel = "", statusLabel = "";
    public boolean expired;
    public Boolean liveFlag;
    public final String timeText;
    public ProgramTimeInfo(JSONObject item, TextView footerView, LinearLayout pill, TextView pillText,
            LoadingSpinnerView pillSpinner, TextView statusView) {
        this.footerView = footerView;
        this.pill = pill;
        this.pillText = pillText;
        this.pillSpinner = pillSpinner;
        this.statusView = statusView;
        // A value of Long.MAX_VALUE from parseEventTime is treated as an unknown start.
        startMillis = MainActivity.parseEventTime(item, "date", "time");
        endMillis = MainActivity.parseEventTime(item, "end_date", "end_time");
        if (startMillis != Long.MAX_VALUE)
            new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(startMillis));
        // Formats the start in the default locale and time zone, e.g. "5 Mar · 19:30"; an unknown
        // start gives "Time unavailable".
        timeText = startMillis == Long.MAX_VALUE ? "Time unavailable"
                : new SimpleDateFormat("d MMM · HH:mm", Locale.getDefault()).format(new Date(startMillis));
    }
}
