/*
 * The reader a ReaderState hands its payload to.
 */
package app.player;

public interface ChunkTracker {
}
