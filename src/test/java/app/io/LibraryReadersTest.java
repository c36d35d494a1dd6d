/*
 * Unit tests for low-level readers and a seek helper, with every input built in memory. A
 * byte-ordered input switches endianness partway through a buffer. A clock reader parses fixed
 * packs. A ChunkReader searches driven by a fake extractor whose timing is known in closed form.
 * PlayerState's constructor is checked for which of its trailing flags may be combined.
 */
package app.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.C;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.extractor.PositionHolder;
import app.dialog.PlayerState;
import app.playback.ParsableByteArray;
import app.player.ChunkReader;
import app.player.TsReader;
import extractor.ExtractorInput;
import extractor.ReadResult;
import java.io.EOFException;
import java.nio.ByteOrder;
import org.junit.Test;

/** The byte readers and search helpers kept from the player library. */
public class LibraryReadersTest {

  @Test
  public void byteOrderedInputReadsBothOrdersAndCountsPosition() throws Exception {
    // Reads are big-endian until the order is changed, so the first four bytes come out as
    // 0x01020304.
    ByteOrderedInput in = new ByteOrderedInput(new byte[] {1, 2, 3, 4, 1, 2, (byte) 0xFF, (byte) 0xFE, 9});
    assertEquals(0x01020304, in.readInt());
    // The new order applies only to later reads. After an int (4 bytes), a short (2) and an
    // unsigned short (2) the position is 8, so one byte is left and the final readInt must throw
    // EOFException.
    in.byteOrder = ByteOrder.LITTLE_ENDIAN;
    assertEquals(0x0201, in.readShort());
    // Read unsigned, the little-endian pair comes back as the positive 0xFEFF rather than a
    // negative short.
    assertEquals(0xFEFF, in.readUnsignedShort());
    assertEquals(8, in.position);
    assertEquals(9, in.readUnsignedByte());
    assertThrows(EOFException.class, in::readInt);
  }

  @Test
  public void pcrTimestampIsReadWithoutMovingThePosition() {
    ParsableByteArray pack = new ParsableByteArray();
    // The second argument is the count of valid bytes appended. The reader must return its value
    // without moving pack.position off 0.
    pack.append(new byte[] {0x44, 0x00, 0x16, (byte) 0xFC, (byte) 0x84, 0x01, 0x00, 0x00, 0x03}, 9);
    assertEquals(90000, TsReader.readPcrTimestamp(pack));
    assertEquals(0, pack.position);
    ParsableByteArray badMarker = new ParsableByteArray();
    // This pack differs from the first in one byte only, and that alone makes the reader answer
    // C.TIME_UNSET.
    badMarker.append(new byte[] {0x44, 0x00, 0x12, (byte) 0xFC, (byte) 0x84, 0x01, 0x00, 0x00, 0x03}, 9);
    assertEquals(C.TIME_UNSET, TsReader.readPcrTimestamp(badMarker));
    // An 8-byte buffer, one short of the 9 used above, also gives C.TIME_UNSET rather than an
    // exception.
    ParsableByteArray tooShort = new ParsableByteArray();
    tooShort.append(new byte[8], 8);
    assertEquals(C.TIME_UNSET, TsReader.readPcrTimestamp(tooShort));
  }

  @Test
  public void chunkSearchNarrowsToTheChunkHoldingTheTarget() {
    // 100-byte chunks over 1 MB; a chunk's time grows with the square of its position, so the
    // interpolated first guess is wrong and the bounds must be narrowed.
    long size = 1_000_000;
    // A one-element array so the anonymous extractor can count its calls; a captured local could
    // not be incremented from inside it.
    int[] probes = {0};
    extractor.ChunkExtractor extractor = new extractor.ChunkExtractor() {
      @Override public void reset() {}
      // The fake snaps the input position down to its 100-byte chunk and compares the target with
      // that chunk's start time and the next chunk's. It answers -1 with this chunk as the new
      // ceiling, -2 with the next chunk as the new floor, or 0 when the target falls inside.
      @Override public ReadResult extractAt(ExtractorInput input, long target) {
        probes[0]++;
        long start = input.position / 100 * 100;
        long time = timeAt(start, size), next = timeAt(start + 100, size);
        if (target < time) return new ReadResult(-1, time, start);
        if (target >= next) return new ReadResult(-2, next, start + 100);
        return new ReadResult(0, time, start);
      }
    };
    // The seek map t -> t makes the searched value the seek time itself, so the fake compares
    // microseconds directly.
    ChunkReader reader = new ChunkReader(t -> t, extractor, 10_000_000, 0, 10_000_000, 0, size, 100);
    // The next chunk, at 547800, starts at 3_000_848 us, so 3_000_000 falls only inside the chunk
    // at 547700.
    long target = 3_000_000; // the chunk at 547700 starts at 2_999_752 us
    reader.prepareChunk(target);
    ExtractorInput input = new ExtractorInput();
    PositionHolder holder = new PositionHolder();
    int calls = 0;
    // When readChunk returns 1 the loop moves the input to holder.position and calls again, ending
    // once pending is cleared. The caps of 50 calls and 40 probes fail a search that never
    // narrows.
    do {
      if (reader.readChunk(input, holder) == 1) input.position = holder.position; // the caller seeks
      assertTrue(++calls < 50);
    } while (reader.pending != null);
    assertEquals(547_700, input.position);
    assertTrue(probes[0] < 40);
  }

  /**
   * Time grows with the square of the fraction of the file. A proportional guess for 3_000_000 us
   * would be byte 300000, whose time is only 900_000 us.
   */
  private static long timeAt(long position, long size) {
    return (long) (10_000_000.0 * position / size * position / size);
  }

  @Test
  public void playerStateRejectsAForbiddenFlagCombination() {
    MediaPeriodId id = new MediaPeriodId(new Object());
    // With the first of the four trailing flags set alone the state is accepted. The first
    // together with the second, or the fourth alone, throws IllegalArgumentException.
    new PlayerState(id, 0, 10, 10, 0, true, false, false, false);
    assertThrows(IllegalArgumentException.class, () -> new PlayerState(id, 0, 10, 10, 0, true, true, false, false));
    assertThrows(IllegalArgumentException.class, () -> new PlayerState(id, 0, 10, 10, 0, false, false, false, true));
  }
}
