/*
 * Sets the builder's capture policy so that any app may record the resulting audio.
 */
package app.ui2;

import android.media.AudioAttributes;

public abstract class AudioPolicyHelper {
    public static void allowCaptureByAll(AudioAttributes.Builder builder) {
        builder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
    }
}
