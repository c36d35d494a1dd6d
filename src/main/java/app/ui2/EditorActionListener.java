/*
 * Handles keyboard editor actions for three uses chosen by mode. Mode 0 runs a playlist save
 * listener on Done. Mode 1 hides the soft keyboard from the activity's search field on Done. Other
 * modes turn Go into a click on the target text view. Any other action returns false so default
 * handling goes on.
 */
package app.ui2;

import com.dalvorio.rebuilt.MainActivity;

public final class EditorActionListener implements android.widget.TextView.OnEditorActionListener
{
    public final int mode;
    public final Object target;

    public EditorActionListener(int mode, Object target)
    {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(android.widget.TextView view, int actionId, android.view.KeyEvent event)
    {
        // Every branch that reaches the end is handled. Unhandled actions have already returned
        // false.
        boolean handled = true;
        Object target = this.target;

        switch (this.mode)
        {
            case 0:
            {
                BitmapMemoryCache cache = MainActivity.eventBitmapCache;

                app.dialog.PlaylistSaveListener saveListener = (app.dialog.PlaylistSaveListener) target;

                // 6 is EditorInfo.IME_ACTION_DONE. No other action runs the save.
                if (actionId != 6) return false;
                saveListener.run();
                break;
            }

            case 1:
            {
                BitmapMemoryCache cache = MainActivity.eventBitmapCache;

                MainActivity activity = (MainActivity) target;

                // Done only hides the keyboard and consumes the action; nothing else is triggered
                // here.
                if (actionId == 6)
                {
                    android.view.inputmethod.InputMethodManager imm =
                        (android.view.inputmethod.InputMethodManager) activity.getSystemService("input_method");
                    imm.hideSoftInputFromWindow(activity.searchField.getWindowToken(), 0);
                    break;
                }

                activity.getClass();
                return false;
            }

            default:
            {
                // 2 is EditorInfo.IME_ACTION_GO. performClick runs the target's own click
                // listener, so Go acts the same as tapping it.
                if (actionId != 2) return false;
                android.widget.TextView textView = (android.widget.TextView) target;
                textView.performClick();
                break;
            }
        }

        return handled;
    }
}
