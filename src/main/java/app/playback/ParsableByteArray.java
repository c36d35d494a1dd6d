/*
 * A growable byte buffer read from a movable position. append adds bytes after the current end,
 * readBytes copies from the position and moves it on, and bytesLeft counts what remains unread.
 */
package app.playback;

import java.util.Arrays;

public final class ParsableByteArray {
    public byte[] data = new byte[0];
    public int limit;
    public int position;

    public int bytesLeft() {
        return limit - position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(data, position, buffer, offset, length);
        position += length;
    }

    // Appends the first length bytes of bytes after the current limit.
    public void append(byte[] bytes, int length) {
        if (limit + length > data.length) data = Arrays.copyOf(data, limit + length);
        System.arraycopy(bytes, 0, data, limit, length);
        limit += length;
    }
}
