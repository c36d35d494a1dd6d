/*
 * Draws small stroked icons in one of two modes, fixed by which constructor is used. The String
 * constructor picks mode 0, where draw maps the bounds onto a 24x24 grid and traces the outline
 * named by icon. The PlayerActivity constructor picks mode 1, where draw sizes a white back arrow
 * in density-scaled units through that activity. Both modes share one Paint, so setAlpha and
 * setColorFilter reach whichever shape is drawn.
 */
package app.ui2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dalvorio.rebuilt.PlayerActivity;

public final class IconDrawable2 extends Drawable {
    public final Paint paint;
    // 0 draws a named menu icon, 1 draws a back arrow
    public final int mode;
    /**
     * Holds a String icon name in mode 0 and the PlayerActivity in mode 1. draw casts it by mode,
     * so the wrong kind throws ClassCastException.
     */
    public final Object icon;
    /**
     * Matches the first case in draw, getOpacity, setAlpha and setColorFilter.
     */
    public static final int DEFAULT_MODE = 0;

    public IconDrawable2(int color, String icon) {
        this.mode = DEFAULT_MODE;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.icon = icon;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        // The width is in grid units, because draw scales the canvas first: on 48px bounds it
        // becomes 3.4px.
        paint.setStrokeWidth(1.7f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Reads the values as x,y pairs and joins them with straight segments without closing the
     * path, so closed shapes repeat their first point at the end, as the play triangle and Join Us
     * outline do. An odd count throws at array[i + 1], and fewer than two values throws at the
     * start.
     */
    public void drawPolyline(Canvas canvas, float... array) {
        Path path = new Path();
        path.moveTo(array[0], array[1]);
        for (int i = 2; i < array.length; i += 2) {
            path.lineTo(array[i], array[i + 1]);
        }
        canvas.drawPath(path, this.paint);
    }

    @Override
    public final void draw(Canvas canvas) {
        switch (mode) {
            case DEFAULT_MODE:
                Rect bounds = getBounds();
                // save and restore bracket the translate and scale, so later drawing on the same
                // canvas is not affected.
                canvas.save();
                canvas.translate(bounds.left, bounds.top);
                // Icons are drawn on a 24x24 grid
                canvas.scale(bounds.width() / 24.0f, bounds.height() / 24.0f);
                // A name with no case draws nothing. Several names share a glyph, such as Player
                // Render and Network Stream.
                switch (((String) icon)) {
                    case "Website":
                        canvas.drawCircle(12.0f, 12.0f, 9.0f, paint);
                        canvas.drawOval(8.0f, 3.0f, 16.0f, 21.0f, paint);
                        drawPolyline(canvas, 3.0f, 12.0f, 21.0f, 12.0f);
                        break;
                    case "Share App":
                        canvas.drawCircle(5.0f, 12.0f, 2.0f, paint);
                        canvas.drawCircle(18.0f, 5.0f, 2.0f, paint);
                        canvas.drawCircle(18.0f, 19.0f, 2.0f, paint);
                        drawPolyline(canvas, 7.0f, 11.0f, 16.0f, 6.0f);
                        drawPolyline(canvas, 7.0f, 13.0f, 16.0f, 18.0f);
                        break;
                    case "Player Render":
                    case "Network Stream":
                        canvas.drawRoundRect(3.0f, 4.0f, 21.0f, 17.0f, 2.0f, 2.0f, paint);
                        drawPolyline(canvas, 10.0f, 8.0f, 15.0f, 10.5f, 10.0f, 13.0f, 10.0f, 8.0f);
                        drawPolyline(canvas, 8.0f, 21.0f, 16.0f, 21.0f);
                        break;
                    case "WhatsApp Channel":
                        canvas.drawRoundRect(3.0f, 3.0f, 21.0f, 18.0f, 5.0f, 5.0f, paint);
                        drawPolyline(canvas, 7.0f, 18.0f, 5.0f, 21.0f, 12.0f, 18.0f);
                        drawPolyline(canvas, 8.0f, 7.0f, 8.0f, 10.0f, 11.0f, 13.0f, 15.0f, 14.0f, 16.0f, 11.0f);
                        break;
                    case "Update App":
                        drawPolyline(canvas, 12.0f, 3.0f, 12.0f, 15.0f, 8.0f, 11.0f);
                        drawPolyline(canvas, 12.0f, 15.0f, 16.0f, 11.0f);
                        drawPolyline(canvas, 4.0f, 15.0f, 4.0f, 20.0f, 20.0f, 20.0f, 20.0f, 15.0f);
                        break;
                    case "Exit":
                        drawPolyline(canvas, 12.0f, 4.0f, 4.0f, 4.0f, 4.0f, 20.0f, 12.0f, 20.0f);
                        drawPolyline(canvas, 9.0f, 12.0f, 21.0f, 12.0f, 17.0f, 8.0f);
                        drawPolyline(canvas, 21.0f, 12.0f, 17.0f, 16.0f);
                        break;
                    case "Floating Player":
                        canvas.drawRoundRect(3.0f, 4.0f, 21.0f, 19.0f, 2.0f, 2.0f, paint);
                        canvas.drawRoundRect(12.0f, 11.0f, 18.0f, 16.0f, 1.0f, 1.0f, paint);
                        break;
                    case "Copyright":
                        canvas.drawCircle(12.0f, 12.0f, 9.0f, paint);
                        // The arc sweeps clockwise from 45 to 315 degrees, leaving a 90-degree gap
                        // on the right side that forms the C of the symbol.
                        canvas.drawArc(8.0f, 8.0f, 16.0f, 16.0f, 45.0f, 270.0f, false, paint);
                        break;
                    case "Playlists":
                        drawPolyline(canvas, 3.0f, 6.0f, 15.0f, 6.0f);
                        drawPolyline(canvas, 3.0f, 11.0f, 13.0f, 11.0f);
                        drawPolyline(canvas, 3.0f, 16.0f, 10.0f, 16.0f);
                        drawPolyline(canvas, 14.0f, 16.0f, 21.0f, 16.0f);
                        drawPolyline(canvas, 17.5f, 12.5f, 17.5f, 19.5f);
                        break;
                    case "Notice":
                    case "Welcome prompt":
                        canvas.drawArc(7.0f, 3.0f, 17.0f, 13.0f, 180.0f, 180.0f, false, paint);
                        drawPolyline(canvas, 7.0f, 8.0f, 7.0f, 13.0f, 4.0f, 17.0f, 20.0f, 17.0f, 17.0f, 13.0f, 17.0f, 8.0f);
                        canvas.drawArc(10.0f, 18.0f, 14.0f, 22.0f, 0.0f, 180.0f, false, paint);
                        break;
                    case "Force Low Quality":
                        drawPolyline(canvas, 4.0f, 16.0f, 4.0f, 20.0f);
                        drawPolyline(canvas, 9.0f, 12.0f, 9.0f, 20.0f);
                        drawPolyline(canvas, 14.0f, 8.0f, 14.0f, 20.0f);
                        drawPolyline(canvas, 19.0f, 4.0f, 19.0f, 20.0f);
                        break;
                    case "Discord":
                        canvas.drawRoundRect(3.0f, 5.0f, 21.0f, 18.0f, 5.0f, 5.0f, paint);
                        canvas.drawCircle(9.0f, 11.0f, 1.0f, paint);
                        canvas.drawCircle(15.0f, 11.0f, 1.0f, paint);
                        drawPolyline(canvas, 7.0f, 18.0f, 6.0f, 21.0f);
                        drawPolyline(canvas, 17.0f, 18.0f, 18.0f, 21.0f);
                        break;
                    case "Paste":
                        canvas.drawRoundRect(5.0f, 5.0f, 19.0f, 21.0f, 2.0f, 2.0f, paint);
                        canvas.drawRoundRect(9.0f, 3.0f, 15.0f, 8.0f, 1.0f, 1.0f, paint);
                        break;
                    case "Join Us":
                        drawPolyline(canvas, 3.0f, 10.0f, 21.0f, 3.0f, 17.0f, 21.0f, 11.0f, 15.0f, 3.0f, 10.0f);
                        drawPolyline(canvas, 11.0f, 15.0f, 21.0f, 3.0f);
                        break;
                    case "Contact Us":
                        canvas.drawRoundRect(3.0f, 5.0f, 21.0f, 19.0f, 2.0f, 2.0f, paint);
                        drawPolyline(canvas, 4.0f, 7.0f, 12.0f, 13.0f, 20.0f, 7.0f);
                        break;
                }
                canvas.restore();
                break;
            default:
                float exactCenterX = getBounds().exactCenterX();
                float exactCenterY = getBounds().exactCenterY();
                float dpToPx = ((PlayerActivity)icon).dpToPx(9.0f);
                // Color, width, cap and shadow are set on every draw because the mode 1
                // constructor leaves the paint at its defaults.
                paint.setARGB(paint.getAlpha(), 255, 255, 255);
                paint.setStrokeWidth(((PlayerActivity) icon).dpToPx(2.0f));
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setShadowLayer(((PlayerActivity) icon).dpToPx(2.0f), 0.0f, 0.0f, Color.BLACK);
                // The arrow is a horizontal shaft 18dp long through the center. Two 45-degree
                // strokes run from its left tip, reaching 9dp up and 9dp down.
                canvas.drawLine(exactCenterX - dpToPx, exactCenterY, exactCenterX + dpToPx, exactCenterY, paint);
                canvas.drawLine(exactCenterX - dpToPx, exactCenterY, exactCenterX, exactCenterY - dpToPx, paint);
                canvas.drawLine(exactCenterX - dpToPx, exactCenterY, exactCenterX, exactCenterY + dpToPx, paint);
                break;
        }
    }

    @Override
    public final int getOpacity() {
        // Translucent in both modes, since the strokes and shadow leave parts of the bounds
        // uncovered.
        switch (mode) {
            case DEFAULT_MODE:
                return PixelFormat.TRANSLUCENT;
            default:
                return PixelFormat.TRANSLUCENT;
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        switch (mode) {
            case DEFAULT_MODE:
                paint.setAlpha(alpha);
                return;
            default:
                paint.setAlpha(alpha);
                return;
        }
    }

    /**
     * Both branches forward to the shared paint, so the mode makes no difference here.
     */
    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        switch (mode) {
            case DEFAULT_MODE:
                paint.setColorFilter(colorFilter);
                return;
            default:
                paint.setColorFilter(colorFilter);
                return;
        }
    }

    /**
     * Mode 1 keeps the activity only for converting dp to pixels while drawing.
     */
    public IconDrawable2(PlayerActivity activity) {
        this.mode = 1;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.icon = activity;
    }
}
