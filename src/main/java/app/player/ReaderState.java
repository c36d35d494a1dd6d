/*
 * Groups the mutable state a reader shares with its tracker and timestamp adjuster, plus a scratch
 * bit array over its own 64-byte array with a limit of 64.
 */
package app.player;

import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.TimestampAdjuster;

public final class ReaderState {

    public final ChunkTracker tracker;
    public final TimestampAdjuster source;
    public final ParsableBitArray scratch;
    public long position;
    public boolean loaded;
    public boolean seekRequested;
    public boolean sourceEnded;

    public ReaderState(ChunkTracker tracker, TimestampAdjuster source) {
        this.tracker = tracker;
        this.source = source;
        this.scratch = new ParsableBitArray(new byte[64], 64);
    }
}
