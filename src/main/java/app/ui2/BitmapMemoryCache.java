/*
 * An LRU cache of bitmaps keyed by string, whose capacity is counted in bytes because each entry
 * weighs its bitmap's byte count.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapMemoryCache extends LruCache<String, Bitmap> {
        // Selects the sizing rule; every variant counts bitmap bytes.
        public final int variant;

        /**
         * The size is a byte budget. For example, 8 MiB holds two 1024×1024 ARGB_8888 bitmaps of 4
         * MiB each.
         */
        public BitmapMemoryCache(int size, int variant) {
            super(size);
            this.variant = variant;
        }

        @Override
        public int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    }
