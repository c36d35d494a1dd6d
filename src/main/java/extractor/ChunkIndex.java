/*
 * The fixed bounds of a chunk search: the seek map and the times and byte positions of the first
 * and last chunk.
 */
package extractor;

public final class ChunkIndex {
    public final SeekMap seekMap;
    public final long floorTime, ceilingTime, floorPosition, ceilingPosition;

    public ChunkIndex(SeekMap seekMap, long durationUs, long floorTime, long ceilingTime,
            long floorPosition, long ceilingPosition) {
        this.seekMap = seekMap;
        this.floorTime = floorTime;
        this.ceilingTime = ceilingTime;
        this.floorPosition = floorPosition;
        this.ceilingPosition = ceilingPosition;
    }
}
