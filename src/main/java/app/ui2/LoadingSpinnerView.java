/*
 * A loading indicator: a fixed dot plus a ring that grows and fades on a repeating 1350 ms cycle.
 * The animator feeds progress from 0 to 1 into onDraw through invalidate. updateAnimation starts
 * or cancels it whenever attachment, view visibility or window visibility changes, so it runs only
 * while the view is actually visible. The view is hidden from accessibility services.
 */
package app.ui2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;

public final class LoadingSpinnerView extends View {
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        public float progress;

        public LoadingSpinnerView(Context context) {
            super(context);
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            animator.setDuration(1350);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            });
        }

        public void updateAnimation() {
            if (animator == null) return;
            // The animation also stays stopped on API 26+ when the system has animations turned
            // off, and onDraw then draws only the dot.
            boolean shouldAnimate = isAttachedToWindow()
                    && isShown()
                    && getWindowVisibility() == View.VISIBLE
                    && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                    || ValueAnimator.areAnimatorsEnabled());
            if (shouldAnimate && !animator.isStarted()) animator.start();
            if (!shouldAnimate && animator.isStarted()) animator.cancel();
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            updateAnimation();
        }

        @Override
        public void onDetachedFromWindow() {
            // The animator is cancelled before detach so the repeating animation stops
            // invalidating a view that is no longer in a window.
            animator.cancel();
            super.onDetachedFromWindow();
        }

        @Override
        public void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);
            updateAnimation();
        }

        @Override
        public void onWindowVisibilityChanged(int visibility) {
            super.onWindowVisibilityChanged(visibility);
            updateAnimation();
        }

        @Override
        public void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // Sizes scale with the smaller side, so the spinner stays round in a view that is not
            // square.
            float base = Math.min(getWidth(), getHeight());
            paint.setColor(0xfff24c70);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, base * 0.16f, paint);
            if (animator.isRunning()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(base * 0.075f);
                // Progress 0.5 gives alpha 83 and a radius of 0.33 of base. The ring fades to
                // nothing as it reaches 0.44.
                paint.setAlpha(Math.round(165 * (1f - progress)));
                canvas.drawCircle(cx, cy, base * (0.22f + progress * 0.22f), paint);
            }
        }
    }
