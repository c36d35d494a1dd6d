/*
 * Click listener by kind: 6 opens or closes the advanced part of the network stream form, and any
 * other kind dismisses the dialog it was given.
 */
package app.widget;

import android.app.Dialog;
import android.view.View;

import forms.StreamFormHelper;

public final class DismissClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DismissClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        if (kind == 6) {
            StreamFormHelper form = (StreamFormHelper) target;
            form.setAdvancedExpanded(form.advancedPanel.getVisibility() != View.VISIBLE);
        } else {
            ((Dialog) target).dismiss();
        }
    }
}
