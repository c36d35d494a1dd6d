/*
 * An immutable value holding ten fields set once in the constructor: two groups of format, type
 * and media item, two times, a bitrate and a byte count. Equality and hashing cover all ten
 * fields, so instances can be compared by content or used as map keys.
 */
package app.ui;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;

import java.util.Arrays;
import java.util.Objects;

public final class SessionState {

    public final long startUs;

    public final Timeline trackFormat;

    public final int trackType;

    public final MediaPeriodId trackDrm;

    public final long endUs;

    public final Timeline outputFormat;

    public final int outputType;

    public final MediaPeriodId outputDrm;

    public final long bitrate;

    public final long bytes;

    public SessionState(
            long startUs,
            Timeline trackFormat,
            int trackType,
            MediaPeriodId trackDrm,
            long endUs,
            Timeline outputFormat,
            int outputType,
            MediaPeriodId outputDrm,
            long bitrate,
            long bytes) {
        this.startUs = startUs;
        this.trackFormat = trackFormat;
        this.trackType = trackType;
        this.trackDrm = trackDrm;
        this.endUs = endUs;
        this.outputFormat = outputFormat;
        this.outputType = outputType;
        this.outputDrm = outputDrm;
        this.bitrate = bitrate;
        this.bytes = bytes;
    }

    /**
     * The six primitive fields are compared before the four object fields, which go through Objects.equals.
     * Because getClass is used instead of instanceof, only another SessionState can be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SessionState that = (SessionState) o;
        return startUs == that.startUs
                && trackType == that.trackType
                && endUs == that.endUs
                && outputType == that.outputType
                && bitrate == that.bitrate
                && bytes == that.bytes
                && Objects.equals(trackFormat, that.trackFormat)
                && Objects.equals(trackDrm, that.trackDrm)
                && Objects.equals(outputFormat, that.outputFormat)
                && Objects.equals(outputDrm, that.outputDrm);
    }

    /**
     * Arrays.hashCode boxes the longs and ints and combines all ten fields in constructor order. A
     * field added to equals must also be added here, so that equal instances keep equal hashes.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(
                new Object[]{
                        startUs,
                        trackFormat,
                        trackType,
                        trackDrm,
                        endUs,
                        outputFormat,
                        outputType,
                        outputDrm,
                        bitrate,
                        bytes
                });
    }
}
