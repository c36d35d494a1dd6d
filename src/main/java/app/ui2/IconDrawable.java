/*
 * Draws named white icons on a 24-unit grid scaled to the drawable's bounds. draw chooses the
 * shapes with a string switch and reuses one Paint and one Path, and an unknown name draws
 * nothing.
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

public final class IconDrawable extends Drawable {
    /**
     * Shared by all instances and built once in the static block, since its shape does not depend
     * on name or size.
     */
    public static final Path gearPath;
    // Gear outline on a 24x24 grid with a hole in the middle.
    static {
        Path path = new Path();
        // The 32 vertices start at the top (-π/2) and step 11.25°. Radii follow the pattern 10.5,
        // 10.5, 8, 8 from i%4<2, so each group of four vertices forms one tooth, giving 8 teeth.
        for (int i = 0; i < 32; i++) {
            double angle = -Math.PI / 2.0 + i * 2.0 * Math.PI / 32.0;
            float radius = i % 4 < 2 ? 10.5f : 8.0f;
            float x = 12f + (float)Math.cos(angle) * radius;
            float y = 12f + (float)Math.sin(angle) * radius;
            if (i == 0) path.moveTo(x,y); else path.lineTo(x,y);
        }
        path.close();
        // Under EVEN_ODD fill this 3.2-radius circle stays unpainted as a hole, whatever its
        // winding direction.
        path.addCircle(12f, 12f, 3.2f, Path.Direction.CW);
        path.setFillType(Path.FillType.EVEN_ODD);
        gearPath = path;
    }
    /**
     * path is scratch storage that is reset before every shape, so no shape carries over between
     * draws.
     */
    public final String name;public final int size;public final Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);public final Path path=new Path();
    /**
     * size is the intrinsic edge in pixels, 24 times dp truncated, so dp 2.75 gives 66. line reads
     * x,y pairs, moving to the first pair and drawing lines through the rest, and needs an even
     * count of at least two values.
     */
    public IconDrawable(String name,float dp){this.name=name;size=(int)(24f*dp);paint.setColor(Color.WHITE);paint.setStrokeWidth(2.2f);paint.setStrokeCap(Paint.Cap.ROUND);paint.setStrokeJoin(Paint.Join.ROUND);}    public void line(Canvas c,float ... p){path.reset();path.moveTo(p[0],p[1]);for(int i=2;i<p.length;i+=2)path.lineTo(p[i],p[i+1]);c.drawPath(path,paint);}
    /**
     * The scale maps 24 grid units onto the bounds, so non-square bounds stretch the icon. The
     * style resets to STROKE on each draw because several cases switch it to FILL, and play and
     * pause paint black, then restore white for later icons.
     */
    @Override public void draw(Canvas c){Rect b=getBounds();c.save();c.translate(b.left,b.top);c.scale(b.width()/24f,b.height()/24f);paint.setStyle(Paint.Style.STROKE);switch(name){case "rewind":paint.setStyle(Paint.Style.FILL);path.reset();path.moveTo(11,5);path.lineTo(3,12);path.lineTo(11,19);path.close();c.drawPath(path,paint);path.reset();path.moveTo(21,5);path.lineTo(13,12);path.lineTo(21,19);path.close();c.drawPath(path,paint);break;case "forward":paint.setStyle(Paint.Style.FILL);path.reset();path.moveTo(3,5);path.lineTo(11,12);path.lineTo(3,19);path.close();c.drawPath(path,paint);path.reset();path.moveTo(13,5);path.lineTo(21,12);path.lineTo(13,19);path.close();c.drawPath(path,paint);break;case "volume":line(c,3,9,7,9,12,5,12,19,7,15,3,15,3,9);c.drawArc(9,4,21,20,-55,110,false,paint);break;case "mute":line(c,3,9,7,9,12,5,12,19,7,15,3,15,3,9);line(c,16,9,21,15);line(c,21,9,16,15);break;case "fullscreen":line(c,3,9,3,3,9,3);line(c,15,3,21,3,21,9);line(c,21,15,21,21,15,21);line(c,9,21,3,21,3,15);break;case "pip":c.drawRoundRect(2,4,22,20,1,1,paint);c.drawRect(12,9,19,15,paint);break;case "cast":line(c,3,7,3,4,22,4,22,20,18,20);c.drawArc(-6,13,12,31,-90,90,false,paint);c.drawArc(-3,16,6,25,-90,90,false,paint);paint.setStyle(Paint.Style.FILL);c.drawCircle(2,21,1.3f,paint);break;case "settings":paint.setStyle(Paint.Style.FILL);c.drawPath(gearPath,paint);break;case "share":paint.setStyle(Paint.Style.FILL);c.drawCircle(5,12,2.5f,paint);c.drawCircle(19,5,2.5f,paint);c.drawCircle(19,19,2.5f,paint);paint.setStyle(Paint.Style.STROKE);line(c,7,11,17,6);line(c,7,13,17,18);break;case "play":paint.setARGB(paint.getAlpha(),0,0,0);paint.setStyle(Paint.Style.FILL);path.reset();path.moveTo(8,5);path.lineTo(19,12);path.lineTo(8,19);path.close();c.drawPath(path,paint);paint.setARGB(paint.getAlpha(),255,255,255);break;case "pause":paint.setARGB(paint.getAlpha(),0,0,0);paint.setStyle(Paint.Style.FILL);c.drawRect(7,5,10,19,paint);c.drawRect(14,5,17,19,paint);paint.setARGB(paint.getAlpha(),255,255,255);break;case "back":line(c,14,3,5,12,14,21);line(c,5,12,22,12);break;case "lock":c.drawRoundRect(5,10,19,21,2,2,paint);c.drawArc(8,2,16,15,180,180,false,paint);c.drawCircle(12,15,1,paint);break;case "quality":c.drawRoundRect(2,4,22,20,3,3,paint);line(c,6,9,6,15);line(c,10,9,10,15);line(c,6,12,10,12);line(c,14,9,14,15,16,15);c.drawArc(13,9,21,15,-90,180,false,paint);break;}c.restore();}
    /**
     * Translucent because only the shapes are painted and the rest of the bounds stays
     * transparent.
     */
    @Override public int getOpacity(){return PixelFormat.TRANSLUCENT;}
    @Override public int getIntrinsicWidth(){return size;}
    @Override public int getIntrinsicHeight(){return size;}
    /**
     * Alpha and colour filter are set on the shared paint, so they apply to every shape drawn
     * afterwards.
     */
    @Override public void setAlpha(int a){paint.setAlpha(a);}    @Override public void setColorFilter(ColorFilter f){paint.setColorFilter(f);}
}
