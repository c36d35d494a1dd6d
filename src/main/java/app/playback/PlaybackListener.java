/*
 * Told that a playback event happened.
 */
package app.playback;

public interface PlaybackListener {
    void onEvent();
}
