/*
 * Click handler for two unrelated actions, fixed by the constructor used. The MainActivity
 * constructor sets mode 0, which builds and shows a Categories dialog from a list of names, sized
 * to the screen. When StreamUtils.isTelevision is true, that dialog also gets explicit focus links
 * for key navigation. The PlayerActivity constructor sets mode 1, which returns a channel
 * JSONObject and the flag to the caller as an OK result and then finishes the activity.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;

import com.dalvorio.rebuilt.MainActivity;
import com.dalvorio.rebuilt.PlayerActivity;

import java.util.ArrayList;

import app.playback.MessageRunnable;

public final class MenuActionListener implements android.view.View.OnClickListener
{
    public final int mode; // 0 = categories open, 1 = related close
    public final Activity context;
    /**
     * Holds focusFirst in mode 0 and fromSport in mode 1.
     */
    public final boolean flag;
    /**
     * An ArrayList<String> in mode 0 and a JSONObject in mode 1. The cast in onClick relies on the
     * mode that was set with it.
     */
    public final Object payload;

    public MenuActionListener(MainActivity context, boolean focusFirst, ArrayList<String> options)
    {
        this.mode = 0;
        this.context = context;
        this.flag = focusFirst;
        this.payload = options;
    }

    public MenuActionListener(PlayerActivity context, org.json.JSONObject result, boolean fromSport)
    {
        this.mode = 1;
        this.context = context;
        this.payload = result;
        this.flag = fromSport;
    }

    @Override
    public final void onClick(android.view.View view)
    {
        switch (this.mode)
        {
            case 0:
            {
                MainActivity activity = (MainActivity) context;
                ArrayList<String> sports = (ArrayList<String>) payload;

                // When the flag is set, the clicked view takes focus before the dialog opens.
                if (flag) view.requestFocus();
                android.app.Dialog sportDialog = new android.app.Dialog(activity);
                android.widget.LinearLayout sportsLayout = new android.widget.LinearLayout(activity);
                sportsLayout.setOrientation(1);
                sportsLayout.setPadding(activity.dp(14.0F), activity.dp(8.0F), activity.dp(14.0F), activity.dp(12.0F));
                GradientDrawable sportsBackground = new GradientDrawable();
                sportsBackground.setColor(-15723747);
                sportsBackground.setCornerRadius(activity.dp(22));
                sportsBackground.setStroke(activity.dp(1.0F), -13029310);
                sportsLayout.setBackground(sportsBackground);
                android.widget.LinearLayout sportsHeader = new android.widget.LinearLayout(activity);
                sportsHeader.setGravity(16);
                android.widget.TextView sportsTitle = activity.makeText(19, -1, "Categories");
                sportsTitle.setTypeface(null, 1);
                sportsTitle.setPadding(activity.dp(10.0F), 0, 0, 0);
                android.widget.LinearLayout.LayoutParams sportsTitleParams = new android.widget.LinearLayout.LayoutParams(0, activity.dp(52.0F), 1.0F);
                sportsHeader.addView(sportsTitle, sportsTitleParams);
                sportsTitle.setGravity(16);
                android.widget.TextView close = activity.makeChip("×", false);
                int closeButtonSize = activity.dp(44.0F);
                close.setPadding(0, 0, 0, 0);
                close.setTextSize(23.0F);
                close.setContentDescription("Close categories");
                sportsHeader.addView(close, new android.widget.LinearLayout.LayoutParams(closeButtonSize, activity.dp(44.0F)));
                close.setOnClickListener(new DialogDismissListener(sportDialog, 0));
                sportsLayout.addView(sportsHeader);
                android.widget.ScrollView sportsScroll = new android.widget.ScrollView(activity);
                sportsScroll.setScrollbarFadingEnabled(true);
                sportsScroll.setOverScrollMode(1);
                android.widget.LinearLayout sportsList = new android.widget.LinearLayout(activity);
                sportsList.setOrientation(1);
                sportsScroll.addView(sportsList);
                // The list height is its natural height, capped by the screen height less 145 dp,
                // with that cap clamped to 96–384 dp. For example, 12 rows give 576 dp of content
                // and a 700 dp screen gives 555 dp, clamped to 384, so the list is 384 dp and
                // scrolls. A single row gives 48 dp, which is below the floor but still wins
                // because content is the outer min.
                int sportsViewportHeight = activity.getResources().getDisplayMetrics().heightPixels - activity.dp(145.0F);
                int sportsContentHeight = activity.dp(sports.size() * 48);
                int sportsMinHeight = activity.dp(96.0F);
                int sportsMaxHeight = activity.dp(384.0F);
                int sportsHeight = Math.min(sportsContentHeight, Math.max(sportsMinHeight, Math.min(sportsMaxHeight, sportsViewportHeight)));
                android.widget.LinearLayout.LayoutParams sportsScrollParams = new android.widget.LinearLayout.LayoutParams(-1, sportsHeight);
                sportsLayout.addView(sportsScroll, sportsScrollParams);
                boolean television = StreamUtils.isTelevision(activity);
                // In TV mode the scroll view cannot take focus, so key focus goes straight to
                // the rows.
                if (television) sportsScroll.setFocusable(false);
                android.view.View firstSport = null;
                ArrayList<android.view.View> sportsFocusables = new ArrayList<>();
                for (int i = 0; i < sports.size(); i++)
                {
                    // Row 0 always reads "All Sports" and filters on the empty string, whatever
                    // the list holds at index 0. Other rows use their own name as both label and
                    // filter value.
                    String sport = i == 0 ? "" : sports.get(i);
                    // A row is active when its value matches the activity's sportFilter without
                    // regard to case. An active row gets bold text, its own colour, a filled radio
                    // mark and is the row to focus or scroll to. If several rows match, the last
                    // one wins.
                    boolean active = sport.equalsIgnoreCase(activity.sportFilter);
                    android.widget.TextView item = activity.makeText(15, active ? -18465 : -2695443,
                        i == 0 ? "All Sports" : sports.get(i));
                    item.setGravity(16);
                    item.setPadding(activity.dp(12.0F), 0, activity.dp(12.0F), 0);
                    item.setFocusable(true);
                    item.setSelected(active);
                    android.graphics.drawable.StateListDrawable background = new android.graphics.drawable.StateListDrawable();
                    // In TV mode no focused-state drawable is added; StreamUtils.applyFocusRing
                    // is applied to the row further down instead.
                    if (!television) background.addState(
                        new int[]{android.R.attr.state_focused},
                        activity.roundedBox(-13622983, -1606979, 10)
                    );
                    // The empty state set matches any state. It must come after the focused state,
                    // because a StateListDrawable uses the first entry that matches.
                    background.addState(new int[0], activity.roundedBox(active ? -14083796 : 0, 0, 10));
                    android.content.res.ColorStateList rippleColor = android.content.res.ColorStateList.valueOf(0x30ff8bd0);
                    android.graphics.drawable.GradientDrawable rippleMask = activity.roundedBox(-1, 0, 10);
                    android.graphics.drawable.RippleDrawable rippleBackground = new android.graphics.drawable.RippleDrawable(rippleColor, background, rippleMask);
                    item.setBackground(rippleBackground);
                    // The radio mark sits at the end of the row. Active rows lay a filled circle,
                    // inset by 4 dp, over the outline.
                    android.graphics.drawable.Drawable radio = activity.roundedBox(0, active ? -32053 : -9866875, 20);
                    if (active)
                    {
                        item.setTypeface(null, 1);
                        android.graphics.drawable.GradientDrawable radioCheckedSource =
                            activity.roundedBox(-32053, 0, 20);
                        android.graphics.drawable.InsetDrawable radioChecked =
                            new android.graphics.drawable.InsetDrawable(radioCheckedSource, activity.dp(4.0F));
                        radio = new android.graphics.drawable.LayerDrawable(
                            new android.graphics.drawable.Drawable[]{radio, radioChecked}
                        );
                        firstSport = item;
                    }
                    // Drawables passed to setCompoundDrawablesRelative need explicit bounds, here
                    // a 16 dp square.
                    radio.setBounds(0, 0, activity.dp(16.0F), activity.dp(16.0F));
                    item.setCompoundDrawablePadding(activity.dp(8.0F));
                    item.setCompoundDrawablesRelative(null, null, radio, null);
                    android.widget.LinearLayout.LayoutParams sportParams = new android.widget.LinearLayout.LayoutParams(-1, activity.dp(46.0F));
                    sportParams.bottomMargin = activity.dp(2.0F);
                    sportsList.addView(item, sportParams);
                    if (television)
                    {
                        StreamUtils.applyFocusRing(item, 10, 0);
                        sportsFocusables.add(item);
                    }
                    // Each row gets a ClickActionListener with its filter value and this dialog.
                    item.setOnClickListener(new ClickActionListener(activity, sport, sportDialog));
                }
                sportDialog.setContentView(sportsLayout);
                sportDialog.show();
                // Background and size are set after show(). The width is 420 dp or the screen
                // width less 30 dp, whichever is smaller, and the height wraps the content.
                sportDialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
                int maxWidth = activity.getResources().getDisplayMetrics().widthPixels - activity.dp(30.0F);
                int dialogWidth = Math.min(activity.dp(420.0F), maxWidth);
                sportDialog.getWindow().setLayout(dialogWidth, -2);
                // The links chain close, then row 0, row 1 and so on, so up and down keys walk the
                // list in order; the last row has no down link. Focus then goes to the active row,
                // or to the first row if none matches.
                if (television && !sportsFocusables.isEmpty())
                {
                    close.setNextFocusDownId(MainActivity.ensureViewId(sportsFocusables.get(0)));
                    for (int i = 0; i < sportsFocusables.size(); i++)
                    {
                        android.view.View sportView = sportsFocusables.get(i);
                        android.view.View up = i == 0 ? close : sportsFocusables.get(i - 1);
                        sportView.setNextFocusUpId(MainActivity.ensureViewId(up));
                        if (i + 1 < sportsFocusables.size())
                        {
                            android.view.View down = sportsFocusables.get(i + 1);
                            sportView.setNextFocusDownId(MainActivity.ensureViewId(down));
                        }
                    }
                    android.view.View firstFocus = firstSport != null ? firstSport : sportsFocusables.get(0);
                    firstFocus.requestFocus();
                }
                else if (firstSport != null) sportsScroll.post(new MessageRunnable(18, sportsScroll, firstSport));
                return;
            }

            default:
            {
                PlayerActivity activity = (PlayerActivity) context;
                org.json.JSONObject channel = (org.json.JSONObject) payload;

                // The channel travels as a JSON string under "relatedChannel" and the flag under
                // "relatedSports". The receiver has to parse the string back into JSON.
                activity.setResult(
                    Activity.RESULT_OK,
                    new Intent()
                        .putExtra("relatedChannel", channel.toString())
                        .putExtra("relatedSports", flag)
                );
                activity.finish();
                return;
            }
        }
    }
}
