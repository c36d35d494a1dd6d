/*
 * Process-wide constants for the readers: the platform's SDK level and one shared empty byte array.
 */
package app.playback;

import android.os.Build;

public final class Config {
    public static final int sdkVersion = Build.VERSION.SDK_INT;
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
}
