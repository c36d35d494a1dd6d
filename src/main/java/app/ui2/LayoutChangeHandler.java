/*
 * Handles layout changes in one of two ways, chosen by constructor. Mode 0 keeps a TextView's
 * bottom margin in step with the activity's night-mode spacing and its root layout's bottom
 * padding. Mode 1 shows the full text when it fits the view's new width and the fallback text
 * otherwise. target and extra hold differently typed values in each mode and are cast back inside
 * onLayoutChange.
 */
package app.ui2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvorio.rebuilt.MainActivity;

public final class LayoutChangeHandler implements View.OnLayoutChangeListener {
    public final int mode;
    public final Object target;
    public final Object extra;
    public final TextView textView;
    public LayoutChangeHandler(MainActivity activity, FrameLayout.LayoutParams layoutParams,
            TextView textView) {
        this.mode = 0;
        target = activity;
        extra = layoutParams;
        this.textView = textView;
    }
    public LayoutChangeHandler(TextView textView, String fullText, String fallbackText) {
        this.mode = 1;
        this.target = fullText;
        this.extra = fallbackText;
        this.textView = textView;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (mode) {
            case 0 -> { MainActivity activity = (MainActivity) target;
                        var layoutParams = (FrameLayout.LayoutParams) extra;
                        // The margin is 32 dp in TV mode or 36 dp otherwise, plus the root's
                        // bottom padding. setLayoutParams requests another layout, so it is only
                        // called when the value actually differs; otherwise every pass would
                        // trigger the next one.
                        int margin = activity.dp(StreamUtils.isTelevision(activity)
                                ? 32f
                                : 36f) + activity.rootLayout.getPaddingBottom();
                        if (layoutParams.bottomMargin != margin) {
                            layoutParams.bottomMargin = margin;
                            textView.setLayoutParams(layoutParams);
                        }
                    }
            default -> { String fullText = (String) target;
                        String fallbackText = (String) extra;
                        int width = right - left;
                        // The text is only re-chosen when the width changed, because setText can
                        // itself request layout. For example, full text measuring 180 px in a 200
                        // px view is kept, and at 170 px the fallback is shown.
                        if (width != oldRight - oldLeft) {
                            textView.setText(textView.getPaint().measureText(fullText) <= width
                                ? fullText
                                : fallbackText);
                        }
                    }
        }
    }
}
