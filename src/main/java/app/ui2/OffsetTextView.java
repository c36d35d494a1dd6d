/*
 * Draws ordinary TextView content shifted sideways by offset, while layout and measurement stay
 * unchanged.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

// Text view whose content is drawn shifted horizontally by offset.
public final class OffsetTextView extends TextView {
    public float offset;
    public OffsetTextView(Context c) {super(c);}
    /**
     * save and restoreToCount stop the translation from affecting later drawing on the same
     * canvas.
     */
    @Override public void onDraw(Canvas canvas) {int count = canvas.save(); canvas.translate(offset, 0f); super.onDraw(canvas); canvas.restoreToCount(count);}
}
