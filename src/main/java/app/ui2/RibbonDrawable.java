/*
 * Paints a filled ribbon across its bounds, with rounded left corners and a right edge slanting
 * inward toward the bottom; the corner size and slant grow with scale. One path and paint are
 * reused for every draw, and alpha and color filter are applied to that shared paint.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class RibbonDrawable extends Drawable {
    public final float scale;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();

    public RibbonDrawable(float scale) {
        this.scale = scale;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = this.getBounds();
        float left = bounds.left;
        float top = bounds.top;
        float width = bounds.width();
        float height = bounds.height();
        // Corner size is 14 times scale; at scale 2 the rounded corners span 28 pixels along each
        // edge.
        float size = this.scale * 14.0f;
        // Rounded on the left, slanted edge on the right
        this.path.reset();
        this.path.moveTo(left + size, top);
        this.path.lineTo(left + width, top);
        // The bottom-right point sits 20 times scale left of the top-right one, which forms the
        // slant.
        this.path.lineTo(left + width - this.scale * 20.0f, top + height);
        this.path.lineTo(left + size, top + height);
        // Each quadTo uses the bounds corner as its control point, curving between points size
        // away along both edges.
        this.path.quadTo(left, top + height, left, top + height - size);
        this.path.lineTo(left, top + size);
        this.path.quadTo(left, top, left + size, top);
        this.path.close();
        this.paint.setARGB(this.paint.getAlpha(), 255, 38, 59);
        canvas.drawPath(this.path, this.paint);
        this.paint.setShader(null);
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, since the rounded corners and slanted area leave parts of the bounds
        // unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
