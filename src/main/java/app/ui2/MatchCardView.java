/*
 * Builds one match card from a JSON match object. Plain cards show a shine background, two team
 * columns with flags and codes, and the score between them. Cards whose matchImage is an https URL
 * instead use that image as a shaded poster, hide the team columns and move the score into the
 * footer. The footer holds a league logo and code, time and status text, and a feed-status pill
 * and an optional badge float on top. Time-dependent views are gathered into a ProgramTimeInfo,
 * linked to the score's PendingRequest, and filled at once through updateMatchCard.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvorio.rebuilt.MainActivity;

import java.text.Normalizer;
import java.util.Locale;
import java.util.function.BiConsumer;

import org.json.JSONObject;

public final class MatchCardView extends FrameLayout {
  /**
   * Holds the time, feed-status and status views so that updateMatchCard can update them later.
   */
  public final ProgramTimeInfo holder;

  /**
   * This is null unless the card is scored and detectSport returns a non-empty sport.
   */
  public final PendingRequest scoreRequest;

  public MatchCardView(Context context, JSONObject value, boolean compact,
      BiConsumer<ImageView, String> imageLoader) {
    super(context);
    final String teamAName=value.optString("teamAName").trim();
    final String teamBName=value.optString("teamBName").trim();
    // Names that are equal ignoring case count as unscored, for example "Lions" and "lions". In
    // that case no score view and no second team column are built.
    final boolean scored=!teamAName.isEmpty()&&!teamBName.isEmpty()
        &&!teamAName.equalsIgnoreCase(teamBName);
    final String badge=value.optString("badge"); final boolean pinned=value.optBoolean("pinned");
    // An unknown or missing badge maps to 2 when the match is pinned, otherwise to 1. Only state 1
    // hides the badge. The shine background is replaced later on event cards.
    final int badgeState=switch(badge){case "exclusive"->5;case "none"->1;case "new"->4;case "hot"->3;case "featured"->2;default->pinned?2:1;};final boolean regularStatus=badgeState != 1;setBackground(new ShineCardDrawable(getResources().getDisplayMetrics().density)); setClipToOutline(true);
    final String image=value.optString("matchImage").trim(), event=value.optString("eventName").trim(), raw=value.optString("category").trim(); String logo=value.optString("eventLogo").trim();
    // The league comes from competition if that key exists. Otherwise it comes from category on an
    // image event, or from eventName with category as a fallback. When matchImage and eventLogo
    // are the same https URL, the logo is cleared so the image is not shown a second time in the
    // footer.
    final boolean imageEvent=image.startsWith("https://")&&image.equals(logo)&&!raw.equalsIgnoreCase(event); final String league=value.has("competition")?value.optString("competition").trim():(imageEvent?raw:value.optString("eventName",raw)); if(image.startsWith("https://")&&image.equals(logo))logo="";
    // Unlike imageEvent, this only needs the https prefix.
    final boolean eventCard=image.startsWith("https://");
// The border is set as the foreground so it draws above the poster. The shade is added after the
// poster so it draws on top of it.
if(eventCard){ setBackground(roundedBox(0xFF12141B,0,14)); setForeground(roundedBox(0,0xFF515A6B,14)); final ImageView poster=new ImageView(context); poster.setScaleType(ImageView.ScaleType.CENTER_CROP); addView(poster,new LayoutParams(-1,-1)); imageLoader.accept(poster,image); final View shade=new View(context); shade.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,new int[]{0x18060A12,0x00060A12,0x30080D18,0xC4080D18})); addView(shade,new LayoutParams(-1,-1)); }
// Top padding is 23dp when a badge is shown, which clears the badge placed 4dp from the top with a
// 17dp height, ending at 21dp. Without a badge it is 6dp.
final LinearLayout pad=new LinearLayout(context); pad.setOrientation(LinearLayout.VERTICAL); pad.setPadding(toPx(10),toPx(regularStatus?23:6),toPx(10),toPx(7)); addView(pad,new LayoutParams(-1,-1));
// Logo size is 20dp for compact cards with a badge, 24dp for compact cards without one, and 30dp
// for full-size cards.
final LinearLayout row=new LinearLayout(context); row.setGravity(Gravity.CENTER); final int logoSize=toPx(compact?(regularStatus?20:24):30);
final LinearLayout teamAColumn=new LinearLayout(context); teamAColumn.setOrientation(LinearLayout.VERTICAL); teamAColumn.setGravity(Gravity.CENTER);
final ImageView teamAFlag=new ImageView(context); teamAFlag.setScaleType(ImageView.ScaleType.FIT_CENTER); teamAColumn.addView(teamAFlag,new LinearLayout.LayoutParams(logoSize,logoSize));
// An empty team A name falls back to eventName for the displayed code, while the content
// description keeps the empty name.
final String teamALabel=teamAName.isEmpty()?value.optString("eventName",""):teamAName; final TextView teamACode=makeTextView(11,0xFFFFFFFF,MainActivity.teamCode(teamALabel)); teamACode.setTypeface(null,Typeface.BOLD); teamACode.setGravity(Gravity.CENTER); teamACode.setContentDescription(teamAName); final int nameHeight=toPx(regularStatus&&compact?15:17),nameTop=toPx(regularStatus&&compact?2:3); LinearLayout.LayoutParams nameParams=new LinearLayout.LayoutParams(-1,nameHeight); nameParams.topMargin=nameTop;teamAColumn.addView(teamACode,nameParams); row.addView(teamAColumn,new LinearLayout.LayoutParams(0,-2,1));
// INVISIBLE rather than GONE keeps the column's weight-1 slot in the row. No flag is loaded on
// event cards.
if(eventCard)teamAColumn.setVisibility(View.INVISIBLE);else imageLoader.accept(teamAFlag,value.optString("teamAFlag"));
// score sits in the team row on plain cards and in the footer on image cards
RollingTextView score=null; String sport=null; PendingRequest request=null; if(scored){sport=MainActivity.detectSport(value); score=new RollingTextView(context); score.setText(sport.isEmpty()?"":"–"); if(!sport.isEmpty())request=new PendingRequest(value,sport,score); if(!eventCard){row.addView(score,new LinearLayout.LayoutParams(0,toPx(24),1.2f)); score=null;}
// The second team column exists only inside the scored branch.
final LinearLayout teamBColumn=new LinearLayout(context); teamBColumn.setOrientation(LinearLayout.VERTICAL); teamBColumn.setGravity(Gravity.CENTER); final ImageView teamBFlag=new ImageView(context); teamBFlag.setScaleType(ImageView.ScaleType.FIT_CENTER); teamBColumn.addView(teamBFlag,new LinearLayout.LayoutParams(logoSize,logoSize)); final TextView teamBCode=makeTextView(11,0xFFFFFFFF,MainActivity.teamCode(teamBName)); teamBCode.setTypeface(null,Typeface.BOLD); teamBCode.setGravity(Gravity.CENTER); teamBCode.setContentDescription(teamBName); LinearLayout.LayoutParams teamBNameParams=new LinearLayout.LayoutParams(-1,nameHeight); teamBNameParams.topMargin=nameTop;teamBColumn.addView(teamBCode,teamBNameParams); row.addView(teamBColumn,new LinearLayout.LayoutParams(0,-2,1));
if(eventCard)teamBColumn.setVisibility(View.INVISIBLE);else imageLoader.accept(teamBFlag,value.optString("teamBFlag")); }
// Zero height with weight 1 lets the team row fill whatever space the footer leaves.
pad.addView(row,new LinearLayout.LayoutParams(-1,0,1));
final LinearLayout footer=new LinearLayout(context); footer.setGravity(Gravity.CENTER_VERTICAL); final String cleanLeague=MainActivity.flagPattern.matcher(league).replaceAll("").trim(); final String leagueCode=StreamUtils.leagueAbbreviation(cleanLeague); final TextView leagueText=makeTextView(10,0xFF949AA7,leagueCode.toUpperCase(Locale.ROOT)); leagueText.setTypeface(null,Typeface.BOLD); leagueText.setMaxLines(1); leagueText.setEllipsize(TextUtils.TruncateAt.END);
// NFD splits accented letters and removing \p{M} drops the marks, so "Süper Lig" becomes "super
// lig" and matches a case below.
final String identity=Normalizer.normalize(MainActivity.flagPattern.matcher(league).replaceAll("").trim(),Normalizer.Form.NFD).replaceAll("\\p{M}","").toLowerCase(Locale.ROOT);
// league badge drawable ids; 2131034217 is the fallback when no league matches
final int logoRes;
// The prefix checks run first, so any name beginning with these strings matches whatever follows.
if(identity.startsWith("motogp"))logoRes=2131034127;
else if(identity.startsWith("formula 1"))logoRes=2131034120;
else logoRes=switch(identity){
case "uefa champions league","champions league"->2131034115;
case "laliga 2","la liga 2"->2131034122;
case "laliga","la liga"->2131034121;
case "premier league","epl"->2131034128;
case "eredivisie","vriendenloterij eredivisie"->2131034118;
case "scottish premiership"->2131034131;
case "saudi pro league"->2131034130;
case "2. bundesliga"->2131034114;
case "super lig","trendyol super lig"->2131034134;
case "liga portugal","primeira liga"->2131034129;
case "efl championship","championship"->2131034116;
case "liga mx"->2131034123;
case "ligue 1"->2131034125;
case "ligue 2"->2131034126;
case "brasileirao","brasileirao serie a"->2131034112;
case "liga portugal 2"->2131034124;
case "cricket"->2131034117;
case "uefa europa league","europa league"->2131034119;
case "bundesliga"->2131034113;
// This reads the unstripped league text and returns the saudi pro league id only when that
// character sequence is present.
case "pro league"->league.contains("\uD83C\uDDF8\uD83C\uDDE6")?2131034130:2131034217;
case "serie a"->2131034132;
case "serie b"->2131034133;
default->2131034217;};
// The logo view is added only if a remote logo or a matched resource exists. The resource is set
// first, and then imageLoader is handed the same view.
final boolean hasEventLogo=logo.startsWith("https://")||logo.startsWith("http://"); final boolean hasLeagueLogo=logoRes!=2131034217; if(hasEventLogo||hasLeagueLogo){ final ImageView leagueLogo=new ImageView(context); leagueLogo.setScaleType(ImageView.ScaleType.FIT_CENTER); leagueLogo.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO); if(hasLeagueLogo)leagueLogo.setImageResource(logoRes); final LinearLayout.LayoutParams leagueLogoLp=new LinearLayout.LayoutParams(toPx(15),toPx(15)); leagueLogoLp.setMarginEnd(toPx(5)); footer.addView(leagueLogo,leagueLogoLp); if(hasEventLogo)imageLoader.accept(leagueLogo,logo); }
footer.addView(leagueText,new LinearLayout.LayoutParams(0,toPx(21),1));
// Only event cards with extracted teams reach this. The layout listener gets both the full text
// and the team-code form, for example "EPL - " followed by the two names joined with " vs ".
final String[] teams=eventCard?StreamUtils.extractTeams(value):null; if(teams!=null){final String prefix=leagueCode.isEmpty()?"":leagueCode.toUpperCase(Locale.ROOT)+" - "; final String full=prefix+teams[0]+" vs "+teams[1],shortText=prefix+MainActivity.teamCode(teams[0])+" vs "+MainActivity.teamCode(teams[1]);leagueText.setContentDescription(full);leagueText.setText(full);leagueText.addOnLayoutChangeListener(new LayoutChangeHandler(leagueText,full,shortText));}
// Score is non-null here only on event cards, where it takes a fixed 130x24dp slot.
if(score!=null)footer.addView(score,new LinearLayout.LayoutParams(toPx(130),toPx(24)));
final TextView time=makeTextView(10,0xFFB0B6C1,""); time.setTypeface(null,Typeface.BOLD);time.setMaxLines(1);time.setGravity(Gravity.END|Gravity.CENTER_VERTICAL); footer.addView(time,new LinearLayout.LayoutParams(-2,toPx(21)));
final TextView status=makeTextView(8,0xFFFFD0E8,""); status.setTypeface(null,Typeface.BOLD); status.setGravity(Gravity.CENTER); footer.addView(status,new LinearLayout.LayoutParams(-2,toPx(20)));
pad.addView(footer);
// The feed-status pill is added to the frame after pad, so it floats over the top-left corner. Its
// dark background gives way to a transparent one while the view is selected.
final LinearLayout feedStatus=new LinearLayout(context); feedStatus.setGravity(Gravity.CENTER_VERTICAL); feedStatus.setPadding(toPx(5),0,toPx(5),0); final StateListDrawable feedPressed=new StateListDrawable(); feedPressed.addState(new int[]{android.R.attr.state_selected},new ColorDrawable(0)); feedPressed.addState(new int[0],roundedBox(0xCC080D18,0,7)); feedStatus.setBackground(feedPressed); final LoadingSpinnerView feedSpinner=new LoadingSpinnerView(context); LinearLayout.LayoutParams feedSpinnerLp=new LinearLayout.LayoutParams(toPx(13),toPx(13)); feedSpinnerLp.setMarginEnd(toPx(2)); feedStatus.addView(feedSpinner,feedSpinnerLp); final TextView endLabel=makeTextView(8,0xFFFFD0E8,""); endLabel.setTypeface(null,Typeface.BOLD); endLabel.setGravity(Gravity.CENTER); feedStatus.addView(endLabel,new LinearLayout.LayoutParams(-2,-1)); final LayoutParams feedLp=new LayoutParams(-2,toPx(20),Gravity.TOP|Gravity.START); feedLp.setMargins(toPx(7),toPx(5),0,0); addView(feedStatus,feedLp);
// The text, text color and icon tint all follow badgeState, with the default branches covering
// state 2. The icon is mutated so the tint does not change other users of the same drawable.
if(regularStatus){final String text=switch(badgeState){case 5->"Exclusive";case 4->"New";case 3->"Hot";case 2->"Featured";default->"";};final TextView badgeText=makeTextView(10,switch(badgeState){case 5->0xFFF3E9FF;case 4->0xFFE2FFF4;case 3->0xFFFFEFDD;default->0xFFFFF3ED;},text);badgeText.setGravity(Gravity.CENTER_VERTICAL);badgeText.setSingleLine(true);badgeText.setIncludeFontPadding(false);badgeText.setTypeface(null,Typeface.BOLD);badgeText.setLetterSpacing(0.035f);badgeText.setShadowLayer(toPx(2),0,toPx(1),0xFF000000);Drawable icon=context.getDrawable(2131034218).mutate();icon.setTint(switch(badgeState){case 5->0xFFB188F6;case 4->0xFF63D9AE;case 3->0xFFFF954E;default->0xFFEF718A;}); badgeText.setCompoundDrawablePadding(toPx(4));badgeText.setCompoundDrawablesRelativeWithIntrinsicBounds(icon,null,null,null); final LayoutParams badgeLp=new LayoutParams(-2,toPx(17),Gravity.TOP|Gravity.CENTER_HORIZONTAL);badgeLp.topMargin=toPx(4);addView(badgeText,badgeLp);}
status.setText("Complete");
status.setPadding(toPx(5),0,toPx(5),0);status.setBackground(roundedBox(0xCC080D18,0,7)); holder=new ProgramTimeInfo(value,time,feedStatus,endLabel,feedSpinner,status); scoreRequest=request;
// This ties the score request to the same timing holder and replaces the holder's pillLabel with
// the request's sport.
if(scoreRequest!=null){scoreRequest.timing=holder;holder.pillLabel=scoreRequest.sport;}
// The time-dependent views are filled now using the current time. The focus ring uses the same 14
// radius as the card corners.
MainActivity.updateMatchCard(holder,System.currentTimeMillis()); StreamUtils.applyFocusRing(this,14,0);
}

  /**
   * This rounds instead of truncating: at density 2.75, 23dp gives 63.25, which becomes 63px.
   */
  public final int toPx(int value){
return Math.round(value*getResources().getDisplayMetrics().density);
}

  /**
   * stroke is a border color, and 0 means no border. Any border is always 1dp wide. The radius is
   * in dp.
   */
  public final GradientDrawable roundedBox(int color,int stroke,int radius){
final GradientDrawable shape=new GradientDrawable();
shape.setColor(color);shape.setCornerRadius(toPx(radius));
if(stroke!=0)shape.setStroke(toPx(1),stroke);return shape;
}

  /**
   * The size goes through setTextSize(float), so it is in scaled pixels.
   */
  public final TextView makeTextView(int size,int color,String value){
TextView view=new TextView(getContext());view.setText(value);
view.setTextSize(size);view.setTextColor(color);
view.setGravity(Gravity.CENTER_VERTICAL);return view;
}
}
