/*
 * Holds reader state (three timestamps, status flags, a byte buffer and a timestamp adjuster) and
 * two static byte helpers. readPcrTimestamp inspects bytes without consuming them. consumeBuffer
 * marks the input as ended and rewinds its peek offset.
 */
package app.player;

import extractor.ExtractorInput;

import app.playback.Config;
import app.playback.ParsableByteArray;
import androidx.media3.common.util.TimestampAdjuster;

public final class TsReader {

    /**
     * Reads a timestamp from the next nine bytes without moving the position, or returns the
     * unset time if those bytes don't hold one.
     */
    public static long readPcrTimestamp(ParsableByteArray parsableByteArray) {
        // Saved so the array's position can be restored after the nine-byte read, leaving the
        // array as it was.
        int position = parsableByteArray.position;
        if (parsableByteArray.bytesLeft() < 9) {
            return -9223372036854775807L;
        }
        byte[] header = new byte[9];
        parsableByteArray.readBytes(header, 0, 9);
        parsableByteArray.setPosition(position);
        byte first = header[0];
        // Fixed bits in five of the nine bytes must match before any value is assembled. Any
        // mismatch returns the unset time.
        if ((first & 0xC4) == 68 && (header[2] & 4) == 4 && (header[4] & 4) == 4 && (header[5] & 1) == 1 && (header[8] & 3) == 3) {
            // Assembles a 33-bit value from seven bit fields of 3, 2, 8, 5, 2, 8 and 5 bits,
            // skipping the checked bits between them. If every value bit is set, the result is
            // 8589934591. Bytes five to eight are only checked, never used in the value.
            long timestamp = (((long) first & 0x38L) >> 3) << 30;
            timestamp |= ((long) first & 3L) << 28;
            timestamp |= (header[1] & 0xFFL) << 20;
            timestamp |= (((long) header[2] & 0xF8L) >> 3) << 15;
            timestamp |= ((long) header[2] & 3L) << 13;
            timestamp |= (header[3] & 0xFFL) << 5;
            timestamp |= ((long) header[4] & 0xF8L) >> 3;
            return timestamp;
        }
        return -9223372036854775807L;
    }

    /**
     * Gives the same result as ChunkReader.readBigEndianInt; only the order of the OR terms
     * differs.
     */
    public static int readBigEndianInt(byte[] data, int offset) {
        return (data[offset + 3] & 0xFF) | ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8);
    }

    public final int mode;
    public final TimestampAdjuster timestampAdjuster;
    public final ParsableByteArray buffer;
    public long firstTimestamp;

    public long lastTimestamp;

    public long lastPcr;

    public boolean tagFound;

    public boolean scanFinished;

    public boolean lastInputEnded;

    /**
     * Both branches set the same starting values, so mode only matters to consumeBuffer.
     */
    public TsReader(int i) {
        this.mode = i;
        if (i != 0) {
            this.timestampAdjuster = new TimestampAdjuster(0L);
            this.lastTimestamp = -9223372036854775807L;
            this.firstTimestamp = -9223372036854775807L;
            this.lastPcr = -9223372036854775807L;
            this.buffer = new ParsableByteArray();
            return;
        }
        this.timestampAdjuster = new TimestampAdjuster(0L);
        this.lastTimestamp = -9223372036854775807L;
        this.firstTimestamp = -9223372036854775807L;
        this.lastPcr = -9223372036854775807L;
        this.buffer = new ParsableByteArray();
    }

    /**
     * Appends Config.EMPTY_BYTE_ARRAY, sets lastInputEnded and resets the input's peek offset.
     * Every mode takes the same steps.
     */
    public final void consumeBuffer(ExtractorInput extractorInput) {
        switch (this.mode) {
            case 0: {
                byte[] bytes = Config.EMPTY_BYTE_ARRAY;
                buffer.append(bytes, bytes.length);
                this.lastInputEnded = true;
                extractorInput.peekOffset = 0;
                break;
            }
            default: {
                byte[] bytes = Config.EMPTY_BYTE_ARRAY;
                buffer.append(bytes, bytes.length);
                this.lastInputEnded = true;
                extractorInput.peekOffset = 0;
                break;
            }
        }
    }
}
