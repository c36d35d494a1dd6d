/*
 * Sets a label's text colour when the view this listener is attached to gains or loses focus,
 * using one fixed colour for focused and another for unfocused.
 */
package app.ui2;

import android.widget.TextView;

public final class FocusColorListener implements android.view.View.OnFocusChangeListener 
{
    public final TextView label;

    public FocusColorListener(TextView label) 
    {
        this.label = label;
    }

    @Override
    public final void onFocusChange(android.view.View unusedView, boolean focused)
    {
        this.label.setTextColor(focused ? -1 : -2503454);
    }
}
