/*
 * The state of one running chunk search: the target, the bounds narrowed so far and the position
 * of the next probe, estimated by linear interpolation between the bounds.
 */
package extractor;

public final class PendingChunk {
    public final long seekTimeUs, target;
    public long floorTime, ceilingTime, floorPosition, ceilingPosition, nextPosition;
    public long stepSize;

    public PendingChunk(long seekTimeUs, long target, long floorTime, long ceilingTime,
            long floorPosition, long ceilingPosition) {
        this.seekTimeUs = seekTimeUs;
        this.target = target;
        this.floorTime = floorTime;
        this.ceilingTime = ceilingTime;
        this.floorPosition = floorPosition;
        this.ceilingPosition = ceilingPosition;
        nextPosition = estimatePosition(target, floorTime, ceilingTime, floorPosition, ceilingPosition, stepSize);
    }

    // Interpolates the target between the bounds, stepped back by stepSize and kept inside them.
    public static long estimatePosition(long target, long floorTime, long ceilingTime,
            long floorPosition, long ceilingPosition, long stepSize) {
        if (floorPosition + 1 >= ceilingPosition || floorTime + 1 >= ceilingTime) return floorPosition;
        long estimate = floorPosition + (long) ((double) (target - floorTime) * (ceilingPosition - floorPosition)
                / (ceilingTime - floorTime)) - stepSize;
        return Math.max(floorPosition, Math.min(estimate, ceilingPosition - 1));
    }
}
