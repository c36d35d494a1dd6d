/*
 * Applies each animation frame to its view, by kind: 2 rolls a match card's two ribbon labels up
 * by one label height during the last tenth of each cycle, 3 slides a source chip by the animated
 * offset, and 4 moves a rolling score to the animated progress.
 */
package anim;

import android.animation.ValueAnimator;

import app.ui2.MatchCardView2;
import app.ui2.OffsetTextView;
import app.ui2.RollingTextView;

public final class SpinnerFrameListener implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

    public SpinnerFrameListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        switch (kind) {
            case 2 -> {
                MatchCardView2 card = (MatchCardView2) target;
                // Both labels read the same, so the jump back to the start of a cycle is not seen.
                float roll = Math.max(0f, (value - 0.9f) / 0.1f) * card.dpToPx(24);
                card.labelTop.setTranslationY(-roll);
                card.labelBottom.setTranslationY(card.dpToPx(24) - roll);
            }
            case 3 -> {
                OffsetTextView chip = (OffsetTextView) target;
                chip.offset = value;
                chip.invalidate();
            }
            default -> {
                RollingTextView score = (RollingTextView) target;
                score.progress = value;
                score.invalidate();
            }
        }
    }
}
