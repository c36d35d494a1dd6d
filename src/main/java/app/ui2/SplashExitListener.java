/*
 * Ends the system splash screen at once by removing its view instead of animating it out.
 */
package app.ui2;

import android.window.SplashScreen;
import android.window.SplashScreenView;

public final class SplashExitListener implements SplashScreen.OnExitAnimationListener {
	@Override
	public final void onSplashScreenExit(SplashScreenView view) {
		view.remove();
	}
}
