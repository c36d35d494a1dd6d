/*
 * Builds one of two dialogs, chosen by which constructor runs and recorded in mode: 0 is a
 * full-screen update prompt that cannot be cancelled, and 1 is a rounded panel with an icon
 * header, a close button and a scrollable list. Both constructors assemble their views through the
 * shared helpers, and every size passes through dp, which branches on mode. The fields closeView,
 * container and primaryButton mean different things in each mode. show reads them to size the
 * window and to pick the view that gets first focus. The add helpers append rows to container, so
 * they suit only mode 1, where container is a LinearLayout.
 */
package app.ui2;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.widget.DismissClickListener;
import app.ui.UiTask;
import com.dalvorio.rebuilt.MainActivity;

public final class UpdateDialog extends Dialog {
    public final MainActivity activity;
    public final int mode;

    // Status text in the update prompt, close button in the list dialog.
    public final TextView closeView;
    /**
     * Gets first focus in show when StreamUtils.isTelevision is true. In the prompt this is the
     * Update now button; in the list dialog it is the left button of the latest addDualButtons
     * row, and it stays null until that method runs.
     */
    public View primaryButton;

    // Hidden message text in the update prompt, root panel in the list dialog.
    public final View container;
    // Scrollable content area of the list dialog.
    public LinearLayout listLayout;
    /**
     * The update prompt's address, status text and minimum-build line; statusText and
     * minimumBuildText are the prompt's container and closeView.
     */
    public android.net.Uri downloadUri;
    public TextView statusText, minimumBuildText;

    /** List dialog: header with icon, title and close button above a scrollable list. */
    public UpdateDialog(MainActivity activity, String title, String iconName) {
        super(activity);
        // Assigned before the first dp call below, because dp branches on mode.
        this.mode = 1;
        this.activity = activity;
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        container = panel;
        container.setPadding(dp(16), dp(14), dp(16), dp(14));
        // Lets the panel hold focus in touch mode, which the panel.requestFocus call in show
        // depends on.
        container.setFocusableInTouchMode(true);
        container.setBackground(activity.roundedBox(0xFF090D17, 0xFF34384E, 20));
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(activity);
        icon.setImageDrawable(new IconDrawable2(0xFFFF77BC, iconName));
        icon.setPadding(dp(10), dp(10), dp(10), dp(10));
        icon.setBackground(activity.roundedBox(0xFF291A32, 0, 12));
        header.addView(icon, new LinearLayout.LayoutParams(dp(44), dp(44)));
        TextView heading = activity.makeText(19, 0xFFFFFFFF, title);
        heading.setTypeface(null, android.graphics.Typeface.BOLD);
        heading.setPadding(dp(12), 0, dp(6), 0);
        // Zero width with weight 1 gives the title all the space between the 44dp icon and the
        // 44dp close button, so a long title wraps instead of pushing the button out.
        header.addView(heading, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        closeView = createLabelButton(0xFF171E2C, 0xFFA5B2C8, "\u00d7");
        closeView.setTextSize(23);
        // With a title of "Settings", screen readers announce "Close Settings".
        closeView.setContentDescription("Close ".concat(title));
        closeView.setOnClickListener(new DismissClickListener(7, this));
        header.addView(closeView, new LinearLayout.LayoutParams(dp(44), dp(44)));
        ((ViewGroup) container).addView(header);
        ScrollView scroller = new ScrollView(activity);
        scroller.setVerticalScrollBarEnabled(false);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        // Kept so callers can add rows inside the scroll area. addActionButton and addDualButtons
        // add to container instead, which places them below the scroller.
        listLayout = list;
        scroller.addView(list);
        LinearLayout.LayoutParams scrollerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // Weight 1 gives the scroller the panel's leftover height under the header.
        scrollerParams.topMargin = dp(12);
        ((ViewGroup) container).addView(scroller, scrollerParams);
        setContentView(container);
    }

    /** Full-screen update prompt: centered card with logo, title, version text and action buttons. */
    public UpdateDialog(MainActivity activity, String title) {
        super(activity, android.R.style.Theme_Material_NoActionBar);
        this.mode = 0;
        this.activity = activity;

        // The back key and outside touches do not close this prompt; only code that dismisses it
        // does.
        setCancelable(false);
        ScrollView root = new ScrollView(activity);
        // Stretches the frame to at least the screen height, so Gravity.CENTER can vertically
        // center a short card.
        root.setFillViewport(true);
        root.setBackgroundColor(0xFF090E18);
        FrameLayout frame = new FrameLayout(activity);
        frame.setPadding(dp(20), dp(28), dp(20), dp(28));
        root.addView(frame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(dp(22), dp(22), dp(22), dp(22));
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(0xFF111725);
        panelBg.setStroke(dp(1), 0xFF303C50);
        panelBg.setCornerRadius(dp(20));
        panel.setBackground(panelBg);
        // The width is clamped between 120dp and 480dp. At 1080 px and density 2.75, the available
        // width is 1080 - 110 = 970, which is under 1320 and over 330, so the card is 970 px wide.
        // On a 300 px screen the value 190 is raised to 330.
        int availableWidth = activity.getResources().getDisplayMetrics().widthPixels - dp(40);
        frame.addView(panel, new FrameLayout.LayoutParams(
                Math.max(dp(120), Math.min(dp(480), availableWidth)),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ImageView logo = new ImageView(activity);
        // App logo drawable
        logo.setImageResource(2131034236);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        panel.addView(logo, new LinearLayout.LayoutParams(
                dp(116), dp(36)));
        addWithTopMargin(panel, createTextView("Update available", 26, 0xFFFFFFFF, true), 16);
        addWithTopMargin(panel, createTextView("Install the latest Streamora version to continue watching.", 15, 0xFFB2BED1, false), 7);
        // The constructor's title argument is shown here as the installed version. For example,
        // "1.2" yields "Installed version  1.2".
        addWithTopMargin(panel, createTextView("Installed version  " + title, 14, 0xFFB2BED1, false), 20);
        closeView = createTextView("", 14, 0xFFB2BED1, false);
        minimumBuildText = closeView;
        addWithTopMargin(panel, closeView, 6);
        TextView updateButton = createButton("Update now", true, new UiTask(13, this));
        // Stored so show can focus this button when StreamUtils.isTelevision is true.
        primaryButton = updateButton;
        addWithTopMargin(panel, updateButton, 24);
        addWithTopMargin(panel, createButton("Exit", false, new ActionTask(activity, 0)), 8);
        container = createTextView("", 14, 0xFFB2BED1, false);
        container.setVisibility(View.GONE);
        statusText = (TextView) container;
        // A polite live region makes accessibility services announce text changes without
        // interrupting current speech. The view stays GONE until code reveals it.
        container.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        addWithTopMargin(panel, (TextView) container, 12);
        setContentView(root);
    }

    /**
     * In mode 0 this scales by screen density and rounds. At density 2.75, dp(22) is 60.5, which
     * rounds to 61. Mode 1 delegates to the activity's own dp.
     */
    public final int dp(int value) {
        if (mode == 0) {
            return Math.round(value * activity.getResources().getDisplayMetrics().density);
        }
        return activity.dp(value);
    }

    public TextView createTextView(String text, int size, int color, boolean bold) {
        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(color);
        if (bold) {
            textView.setTypeface(null, Typeface.BOLD);
        }
        return textView;
    }

    /**
     * Adds the view at full width and wrapped height. The margin is in dp units, so 16 becomes 44
     * px at density 2.75.
     */
    public void addWithTopMargin(LinearLayout panel, TextView view, int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(topMargin);
        panel.addView(view, params);
    }

    /**
     * A primary button draws dark text on a pink fill with a matching stroke. A secondary button
     * draws white text on a dark fill with a lighter stroke. Both get a 48dp minimum height, which
     * suits a touch or D-pad target.
     */
    public TextView createButton(String text, boolean primary, Runnable action) {
        TextView textView = createTextView(text, 15, primary ? 0xFF090E18 : 0xFFFFFFFF, true);
        textView.setMinHeight(dp(48));
        textView.setPadding(dp(12), dp(8), dp(12), dp(8));
        textView.setGravity(Gravity.CENTER);
        int fillColor = primary ? 0xFFFF77BC : 0xFF1D2636;
        int strokeColor = primary ? 0xFFFF77BC : 0xFF354057;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(fillColor);
        bg.setStroke(dp(1), strokeColor);
        bg.setCornerRadius(dp(12));
        textView.setBackground(bg);
        textView.setOnClickListener(new RunnableClickListener(action, 0));
        // The focus ring is added only when isTelevision is true, whereas createLabelButton always
        // adds one.
        if (StreamUtils.isTelevision(activity)) {
            StreamUtils.applyFocusRing(textView, 12, 0);
        }
        return textView;
    }

    /**
     * Full width, a fixed height of heightDp, and always an 8dp top margin.
     */
    public LinearLayout.LayoutParams createSpacedParams(int heightDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(heightDp));
        params.topMargin = dp(8);
        return params;
    }

    /**
     * Needs mode 1, because the cast to ViewGroup only holds where container is the panel
     * LinearLayout.
     */
    public void addActionButton(String text, Runnable action) {
        TextView button = createLabelButton(0xFF1A2030, 0xFFFFFFFF, text);
        button.setOnClickListener(new RunnableClickListener(action, 2));
        ((ViewGroup) container).addView(button, createSpacedParams(46));
    }

    /**
     * Builds two equal-weight halves separated by a 10dp margin, and returns the right button.
     * Each call overwrites primaryButton with its left button, so show focuses the left button of
     * the last row added.
     */
    public TextView addDualButtons(String leftText, Runnable leftAction, String rightText, Runnable rightAction) {
        LinearLayout row = new LinearLayout(activity);
        TextView left = createLabelButton(0xFF1A2030, 0xFFFFFFFF, leftText);
        left.setOnClickListener(new RunnableClickListener(leftAction, 3));
        primaryButton = left;
        row.addView(left, new LinearLayout.LayoutParams(0, dp(46), 1));
        TextView right = createLabelButton(0xFFFF77BC, 0xFF190B16, rightText);
        right.setOnClickListener(new RunnableClickListener(rightAction, 4));
        // Generated ids link the pair for left and right focus moves, so D-pad navigation jumps
        // straight between the two buttons.
        if (StreamUtils.isTelevision(activity)) {
            left.setId(View.generateViewId());
            right.setId(View.generateViewId());
            left.setNextFocusRightId(right.getId());
            right.setNextFocusLeftId(left.getId());
        }
        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(0, dp(46), 1);
        rightParams.leftMargin = dp(10);
        row.addView(right, rightParams);
        ((ViewGroup) container).addView(row, createSpacedParams(46));
        return right;
    }

    /**
     * Builds a row of icon, text field and paste button, and adds it to the given parent rather
     * than to container. The row is heightDp high; the field fills it (-1 is MATCH_PARENT) and
     * takes the leftover width.
     */
    public EditText addInputField(LinearLayout parent, String hint, String iconName, boolean url, int heightDp) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(12), 0, dp(4), 0);
        row.setBackground(activity.roundedBox(0xFF131A2A, 0xFF34384E, 12));
        ImageView icon = new ImageView(activity);
        icon.setImageDrawable(new IconDrawable2(0xFFFF77BC, iconName));
        row.addView(icon, new LinearLayout.LayoutParams(dp(20), dp(20)));
        EditText editText = new EditText(activity);
        editText.setTextSize(15);
        editText.setTextColor(0xFFFFFFFF);
        editText.setHintTextColor(0xFFA5B2C8);
        editText.setHint(hint);
        editText.setSingleLine(true);
        // TYPE_CLASS_TEXT (1) is combined either with the URI variation (16), for address fields,
        // or with the no-suggestions flag (524288). IME option 5 is the Next action.
        editText.setInputType((url ? 16 : 524288) | 1);
        editText.setImeOptions(5);
        editText.setPadding(dp(10), 0, dp(4), 0);
        // Removing the default EditText background lets the row's rounded box show through as the
        // only frame.
        editText.setBackground(null);
        row.addView(editText, new LinearLayout.LayoutParams(0, -1, 1));
        ImageView pasteButton = new ImageView(activity);
        pasteButton.setImageDrawable(new IconDrawable2(0xFFA5B2C8, "Paste"));
        pasteButton.setPadding(dp(11), dp(11), dp(11), dp(11));
        pasteButton.setContentDescription("Paste ".concat(hint));
        StreamUtils.applyFocusRing(pasteButton, 10, 0);
        pasteButton.setOnClickListener(new ActionClickListener2(5, this, editText));
        row.addView(pasteButton, new LinearLayout.LayoutParams(dp(44), dp(44)));
        parent.addView(row, createSpacedParams(heightDp));
        return editText;
    }

    /**
     * The second color passed to roundedBox is 0 when the fill is the pink accent, and 0xFF34384E
     * for every other fill.
     */
    public TextView createLabelButton(int fillColor, int textColor, String text) {
        TextView button = activity.makeText(14, textColor, text);
        button.setGravity(Gravity.CENTER);
        button.setTypeface(null, android.graphics.Typeface.BOLD);
        button.setBackground(activity.roundedBox(
                fillColor, fillColor == 0xFFFF77BC ? 0 : 0xFF34384E, 12));
        StreamUtils.applyFocusRing(button, 12, 0);
        return button;
    }

    @Override
    public final void show() {
        // Prompt mode shows first and then sets the window to fill the screen. It paints the
        // status and navigation bars in the prompt's background color so they blend into it.
        if (mode == 0) {
            super.show();
            Window window = getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setStatusBarColor(0xFF090E18);
                window.setNavigationBarColor(0xFF090E18);
            }
            if (StreamUtils.isTelevision(activity)) {
                primaryButton.requestFocus();
            }
            return;
        }
        // These window settings are applied before super.show. A transparent background leaves
        // only the panel's rounded box visible, the dim of 0.7 darkens the activity behind, and
        // the soft-input flags keep the keyboard hidden at first and resize the window when the
        // keyboard opens.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(0.7f);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        super.show();
        // At 1080 px and density 2.75 this is min(1080 - 66, 1210) = 1014 px wide, and the height
        // wraps the content.
        int windowWidth = Math.min(activity.getResources().getDisplayMetrics().widthPixels - dp(24), dp(440));
        if (window != null) {
            window.setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        boolean isTv = StreamUtils.isTelevision(activity);
        LinearLayout panel = (LinearLayout) container;
        if (isTv) {
            // The panel itself takes focus only if no child accepts it.
            panel.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            // closeView is used when no addDualButtons call has set primaryButton.
            View focusTarget = primaryButton != null ? primaryButton : closeView;
            focusTarget.requestFocus();
            // Focus again once the window actually receives focus
            if (!panel.hasWindowFocus()) {
                panel.getViewTreeObserver().addOnWindowFocusChangeListener(new FocusRequester(this, focusTarget));
            }
        } else {
            // Puts focus on the panel rather than on an input field, which works together with the
            // always-hidden keyboard state set above.
            panel.requestFocus();
        }
    }
}
