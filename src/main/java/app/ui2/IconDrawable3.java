/*
 * Draws one of a few stroked outline icons, picked by name, into any bounds. draw maps the bounds
 * onto a 24x24 grid with translate and scale, then paints round-capped strokes in the given color.
 * The intrinsic size is 22 times scale, and alpha and color filter go straight to the shared Paint
 * used by draw.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class IconDrawable3 extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final String name;
    public final int size;
    public final int color;

    public IconDrawable3(String name, float scale, int color) {
        this.name = name;
        // Scale 2.0 gives 44 pixels for both intrinsic width and height; any fraction is
        // truncated.
        this.size = (int) (22.0f * scale);
        this.color = color;
    }

    @Override
    public final void draw(Canvas canvas) {
        // save and the matching restore keep the translate and scale from affecting whatever the
        // canvas draws next.
        canvas.save();
        Rect bounds = getBounds();
        canvas.translate(bounds.left, bounds.top);
        // The icons are drawn on a 24x24 grid
        canvas.scale(bounds.width() / 24.0f, bounds.height() / 24.0f);
        this.paint.setColor(this.color & 0xFFFFFF | this.paint.getAlpha() << 24);
        // Stroke width is in grid units, so it grows with the bounds: on 48-pixel bounds it is 3.6
        // pixels.
        this.paint.setStrokeWidth(1.8f);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        // name is compared with equals, so it must not be null; any name other than the three
        // checked gets the last shape.
        if (name.equals("Events")) {
            canvas.drawCircle(12.0f, 12.0f, 2.0f, this.paint);
            // Arcs from -55 to 55 degrees lie on the right and from 125 to 235 on the left, at two
            // radii around the centre dot.
            canvas.drawArc(6.0f, 6.0f, 18.0f, 18.0f, -55.0f, 110.0f, false, this.paint);
            canvas.drawArc(6.0f, 6.0f, 18.0f, 18.0f, 125.0f, 110.0f, false, this.paint);
            canvas.drawArc(2.0f, 2.0f, 22.0f, 22.0f, -55.0f, 110.0f, false, this.paint);
            canvas.drawArc(2.0f, 2.0f, 22.0f, 22.0f, 125.0f, 110.0f, false, this.paint);
        } else if (name.equals("Categories")) {
            // Row and column each take 3 and 13, giving a 2x2 grid of 7-unit rounded squares with
            // a 3-unit gap.
            for (int row = 3; row < 20; row += 10) {
                for (int column = 3; column < 20; column += 10) {
                    canvas.drawRoundRect(column, row, column + 7, row + 7, 1.5f, 1.5f, this.paint);
                }
            }
        } else if (name.equals("Menu")) {
            // Three horizontal lines at y 6, 12 and 18.
            for (int y = 6; y <= 18; y += 6) {
                canvas.drawLine(4.0f, y, 20.0f, y, this.paint);
            }
        } else {
            // Circle, tall oval and horizontal line all share the centre point (12, 12).
            canvas.drawCircle(12.0f, 12.0f, 9.0f, this.paint);
            canvas.drawOval(7.0f, 3.0f, 17.0f, 21.0f, this.paint);
            canvas.drawLine(3.0f, 12.0f, 21.0f, 12.0f, this.paint);
        }
        canvas.restore();
    }

    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.size;
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.size;
    }
}
