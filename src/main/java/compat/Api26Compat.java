/*
 * API 26 view calls kept apart so older platforms never load them: a view that draws its own focus
 * ring turns off the system's default focus highlight.
 */
package compat;

import android.view.View;

public final class Api26Compat {
    public static void configureFocus(View view) {
        view.setDefaultFocusHighlightEnabled(false);
    }
}
