/*
 * Gives each thread its own strict UTC "dd/MM/yyyy HH:mm:ss" formatter, because SimpleDateFormat
 * instances must not be shared between threads.
 */
package app.ui2;

import java.util.TimeZone;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class UtcDateFormatHolder extends ThreadLocal<DateFormat> {
    @Override public final DateFormat initialValue() {
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Non-lenient parsing rejects out-of-range fields such as day 32 instead of rolling them
        // over.
        format.setLenient(false);
        return format;
    }
}
