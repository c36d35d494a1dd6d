/*
 * Wraps an InputStream in a DataInputStream, reads fixed-width values in a settable byte order,
 * and counts consumed bytes in position. The constructors default to big-endian. readShort,
 * readUnsignedShort, readInt and readLong assemble bytes themselves according to byteOrder, and
 * readFloat and readDouble build on readInt and readLong, so they follow it too. readChar,
 * readBoolean and readUnsignedByte delegate to DataInputStream and so stay big-endian. Most reads
 * add to position before reading, so a read that hits EOF still advances it.
 */
package app.io;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

// Reads multi-byte values in a configurable byte order and keeps track of the read position
public class ByteOrderedInput extends InputStream implements DataInput {
    /**
     * Aliases for the two ByteOrder instances; the read methods compare byteOrder to them with ==,
     * which works because ByteOrder has only these two.
     */
    public static final ByteOrder LITTLE_ENDIAN_ORDER = ByteOrder.LITTLE_ENDIAN;
    public static final ByteOrder BIG_ENDIAN_ORDER = ByteOrder.BIG_ENDIAN;
    public final DataInputStream input;
    /**
     * Public and mutable, so the order can change between reads; the constructor overwrites this
     * initial value.
     */
    public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
    /**
     * Bytes consumed since construction; each read method adds its width.
     */
    public int position;

    public ByteOrderedInput(InputStream inputStream) {
        this(inputStream, ByteOrder.BIG_ENDIAN);
    }

    public ByteOrderedInput(byte[] bytes) {
        this(new ByteArrayInputStream(bytes), ByteOrder.BIG_ENDIAN);
    }

    public ByteOrderedInput(InputStream inputStream, ByteOrder byteOrder) {
        input = new DataInputStream(inputStream);
        input.mark(0);
        position = 0;
        this.byteOrder = byteOrder;
    }

    @Override
    public final void readFully(byte[] buffer) throws IOException {
        // position grows by the full length before readFully, which either fills the buffer or
        // throws EOFException.
        position += buffer.length;
        input.readFully(buffer);
    }

    @Override
    public final void readFully(byte[] buffer, int offset, int length) throws IOException {
        position += length;
        input.readFully(buffer, offset, length);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // read may return fewer bytes than asked, and position changes by the count returned; the
        // -1 of end of data adds nothing.
        int n = input.read(buffer, offset, length);
        this.position += Math.max(n, 0);
        return n;
    }
    /**
     * 8 KB scratch buffer, created on first need and reused by every fallback read in skipFully.
     */
    public byte[] skipBuffer;

    // Skips exactly length bytes, reading them when the stream cannot skip
    public final void skipFully(int length) throws IOException {
        int totalSkipped = 0;
        while (totalSkipped < length) {
            // skip may skip fewer bytes than asked or none; each pass asks only for what remains.
            int skipped = (int) this.input.skip(length - totalSkipped);
            // When skip makes no progress, bytes are read and discarded instead; with 10000 to
            // skip and skip returning 0, reads of 8192 and then 1808 bytes finish it.
            if (skipped <= 0) {
                if (this.skipBuffer == null) {
                    this.skipBuffer = new byte[8192];
                }
                int bytesToSkip = Math.min(8192, length - totalSkipped);
                // Only a read returning -1 ends the loop early, with EOFException, and position is
                // not advanced then.
                if ((skipped = this.input.read(this.skipBuffer, 0, bytesToSkip)) == -1) {
                    throw new EOFException("Reached EOF while skipping " + length + " bytes.");
                }
            }
            totalSkipped += skipped;
        }
        // position is updated once, after the whole length has been skipped.
        this.position += totalSkipped;
    }

    @Override
    public final int available() throws IOException {
        return this.input.available();
    }

    @Override
    public final void mark(int readLimit) {
        throw new UnsupportedOperationException("Mark is currently unsupported");
    }

    @Override
    public final int read() throws IOException {
        this.position += 1;
        return this.input.read();
    }

    @Override
    public final boolean readBoolean() throws IOException {
        this.position += 1;
        return this.input.readBoolean();
    }

    @Override
    public final byte readByte() throws IOException {
        this.position += 1;
        // Reads through read() so that EOF becomes EOFException instead of -1 cast to a byte.
        int b = this.input.read();
        if (b < 0) {
            throw new EOFException();
        }
        return (byte) b;
    }

    @Override
    public final char readChar() throws IOException {
        this.position += 2;
        return this.input.readChar();
    }

    @Override
    public final double readDouble() throws IOException {
        // Built on readLong, so it follows byteOrder and adds 8 to position.
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public final int readInt() throws IOException {
        this.position += 4;
        InputStream in = this.input;
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        // read returns -1 at end of stream, and OR-ing the four values is negative exactly when
        // any of them is -1.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        }
        if (this.byteOrder == LITTLE_ENDIAN_ORDER) {
            // For bytes 01 02 03 04, little-endian gives 0x04030201 and big-endian gives
            // 0x01020304.
            return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + ch1;
        } else if (this.byteOrder == BIG_ENDIAN_ORDER) {
            return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + ch4;
        }
        // Reached only when byteOrder is null, since the two branches cover both ByteOrder
        // instances.
        throw new IOException("Invalid byte order: " + this.byteOrder);
    }

    @Override
    public final String readLine() {
        Log.d("ExifInterface", "Currently unsupported");
        return null;
    }

    @Override
    public final long readLong() throws IOException {
        this.position += 8;
        InputStream in = this.input;
        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        int ch5 = in.read();
        int ch6 = in.read();
        int ch7 = in.read();
        int ch8 = in.read();
        if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0) {
            throw new EOFException();
        }
        if (this.byteOrder == LITTLE_ENDIAN_ORDER) {
            return ((long) ch8 << 56) + ((long) ch7 << 48) + ((long) ch6 << 40) + ((long) ch5 << 32) + ((long) ch4 << 24) + ((long) ch3 << 16) + ((long) ch2 << 8) + (long) ch1;
        } else if (this.byteOrder == BIG_ENDIAN_ORDER) {
            // Each byte is widened to long before shifting, because an int shift by 32 or more
            // would wrap around.
            return ((long) ch1 << 56) + ((long) ch2 << 48) + ((long) ch3 << 40) + ((long) ch4 << 32) + ((long) ch5 << 24) + ((long) ch6 << 16) + ((long) ch7 << 8) + (long) ch8;
        }
        throw new IOException("Invalid byte order: " + this.byteOrder);
    }

    @Override
    public final short readShort() throws IOException {
        this.position += 2;
        InputStream in = this.input;
        int ch1 = in.read();
        int ch2 = in.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        if (this.byteOrder == LITTLE_ENDIAN_ORDER) {
            // The cast keeps the sign: bytes FF FE read big-endian give 0xFFFE, which becomes -2.
            return (short) ((ch2 << 8) + ch1);
        } else if (this.byteOrder == BIG_ENDIAN_ORDER) {
            return (short) ((ch1 << 8) + ch2);
        }
        throw new IOException("Invalid byte order: " + this.byteOrder);
    }

    @Override
    public final String readUTF() throws IOException {
        this.position += 2;
        String text = this.input.readUTF();
        // Modified UTF-8 takes one byte for U+0001 to U+007F, two for U+0000 and up to U+07FF,
        // three for the rest.
        for (char c : text.toCharArray()) {
            this.position += c >= 1 && c <= 0x7F ? 1 : c <= 0x7FF ? 2 : 3;
        }
        return text;
    }

    @Override
    public final int readUnsignedByte() throws IOException {
        this.position += 1;
        return this.input.readUnsignedByte();
    }

    @Override
    public final int readUnsignedShort() throws IOException {
        this.position += 2;
        InputStream in = this.input;
        int ch1 = in.read();
        int ch2 = in.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        }
        if (this.byteOrder == LITTLE_ENDIAN_ORDER) {
            // With no cast, the same FF FE bytes read big-endian give 65534.
            return (ch2 << 8) + ch1;
        } else if (this.byteOrder == BIG_ENDIAN_ORDER) {
            return (ch1 << 8) + ch2;
        }
        throw new IOException("Invalid byte order: " + this.byteOrder);
    }

    @Override
    public final void reset() {
        throw new UnsupportedOperationException("Reset is currently unsupported");
    }

    @Override
    public final int skipBytes(int n) {
        throw new UnsupportedOperationException("skipBytes is currently unsupported");
    }
}
