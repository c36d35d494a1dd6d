/*
 * Carries out a favorite toggle from a popup menu entry and reports it with a toast.
 */
package app.ui2;

import android.view.View;
import android.widget.PopupWindow;

import com.dalvorio.rebuilt.MainActivity;

public final class FavoriteClickListener implements View.OnClickListener {
    public final PopupWindow popup;
    public final boolean wasFavorite;
    public final MainActivity activity;
    public final Runnable callback;

    public FavoriteClickListener(MainActivity activity, PopupWindow popup, Runnable callback, boolean wasFavorite) {
        this.activity = activity;
        this.popup = popup;
        this.callback = callback;
        this.wasFavorite = wasFavorite;
    }

    @Override
    public final void onClick(View view) {
        popup.dismiss();
        callback.run();
        // The message comes from wasFavorite, captured when the popup was built, not from the
        // state after callback runs.
        StreamUtils.buildToast(activity, wasFavorite ? "Removed from favorites" : "Added to favorites").show();
        // Only the favorites view is rebuilt, since there the toggled item must appear or vanish.
        if (activity.favoritesMode) {
            activity.rebuildContent();
        }
    }
}
