/*
 * Pads the player's root view by the window insets so content stays clear of the system bars,
 * except while controls are locked, when all padding is cleared.
 */
package app.ui2;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import com.dalvorio.rebuilt.PlayerActivity;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {
	public final PlayerActivity activity;

	public InsetsListener(PlayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
		if(this.activity.inPictureInPicture) {
			view.setPadding(0, 0, 0, 0);
		}
		else if(Build.VERSION.SDK_INT >= 30) {
			int types = WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout();
			Insets systemInsets = insets.getInsets(types);
			view.setPadding(systemInsets.left, systemInsets.top, systemInsets.right, systemInsets.bottom);
		}
		else {
			view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
		}
		// The insets are returned unconsumed, so child views still receive them.
		return insets;
	}
}
