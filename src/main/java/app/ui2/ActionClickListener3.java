/*
 * Handles the clicks for several main-screen controls, choosing what to do from the action code
 * fixed at construction. Every case works only through state shared on MainActivity: its current
 * tab, favorites flag, event banner text and link, search bar and scroll view.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalvorio.rebuilt.MainActivity;

public final class ActionClickListener3 implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public ActionClickListener3(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        // Any code other than 0 to 5 falls to the default branch, which clears and hides the
        // search bar.
        switch (action) {
            case 0:
                activity.rebuildContent();
                if (activity.currentTab.equals("Menu")) {
                    activity.showPlaylistsDialog();
                }
                return;
            case 1:
                activity.refreshAll();
                return;
            case 2:
                UpdateDialog dialog = new UpdateDialog(activity, "Notice", "Notice");
                dialog.listLayout.addView(activity.makeText(14, -1, activity.eventBanner));
                if (activity.eventBannerUrl.startsWith("https://")) {
                    dialog.addActionButton("Open link", new ActionTask(activity, 2));
                }
                dialog.show();
                return;
            case 3:
                activity.openUrl(activity.eventBannerUrl);
                return;
            case 4:
                activity.favoritesMode = !activity.favoritesMode;
                // Toggling favorites also jumps back to the Events tab. The nav and content are
                // rebuilt for the new mode before the list scrolls to its top.
                activity.currentTab = "Events";
                activity.updateCategoryNav();
                activity.rebuildContent();
                activity.scrollView.scrollTo(0, 0);
                return;
            case 5:
                // The field takes focus before the keyboard is requested so that the keyboard
                // attaches to it.
                activity.searchBar.setVisibility(View.VISIBLE);
                activity.searchField.requestFocus();
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(activity.searchField, InputMethodManager.SHOW_IMPLICIT);
                return;
            default:
                activity.searchField.setText("");
                activity.searchBar.setVisibility(View.GONE);
                ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.searchField.getWindowToken(), 0);
                return;
        }
    }
}
