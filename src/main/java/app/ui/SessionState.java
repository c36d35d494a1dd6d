/*
 * An immutable value holding ten fields set once in the constructor: two groups of format, type
 * and media item, two times, a bitrate and a byte count. Equality and hashing cover all ten
 * fields, so instances can be compared by content or used as map keys.
 */
package app.ui;

import android.support.v4.media.session.b_2;

import consumer.IndexConsumer;
import media.MediaItem;

import java.util.Arrays;

public final class SessionState {

    public final long startUs;

    public final IndexConsumer trackFormat;

    public final int trackType;

    public final MediaItem trackDrm;

    public final long endUs;

    public final IndexConsumer outputFormat;

    public final int outputType;

    public final MediaItem outputDrm;

    public final long bitrate;

    public final long bytes;

    public SessionState(
            long startUs,
            IndexConsumer trackFormat,
            int trackType,
            MediaItem trackDrm,
            long endUs,
            IndexConsumer outputFormat,
            int outputType,
            MediaItem outputDrm,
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
     * The six primitive fields are compared before the four object fields, which go through b_2.y.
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
                && b_2.y(trackFormat, that.trackFormat)
                && b_2.y(trackDrm, that.trackDrm)
                && b_2.y(outputFormat, that.outputFormat)
                && b_2.y(outputDrm, that.outputDrm);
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
