/*
 * Maps a seek time to the target value that a chunk search aims for.
 */
package extractor;

public interface SeekMap {
    long positionForTime(long timeUs);
}
