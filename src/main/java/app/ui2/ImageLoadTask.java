/*
 * Downloads one image URL in the background and stores the bitmap in the shared LRU cache under
 * that URL. It then posts an ImageApplyTask to the activity's UI handler with the view and
 * onLoaded. A null bitmap or an exception posts nothing, so onLoaded never runs for a failed load.
 * Exceptions are only logged as warnings.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.dalvorio.rebuilt.MainActivity;

import app.image.ImageApplyTask;

public final class ImageLoadTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final LruCache<String, Bitmap> cache;
    public final ImageView imageView;
    public final Runnable onLoaded;
    public ImageLoadTask(MainActivity activity, String url, LruCache<String, Bitmap> cache,
            ImageView imageView, Runnable onLoaded) {
        this.activity = activity;
        this.url = url;
        this.cache = cache;
        this.imageView = imageView;
        this.onLoaded = onLoaded;
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = MainActivity.downloadBitmap(url);
            // LruCache rejects null values, so a null result is neither cached nor applied.
            if (bitmap != null) {
                cache.put(url, bitmap);
                activity.uiHandler.post(new ImageApplyTask(activity, imageView, bitmap, onLoaded, 3));
            }
        } catch (Exception error) {
            Log.w("DalvorioImages", "Image could not be loaded", error);
        }
    }
}
