/*
 * Draws one line of centered text and makes changed digits roll vertically when the value is
 * updated. setText compares the old and new strings position by position. An equal-length update
 * that turns at least one digit into a different digit sets progress to 0 and starts a 350 ms
 * animator, with a SpinnerFrameListener given this view. onDraw treats any progress below 1 as
 * mid-animation: it slides each such old digit up and out while the new digit rises into its own
 * clipped cell. Any running animator is cancelled on each new value and ended on detach, so at
 * most one animation runs and a detached view keeps no half-rolled digit.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;

import anim.SpinnerFrameListener;

public final class RollingTextView extends View {
    public String text = "";
    public String previousText = "";
    public float progress = 1f;
    public float textSize = 14f;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ValueAnimator animator;

    public RollingTextView(Context context) {
        super(context);
        paint.setColor(0xffffffff);
        paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
    }

    public void setText(String value) {
        // A null value throws here. An equal value returns at once, so it neither redraws nor
        // cancels an animation that is already running.
        if (value.equals(text)) {
            return;
        }
        // Read before any state changes. A detached view only gets the new text drawn at its final
        // position, with no animation.
        boolean canAnimate = super.isAttachedToWindow();
        if (animator != null) {
            animator.cancel();
        }
        previousText = text;
        text = value;
        // Reset to 1 so that an update without animation draws plainly, even if the previous
        // animation was cancelled part way.
        progress = 1f;
        // Animate only when at least one digit changed in place
        boolean changed = false;
        if (previousText.length() == text.length()) {
            for (int index = 0; index < text.length(); index++) {
                if (previousText.charAt(index) != text.charAt(index)
                        && Character.isDigit(previousText.charAt(index))
                        && Character.isDigit(text.charAt(index))) {
                    changed = true;
                }
            }
        }
        // The global animator switch can only be queried from API level O on, so below that the
        // check is skipped and the animation always runs.
        if (changed && canAnimate && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || ValueAnimator.areAnimatorsEnabled())) {
            progress = 0f;
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(350L);
            animator.addUpdateListener(new SpinnerFrameListener(this, 4));
            animator.start();
        }
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().scaledDensity;
        // Text longer than 12 characters is capped at 13 sp. For example, textSize 14 with a
        // 15-character string gives 13 times scaledDensity pixels.
        paint.setTextSize((text.length() > 12 ? Math.min(textSize, 13f) : textSize) * density);
        float textWidth = paint.measureText(text);
        // If the text is still wider than the view, its size is scaled down in proportion. For
        // example, a 250 px measurement in a 200 px view multiplies the size by 0.8. The
        // positive-width check keeps the division from using zero.
        if (textWidth > getWidth() && textWidth > 0f) {
            paint.setTextSize(paint.getTextSize() * getWidth() / textWidth);
        }
        textWidth = paint.measureText(text);
        float x = (getWidth() - textWidth) / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so this centers the ascent-to-descent box vertically and places the
        // baseline inside it.
        float y = (getHeight() - metrics.ascent - metrics.descent) / 2f;
        float height = metrics.descent - metrics.ascent;
        for (int index = 0; index < text.length(); index++) {
            String current = text.substring(index, index + 1);
            float width = paint.measureText(current);
            // This repeats the per-position test from setText, so only digits that were replaced
            // by other digits roll.
            if (progress < 1f && previousText.length() == text.length()
                    && previousText.charAt(index) != text.charAt(index)
                    && Character.isDigit(previousText.charAt(index))
                    && Character.isDigit(text.charAt(index))) {
                canvas.save();
                canvas.clipRect(x, y + metrics.ascent, x + width, y + metrics.descent);
                // At progress p, the old digit sits p line-heights above the baseline and the new
                // one sits 1-p below it. At p = 0.5 each is half a line off, and the clip
                // rectangle hides whatever falls outside this character's cell.
                canvas.drawText(previousText.substring(index, index + 1), x, y - height * progress, paint);
                canvas.drawText(current, x, y + height * (1f - progress), paint);
                canvas.restore();
            } else {
                canvas.drawText(current, x, y, paint);
            }
            x += width;
        }
    }
}
