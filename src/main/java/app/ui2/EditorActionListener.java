/*
 * Handles keyboard editor actions for three uses chosen by mode. Mode 0 runs a playlist save
 * listener on Done. Mode 1 hides the soft keyboard from the activity's search field on Done. Other
 * modes turn Go into a click on the target text view. Any other action returns false so default
 * handling goes on.
 */
package app.ui2;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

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

        switch (this.mode)
        {
            case 0:
            {
                app.dialog.PlaylistSaveListener saveListener = (app.dialog.PlaylistSaveListener) target;

                // No action other than Done runs the save.
                if (actionId != EditorInfo.IME_ACTION_DONE) return false;
                saveListener.run();
                break;
            }

            case 1:
            {
                MainActivity activity = (MainActivity) target;

                // Done only hides the keyboard and consumes the action; nothing else is triggered
                // here.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    android.view.inputmethod.InputMethodManager imm =
                        (android.view.inputmethod.InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(activity.searchField.getWindowToken(), 0);
                    break;
                }

                return false;
            }

            default:
            {
                // performClick runs the target's own click listener, so Go acts the same as
                // tapping it.
                if (actionId != EditorInfo.IME_ACTION_GO) return false;
                android.widget.TextView textView = (android.widget.TextView) target;
                textView.performClick();
                break;
            }
        }

        return handled;
    }
}
