/*
 * Runs one dialog button action chosen by an integer code; every path dismisses the given
 * UpdateDialog before moving on to the next screen or flow step.
 */
package app.ui2;

import android.content.Context;

import app.ui.UiTask;

import com.dalvorio.rebuilt.MainActivity;

public final class DialogActionTask implements Runnable {
	public final int action;
	public final MainActivity activity;
	public final UpdateDialog dialog;

	public DialogActionTask(MainActivity activity, UpdateDialog dialog, int action) {
		this.action = action;
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		// Codes: 0 opens the playlist editor with no playlist, 1 turns off the community prompt
		// flag, 2 replaces this dialog with a support-links dialog, and any other value resumes
		// the activity's flow.
		switch(this.action) {
		    case 0:
		    {
		    	this.dialog.dismiss();
			    activity.showPlaylistEditor(null);
			    return;
			}
		    case 1:
		    {
		    	// The flag goes into the activity-private preferences, and apply writes it
		    	// asynchronously.
		    	activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("communityPrompt", false).apply();
			    this.dialog.dismiss();
			    return;
			}
		    case 2:
		    {
		    	this.dialog.dismiss();
			    UpdateDialog supportDialog = new UpdateDialog(activity, "Support links", "Contact Us");
			    supportDialog.listLayout.addView(StreamUtils.buildLinksPanel(activity, false));
			    // The Close button is wired to UiTask code 15 with the new dialog itself as its
			    // target.
			    supportDialog.addActionButton("Close", new UiTask(15, supportDialog));
			    supportDialog.show();
			    return;
			}
		    default:
		    {
		    	this.dialog.dismiss();
		    	activity.continueAfterDialog();
		    	return;
		    }
		}
	}
}
