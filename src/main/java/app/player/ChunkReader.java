/*
 * Runs a bounded search for the byte position that matches a target time. prepareChunk builds a
 * PendingChunk from the index's floor and ceiling bounds and the seek map's position estimate.
 * readChunk then probes the input through the extractor, moving one bound per probe, until the
 * interval fits the buffer size or the extractor reports an exact position. The pending chunk is
 * the state the two methods share, so readChunk needs prepareChunk to have run first. Every exit
 * reports its result through resolvePosition.
 */
package app.player;

import extractor.ChunkExtractor;
import extractor.ChunkIndex;
import extractor.ExtractorInput;
import extractor.PendingChunk;
import androidx.media3.extractor.PositionHolder;
import extractor.ReadResult;
import extractor.SeekMap;

import androidx.media3.common.util.Assertions;

/**
 * Narrows a pending seek by probing the input between a lower and an upper bound.
 */
public final class ChunkReader {

    public final ChunkIndex index;
    public final ChunkExtractor source;
    public final int bufferSize;

    /**
     * Non-null while a search is running. readChunk clears it when it finishes, but keeps it when
     * it only asks for a jump, so the next call resumes the same search.
     */
    public PendingChunk pending;

    /**
     * Masking each byte with 0xFF stops sign extension. Bytes 01 02 03 04 give 0x01020304, and a
     * first byte of 0xFF gives a negative result.
     */
    public static int readBigEndianInt(byte[] data, int offset) {
        return (data[offset] & 0xFF) << 24
                | (data[offset + 1] & 0xFF) << 16
                | (data[offset + 2] & 0xFF) << 8
                | (data[offset + 3] & 0xFF);
    }

    public ChunkReader(
            SeekMap seekMap,
            ChunkExtractor source,
            long empty,
            long leafFile,
            long headerPrelude,
            long firstChunk,
            long lastChunk,
            int bufferSize) {
        this.source = source;
        this.bufferSize = bufferSize;
        this.index = new ChunkIndex(
                seekMap, empty, leafFile, headerPrelude, firstChunk, lastChunk);
    }

    /**
     * Asking again for the same time keeps the current search, so repeated calls don't throw away
     * bounds already narrowed.
     */
    public final void prepareChunk(long timeUs) {
        if (pending == null || pending.seekTimeUs != timeUs) {
            long approximateStartPosition =
                    index.seekMap.positionForTime(timeUs);
            pending = new PendingChunk(
                    timeUs,
                    approximateStartPosition,
                    index.floorTime,
                    index.ceilingTime,
                    index.floorPosition,
                    index.ceilingPosition
            );
        }
    }

    public final int readChunk(ExtractorInput input, PositionHolder positionHolder) {
        while (true) {
            PendingChunk pending = this.pending;
            Assertions.checkNotNull(pending);

            long start = pending.floorPosition;
            long end = pending.ceilingPosition;
            long originalEnd = pending.nextPosition;
            // This local hides the field and holds the width still to search. Once the width is at
            // or under the field's size, the search ends at the floor position.
            long bufferSize = end - start;
            if (bufferSize <= this.bufferSize) {
                this.pending = null;
                source.reset();
                return resolvePosition(input, start, positionHolder);
            }
            // Only forward skips of at most 262144 bytes are done in place. For example,
            // nextPosition 300000 with the input at 0 returns 1 with the holder set to 300000, and
            // the pending chunk is kept for the next call.
            long skip = originalEnd - input.position;
            if (skip < 0L || skip > 262144L) {
                return resolvePosition(input, originalEnd, positionHolder);
            }
            input.skip((int) skip);

            // Reset before extraction so the extractor's peeks start from the position just
            // skipped to.
            input.peekOffset = 0;
            ReadResult result = source.extractAt(input, pending.target);
            int outcome = result.outcome;
            long timeUs = result.timeUs;
            long position = result.position;
            switch (outcome) {
                // This outcome drops the search and resolves to the position this probe was made
                // at.
                case -3:
                    this.pending = null;
                    source.reset();
                    return resolvePosition(input, originalEnd, positionHolder);
                case -2:
                    // This outcome raises the floor to the probed time and position, then
                    // re-estimates the next probe from the narrowed bounds.
                    pending.floorTime = timeUs;
                    pending.floorPosition = position;
                    pending.nextPosition = PendingChunk.estimatePosition(
                            pending.target, pending.floorTime, pending.ceilingTime,
                            pending.floorPosition, pending.ceilingPosition, pending.stepSize);
                    break;
                case -1:
                    // The mirror case lowers the ceiling to the probed time and position.
                    pending.ceilingTime = timeUs;
                    pending.ceilingPosition = position;
                    pending.nextPosition = PendingChunk.estimatePosition(
                            pending.target, pending.floorTime, pending.ceilingTime,
                            pending.floorPosition, pending.ceilingPosition, pending.stepSize);
                    break;
                case 0:
                    // Skipping onto a close, forward position lets resolvePosition return 0.
                    // Otherwise the position goes back through the holder.
                    long skipTarget = position - input.position;
                    if (skipTarget >= 0L && skipTarget <= 262144L) {
                        input.skip((int) skipTarget);
                    }
                    this.pending = null;
                    source.reset();
                    return resolvePosition(input, position, positionHolder);
                default:
                    throw new IllegalStateException("Invalid case");
            }
        }
    }

    /**
     * Returns 0 when the input is already at position. Otherwise it stores position in the holder
     * and returns 1.
     */
    public static int resolvePosition(ExtractorInput input, long position, PositionHolder positionHolder) {
        if (position == input.position) {
            return 0;
        } else {
            positionHolder.position = position;
            return 1;
        }
    }
}
