/*
 * Builds a playable media source for a media item, fetched over HTTP with the default settings.
 */
package factory;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

public final class MediaSourceFactory {
    public static Object createSource(Object content) {
        return new DefaultMediaSourceFactory(new DefaultHttpDataSource.Factory()).createMediaSource((MediaItem) content);
    }
}
