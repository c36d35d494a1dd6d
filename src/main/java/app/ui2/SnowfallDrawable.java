/*
 * Fills its bounds with a dark vertical gradient, or with a center-cropped bitmap under a
 * translucent dark overlay, and then draws 36 snowflakes. Flake positions are kept as fractions of
 * the bounds, so they follow any resize. While running, run() reschedules itself about every 33 ms
 * to advance the flakes, and start and stop switch that loop on and off. After the bitmap changes,
 * onBoundsChange must be called to rebuild the shader.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.util.Random;

public final class SnowfallDrawable extends Drawable implements Runnable, Animatable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float flakeScale;
    /**
     * These are parallel per-flake arrays. xs and ys are fractions in [0, 1) of the bounds. radii
     * sets the fall rate in run(), while speeds sets the drawn circle size in draw().
     */
    public final float[] xs = new float[36];
    public final float[] ys = new float[36];
    public final float[] radii = new float[36];
    public final float[] speeds = new float[36];
    public final float[] phases = new float[36];
    public Shader shader;
    public Bitmap bitmap;
    public float phase;
    public boolean running;
    public long lastFrameTime;
    public int alpha = 255;
    public boolean enabled = true;

    public SnowfallDrawable(float flakeScale) {
        this.flakeScale = flakeScale;
        // The fixed seed gives the same flake layout every time the drawable is created.
        Random random = new Random(24512);
        for (int index = 0; index < xs.length; index++) {
            xs[index] = random.nextFloat();
            ys[index] = random.nextFloat();
            // The ranges are: radii 8 to 22, speeds 0.7 to 1.8, and phases 0 to about 2π.
            radii[index] = 8f + random.nextFloat() * 14f;
            speeds[index] = 0.7f + random.nextFloat() * 1.1f;
            phases[index] = random.nextFloat() * 6.28f;
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        if (bitmap == null) {
            // max(1, ...) keeps the gradient from having zero length when the bounds are empty.
            shader = new LinearGradient(0f, 0f, 0f, Math.max(1, bounds.height()),
                    0xff080d18, 0xff101729, Shader.TileMode.CLAMP);
            return;
        }
        // Center-crop the background bitmap to the bounds
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(),
                bounds.height() / (float) bitmap.getHeight());
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((bounds.width() - bitmap.getWidth() * scale) / 2f,
                (bounds.height() - bitmap.getHeight() * scale) / 2f);
        bitmapShader.setLocalMatrix(matrix);
        shader = bitmapShader;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        paint.setShader(shader);
        // An opaque color makes the shader draw at full alpha, whatever alpha the flakes left on
        // the paint.
        paint.setColor(0xff000000);
        canvas.drawRect(0f, 0f, bounds.width(), bounds.height(), paint);
        paint.setShader(null);
        if (bitmap != null) {
            canvas.drawColor(0x99080d18);
        }
        if (enabled) {
            paint.setColor(0xffd9ecff);
            for (int index = 0; index < xs.length; index++) {
                // Flake alpha cycles through 90, 112, 134 and 156 by index and is then scaled by
                // the drawable alpha. For example, 134 at alpha 128 gives 67.
                int particleAlpha = 90 + (index % 4) * 22;
                paint.setAlpha((int) (particleAlpha * alpha / 255f));
                // Each flake sways sideways by up to 8 × flakeScale pixels on a slow sine wave.
                float wobble = (float) Math.sin(phase * 0.3f + phases[index]) * flakeScale * 8f;
                canvas.drawCircle(xs[index] * bounds.width() + wobble,
                        ys[index] * bounds.height(),
                        SnowfallDrawable.this.flakeScale * speeds[index], paint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int value) {
        alpha = value;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void start() {
        // This does nothing while snowfall is disabled, so no frames are scheduled for hidden
        // flakes.
        if (!running && enabled) {
            running = true;
            lastFrameTime = SystemClock.uptimeMillis();
            scheduleSelf(this, lastFrameTime + 33L);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Elapsed time is capped at 0.1 s so that a long gap between frames cannot make flakes
        // jump.
        float seconds = Math.min(0.1f, (now - lastFrameTime) / 1000f);
        lastFrameTime = now;
        phase += seconds;
        int height = Math.max(1, getBounds().height());
        for (int index = 0; index < ys.length; index++) {
            // Each flake falls radii × flakeScale pixels per second, converted to a fraction of
            // the height, and % 1 wraps it back to the top. For example, radius 10, scale 2, 33 ms
            // and height 1000 move it 0.00066.
            ys[index] = (radii[index] * flakeScale * seconds / height + ys[index]) % 1f;
        }
        invalidateSelf();
        scheduleSelf(this, now + 33L);
    }
}
