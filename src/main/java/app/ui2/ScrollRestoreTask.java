/*
 * A Runnable posted back to the activity that either finishes a failed channel load or reapplies a
 * saved scroll position. Token checks make tasks from outdated requests do nothing.
 */
package app.ui2;

import android.graphics.Rect;
import android.view.View;

import com.dalvorio.rebuilt.MainActivity;

public final class ScrollRestoreTask implements Runnable{
 public final int mode; public final MainActivity activity; public final int expectedToken;

  public ScrollRestoreTask(MainActivity activity, int expectedToken, int mode){
this.mode = mode; this.activity = activity; this.expectedToken = expectedToken;
}

  /**
   * Mode 0 reports a failed channel load, mode 1 restores the saved scroll
   * position; any other mode scrolls to {@code expectedToken} as a y offset.
   */
  @Override
public void run(){
switch (mode) {
case 0:
// A newer request changes requestCounter, so a stale failure never clears busy or shows the toast.
// Finishing or destroyed activities are skipped as well.
if (expectedToken != activity.requestCounter
|| activity.isFinishing()
|| activity.isDestroyed()) return;
activity.busy = false;
activity.refreshIfIdle();
StreamUtils.buildToast(activity,"Could not load channels").show();
return;
case 1:
if (expectedToken != activity.scrollRestoreToken || !activity.pendingScrollRestore) return;
activity.scrollView.scrollTo(0, activity.savedScrollY);
if (StreamUtils.isTelevision(activity)) {
// On TV devices, the focused view asks to be brought on screen immediately after the jump.
final View focused = activity.contentRoot.findFocus();
if (focused != null) focused.requestRectangleOnScreen(new Rect(0, 0, focused.getWidth(), focused.getHeight()), true);
}
// The flag is cleared so that a later task carrying the same token does nothing.
activity.pendingScrollRestore = false;
if (activity.scrollView.getScrollY() == 0) activity.setHeaderScrolled(false);
activity.updateScrollState();
return;
default:
activity.scrollView.scrollTo(0, expectedToken);
}
}
}
