/*
 * Performs one of five PlayerActivity UI steps chosen by an integer. Step 3 builds the related
 * overlay: match cards parsed from the relatedMatches intent extra and a channel tile grid from
 * relatedChannels, each placed in a ScrollView stored in overlayScroll (the match list's also in
 * matchListScroll) and added to the activity's root layout. Match cards are collected in the
 * activity's matchCards list, which
 * ActivityBiConsumer mode 0 later walks to refresh scores. The default step starts playback when
 * nothing is playing or loading.
 */
package app.ui2;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvorio.rebuilt.MainActivity;
import com.dalvorio.rebuilt.PlayerActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerRelatedTask implements Runnable {
	public final int step;
	public final PlayerActivity activity;

	public PlayerRelatedTask(PlayerActivity activity, int step) {
		this.step = step;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch(this.step) {
			// Step 0 makes the overlay invisible while keeping its layout space, and in TV mode
			// hides the sidebar with GONE.
			case 0: {
				if(this.activity.overlayControls != null) {
					this.activity.overlayControls.setVisibility(View.INVISIBLE);
				}
				if(this.activity.webView != null && StreamUtils.isTelevision(this.activity)) {
					this.activity.updateSourceBarVisibility(View.GONE);
				}
				return;
			}
			// Step 1 moves focus: with several sources it shows the controller and focuses the
			// source chip, otherwise the player view itself takes focus.
			case 1: {
				if(this.activity.hasMultipleSources()) {
					this.activity.playerView.showController();
					this.activity.focusSourceChip();
				}
				else {
					this.activity.playerView.requestFocus();
				}
				return;
			}
			case 2: {
				this.activity.scheduleEventRefresh();
				return;
			}
			case 3: {
				// Bails out unless the activity has started and is alive; introShown marks the
				// overlay as built, so a repeated post cannot add it twice.
				if(!this.activity.started || this.activity.isFinishing() || this.activity.isDestroyed() || this.activity.introShown) {
					return;
				}
				this.activity.introShown = true;
				String matchesJson = this.activity.getIntent().getStringExtra("relatedMatches");
				ArrayList cards = this.activity.matchCards;
				// A missing or malformed extra only skips the matches section; the channel section
				// still runs.
				relatedMatches: {
					if(matchesJson == null) {
						break relatedMatches;
					}
					JSONArray matchArray;
					try {
						matchArray = new JSONArray(matchesJson);
					}
					catch(JSONException e) {
						break relatedMatches;
					}
					if(matchArray.length() != 0) {
						this.activity.overlayScroll = new ScrollView(this.activity);
						this.activity.matchListScroll = this.activity.overlayScroll;
						LinearLayout matchList = new LinearLayout(this.activity);
						matchList.setOrientation(1);
						matchList.setPadding(this.activity.dpToPx(10.0f), this.activity.dpToPx(8.0f), this.activity.dpToPx(10.0f), this.activity.dpToPx(12.0f));
						this.activity.overlayScroll.addView(matchList);
						boolean compact = this.activity.getIntent().getBooleanExtra("compactMatchCards", false);
						for(int i = 0; i < matchArray.length(); ++i) {
							JSONObject item = matchArray.optJSONObject(i);
							// Entries without an event object or with an empty links string are
							// skipped, so the card count can be lower than the array length.
							JSONObject event = item == null ? null : item.optJSONObject("event");
							if(event == null) {
								continue;
							}
							String links = event.optString("links");
							if(links.isEmpty()) {
								continue;
							}
							// The card's image loader is ActivityBiConsumer mode 1, which forwards
							// to the activity's loadImage.
							MatchCardView card = new MatchCardView(this.activity, event, compact, new ActivityBiConsumer(this.activity, 1));
							JSONObject score = item.optJSONObject("score");
							// A score is shown only when the card has a pinned link; the summary
							// takes fields a, b, live and clock, with state as its status.
							if(card.scoreRequest != null && score != null) {
								ScoreSummary summary = new ScoreSummary(score.optString("a"), score.optString("b"), score.optBoolean("live"), score.optString("clock"));
								summary.status = score.optString("state");
								MainActivity.bindMatchScore(card.scoreRequest, summary);
							}
							cards.add(card);
							card.setOnClickListener(new ActionClickListener2(2, this.activity, links));
							// Cards fill the width at a fixed height of 90dp when compact or 102dp
							// otherwise.
							LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(-1, this.activity.dpToPx(compact ? 90 : 102));
							cardParams.bottomMargin = this.activity.dpToPx(8.0f);
							matchList.addView(card, cardParams);
						}
						// The scroll is attached only if at least one card passed the filters, and
						// weight 1 lets it take the remaining height.
						if(!cards.isEmpty()) {
							this.activity.root.addView(this.activity.overlayScroll, new LinearLayout.LayoutParams(-1, 0, 1f));
						}
					}
				}
				String channelsJson = this.activity.getIntent().getStringExtra("relatedChannels");
				relatedChannels: {
					if(channelsJson == null) {
						break relatedChannels;
					}
					JSONArray channelArray;
					try {
						channelArray = new JSONArray(channelsJson);
					}
					catch(JSONException e) {
						break relatedChannels;
					}
					if(channelArray.length() != 0) {
						// overlayScroll is reassigned here, so after this block it refers to the
						// channel grid; the match list stays in matchListScroll.
						this.activity.overlayScroll = new ScrollView(this.activity);
						LinearLayout channelGrid = new LinearLayout(this.activity);
						channelGrid.setOrientation(1);
						channelGrid.setPadding(this.activity.dpToPx(10.0f), this.activity.dpToPx(8.0f), this.activity.dpToPx(10.0f), this.activity.dpToPx(10.0f));
						this.activity.overlayScroll.addView(channelGrid);
						// Wider screens get more channel tiles per row
						int columns = this.activity.getResources().getConfiguration().screenWidthDp >= 600 ? 5 : 3;
						boolean sports = this.activity.getIntent().getBooleanExtra("relatedSports", false);
						LinearLayout row = null;
						for(int i = 0; i < channelArray.length(); ++i) {
							// Every index that is a multiple of columns opens a new row, so with 3
							// columns indices 0 to 2 share the first row; a null entry still uses
							// up its slot.
							if(i % columns == 0) {
								row = new LinearLayout(this.activity);
								channelGrid.addView(row, new LinearLayout.LayoutParams(-1, -2));
							}
							JSONObject channel = channelArray.optJSONObject(i);
							if(channel == null) {
								continue;
							}
							String name = channel.optString("name", "Channel");
							LinearLayout tile = new LinearLayout(this.activity);
							tile.setOrientation(1);
							tile.setGravity(17);
							tile.setPadding(this.activity.dpToPx(6.0f), this.activity.dpToPx(8.0f), this.activity.dpToPx(6.0f), this.activity.dpToPx(6.0f));
							GradientDrawable background = new GradientDrawable();
							background.setCornerRadius(this.activity.dpToPx(12.0f));
							background.setColor(-15328475);
							background.setStroke(this.activity.dpToPx(1.0f), -13617338);
							tile.setBackground(background);
							ImageView logo = new ImageView(this.activity);
							logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
							logo.setImageDrawable(new IconDrawable("play", this.activity.getResources().getDisplayMetrics().density));
							tile.addView(logo, new LinearLayout.LayoutParams(this.activity.dpToPx(50.0f), this.activity.dpToPx(46.0f)));
							// The play icon is set first, and loadImage is then asked to load the
							// channel's logo into the same view.
							this.activity.loadImage(logo, channel.optString("logo"));
							TextView label = this.activity.createLabelView(name, name);
							label.setTextSize(11f);
							label.setMaxLines(2);
							label.setEllipsize(TextUtils.TruncateAt.END);
							tile.addView(label, new LinearLayout.LayoutParams(-1, this.activity.dpToPx(32.0f)));
							LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(0, -2, 1f);
							tileParams.setMargins(this.activity.dpToPx(3.0f), 0, this.activity.dpToPx(3.0f), this.activity.dpToPx(6.0f));
							row.addView(tile, tileParams);
							StreamUtils.applyFocusRing(tile, 12, 0);
							tile.setOnClickListener(new MenuActionListener(this.activity, channel, sports));
						}
						// Pad the last row with empty cells so tiles keep their width
						int filler = channelArray.length() % columns;
						// Example: 7 channels in 3 columns leave a remainder of 1, so spacers are
						// added at 1 and 2, giving the last row one tile and two spacers; a
						// remainder of 0 adds none.
						while(filler > 0 && filler < columns) {
							row.addView(new View(this.activity), new LinearLayout.LayoutParams(0, 1, 1f));
							++filler;
						}
						// TV mode caps the grid at 108dp high; otherwise it shares the
						// remaining height by weight.
						LinearLayout.LayoutParams scrollParams = StreamUtils.isTelevision(this.activity) ? new LinearLayout.LayoutParams(-1, this.activity.dpToPx(108.0f)) : new LinearLayout.LayoutParams(-1, 0, 1f);
						this.activity.root.addView(this.activity.overlayScroll, scrollParams);
					}
				}
				// matchCardTicker is posted only when match cards exist, so it runs after this step
				// returns.
				if(!cards.isEmpty()) {
					this.activity.handler.post(this.activity.matchCardTicker);
				}
				View overlay = this.activity.overlayScroll;
				// In picture-in-picture or fullscreen, the channel grid and the match list are
				// hidden with GONE.
				if(overlay != null && (this.activity.inPictureInPicture || this.activity.fullscreen)) {
					overlay.setVisibility(View.GONE);
				}
				if(this.activity.matchListScroll != null && (this.activity.inPictureInPicture || this.activity.fullscreen)) {
					this.activity.matchListScroll.setVisibility(View.GONE);
				}
				return;
			}
			default: {
				// Playback starts only if the activity is alive and there is no player, no web
				// view and no pending load, so repeated posts cannot start it twice.
				if(this.activity.started && !this.activity.isFinishing() && !this.activity.isDestroyed() && this.activity.player == null && this.activity.webView == null && !this.activity.reloadRequested) {
					this.activity.resumePlayback();
				}
				return;
			}
		}
	}
}
