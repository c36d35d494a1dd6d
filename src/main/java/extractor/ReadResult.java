/*
 * One probe's outcome: -3 gives up, -2 means the target lies after the chunk read, so timeUs and
 * position are where the search floor moves to; -1 means it lies before, and they are the new
 * ceiling; 0 means position is the answer.
 */
package extractor;

public final class ReadResult {
    public final int outcome;
    public final long timeUs;
    public final long position;

    public ReadResult(int outcome, long timeUs, long position) {
        this.outcome = outcome;
        this.timeUs = timeUs;
        this.position = position;
    }
}
