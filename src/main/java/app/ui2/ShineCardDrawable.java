/*
 * Paints a rounded card: inside a rounded-rectangle clip it fills a diagonal gradient, adds a
 * faint slanted highlight band and darkens the lower half, then strokes a border outside the clip.
 * The one Paint and both Paths are reused across draw calls, so each step resets the shader, style
 * or path it relies on.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class ShineCardDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path clipPath = new Path();
    public final Path shinePath = new Path();
    public final float cornerRadius;
    public final float strokeWidth;

    public ShineCardDrawable(float density) {
        this.cornerRadius = 14f * density;
        this.strokeWidth = density;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float width = bounds.width();
        float height = bounds.height();
        float left = bounds.left;
        float top = bounds.top;
        clipPath.reset();
        clipPath.addRoundRect(left, top, left + width, top + height, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        // The base fill runs from the top-left corner to a point 72% of the way across the bottom
        // edge, so the gradient is diagonal rather than vertical.
        paint.setShader(new LinearGradient(
                left,
                top,
                left + width * 0.72f,
                top + height,
                new int[]{0xFF20232D, 0xFF12141B, 0xFF07090D},
                null,
                Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, left + width, top + height, paint);
        paint.setShader(new LinearGradient(
                left + width * 0.45f,
                top,
                left + width * 0.70f,
                top + height,
                new int[]{0x00FFFFFF, 0x09FFFFFF, 0x00FFFFFF},
                null,
                Shader.TileMode.CLAMP));
        shinePath.reset();
        // The highlight is a parallelogram that leans left. For 100x50 bounds at the origin, its
        // top edge spans x 64 to 78 and its bottom edge spans x 32 to 46, so each edge is 14 wide.
        shinePath.moveTo(left + width * 0.64f, top);
        shinePath.lineTo(left + width * 0.78f, top);
        shinePath.lineTo(left + width * 0.46f, top + height);
        shinePath.lineTo(left + width * 0.32f, top + height);
        shinePath.close();
        canvas.drawPath(shinePath, paint);
        paint.setShader(new LinearGradient(
                left,
                top + height * 0.55f,
                left,
                top + height,
                0x00000000,
                0xBB000000,
                Shader.TileMode.CLAMP));
        // The rectangle starts at 50% of the height but the gradient starts at 55%. CLAMP keeps
        // the 50–55% band at the first color, which is fully transparent.
        canvas.drawRect(left, top + height * 0.50f, left + width, top + height, paint);
        // The shader is cleared and the clip restored before the border, so the stroke uses the
        // plain color and is not cut off by the clip.
        paint.setShader(null);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFF30343E);
        // The border is inset by half the stroke width, so the whole line stays inside the bounds.
        canvas.drawRoundRect(
                left + strokeWidth / 2f,
                top + strokeWidth / 2f,
                left + width - strokeWidth / 2f,
                top + height - strokeWidth / 2f,
                cornerRadius,
                cornerRadius,
                paint);
        // The style goes back to FILL because the next draw call fills with this same Paint.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return android.graphics.PixelFormat.TRANSLUCENT;
    }
}
