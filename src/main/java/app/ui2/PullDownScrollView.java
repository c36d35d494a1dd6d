/*
 * Sees every touch before the scroll view does and decides, for each gesture, whether it becomes a
 * pull instead of a scroll. ACTION_DOWN arms the gesture. ACTION_MOVE either abandons it or takes
 * it over by cancelling the normal handling. ACTION_UP runs onPull when the drag was long enough.
 * canPull is asked both on down and on release.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.dalvorio.rebuilt.MainActivity;

// Turns a downward drag at the top of the content into a pull action
public final class PullDownScrollView extends ScrollView {
    /**
     * isDragging means the gesture may still become a pull; isIntercepting means it already has,
     * and from then on events bypass super.dispatchTouchEvent.
     */
    public boolean isDragging, isIntercepting;
    public float touchDownX, touchDownY;
    public final ReadyCheck canPull;
    public final ActionTask onPull;
    public final int touchSlop, pullThreshold;

    public PullDownScrollView(final MainActivity activity, final ReadyCheck canPull, final ActionTask onPull) {
        super(activity);
        this.canPull = canPull;
        this.onPull = onPull;
        final ViewConfiguration configuration = ViewConfiguration.get(activity);
        touchSlop = configuration.getScaledTouchSlop();
        // The pull must travel 64 density-independent pixels, for example 192 px at density 3.
        pullThreshold = Math.round(64f * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Armed only when the content is already at its top and canPull allows it.
                isDragging = !canScrollVertically(-1) && canPull.getAsBoolean();
                isIntercepting = false;
                touchDownX = event.getX();
                touchDownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isDragging && !isIntercepting) {
                    final float dY = event.getY() - touchDownY;
                    final float dX = Math.abs(event.getX() - touchDownX);
                    // Upward movement past the slop, or any scroll away from the top, ends the
                    // pull; a sideways move wins when dX exceeds the slop and is at least dY, e.g.
                    // dX 10 against dY 9 with a slop of 8.
                    if (canScrollVertically(-1) || dY < -touchSlop)
                        isDragging = false;
                    else if (dX > touchSlop && dX >= dY)
                        isDragging = false;
                    else if (dY > touchSlop) {
                        // A copy of the event turned into ACTION_CANCEL makes the scroll view and
                        // its children drop the gesture they began, so no child click or scroll
                        // fires along with the pull.
                        final MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        isIntercepting = true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (isIntercepting) {
                    // canPull is checked again at release because it may have changed during the
                    // drag.
                    final boolean fire = isDragging && (event.getY() - touchDownY) >= pullThreshold && canPull.getAsBoolean();
                    isIntercepting = isDragging = false;
                    if (fire) onPull.run();
                    // The release is consumed whether or not the pull fired.
                    return true;
                } else isDragging = false;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                isIntercepting = isDragging = false;
                break;
            }
            // A second finger disarms a pending pull but does not stop an interception already
            // under way.
            case MotionEvent.ACTION_POINTER_DOWN: {
                isDragging = false;
                break;
            }
        }
        // Short-circuiting means super sees no events while intercepting, and returning isDragging
        // keeps an armed gesture's events coming to this view even if super declines them.
        return (isIntercepting || super.dispatchTouchEvent(event) || isDragging);
    }
}
