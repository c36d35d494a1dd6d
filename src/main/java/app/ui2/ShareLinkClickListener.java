/*
 * Handles a tap on a match link shown in a dialog. It closes the dialog, builds the player intent
 * from the event, score and match list, and then either launches the intent directly or routes it
 * through the sponsor dialog.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.dalvorio.rebuilt.MainActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ShareLinkClickListener implements View.OnClickListener {
	public final MainActivity activity;
	public final Dialog dialog;
	public final JSONObject event;
	public final ArrayList matches;
	public final boolean compact;
	public final JSONObject score;

	public ShareLinkClickListener(MainActivity activity, Dialog dialog, JSONObject event, JSONObject score, ArrayList matches, boolean compact) {
		this.activity = activity;
		this.dialog = dialog;
		this.event = event;
		this.score = score;
		this.matches = matches;
		this.compact = compact;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
		Intent intent = this.activity.buildPlayerIntent(this.event, this.score, this.matches, this.compact);
		// A single match always launches directly; only multiple matches can show the prompt.
		if(this.matches.size() == 1) {
			this.activity.launchIntent(intent);
		}
		else {
			SharedPreferences prefs = this.activity.getSharedPreferences("support_prompt", 0);
			long lastOpened = prefs.getLong("last_opened", 0);
			long now = System.currentTimeMillis();
			// Skip the prompt when it was opened within the last 12 hours
			if(lastOpened > 0 && now >= lastOpened && now - lastOpened < 43200000) {
				this.activity.launchIntent(intent);
			}
			else {
				this.activity.showSponsorDialog(intent, false);
			}
		}
	}
}
