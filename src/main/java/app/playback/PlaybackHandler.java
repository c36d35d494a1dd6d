/*
 * Handles one playback message.
 */
package app.playback;

public interface PlaybackHandler {
    void handle(Object message);
}
