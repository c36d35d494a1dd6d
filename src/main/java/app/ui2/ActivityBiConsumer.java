/*
 * Adapts an Activity to a two-argument callback whose meaning depends on mode: 0 refreshes scores
 * on a PlayerActivity's match cards, 1 loads an image through PlayerActivity, and any other mode
 * loads an image through MainActivity with a null third argument.
 */
package app.ui2;

import android.app.Activity;
import android.widget.ImageView;

import com.dalvorio.rebuilt.MainActivity;
import com.dalvorio.rebuilt.PlayerActivity;

import java.util.List;
import java.util.function.BiConsumer;

public final class ActivityBiConsumer implements BiConsumer {
	public final int mode;
	public final Activity activity;

	public ActivityBiConsumer(Activity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void accept(Object first, Object second) {
		switch(this.mode) {
			case 0: {
				String sport = (String)first;
				List scores = (List)second;
				for(Object card: ((PlayerActivity)this.activity).matchCards) {
					// Only cards whose score request is for the given sport are updated; a null
					// resolved score leaves the card unchanged.
					if(((MatchCardView)card).scoreRequest != null && sport.equals(((MatchCardView)card).scoreRequest.sport)) {
						ScoreSummary summary = MainActivity.resolveScore(((MatchCardView)card).scoreRequest.item, sport, scores);
						if(summary != null) {
							MainActivity.bindMatchScore(((MatchCardView)card).scoreRequest, summary);
						}
					}
				}
				return;
			}
			case 1: {
				((PlayerActivity)this.activity).loadImage(((ImageView)first), ((String)second));
				return;
			}
		}
		((MainActivity)this.activity).loadImageInto(((ImageView)first), ((String)second), null);
	}

	public final BiConsumer andThen(BiConsumer next) {
		return BiConsumer.super.andThen(next);
	}
}
