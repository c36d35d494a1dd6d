/*
 * A scroll view whose height is capped at 228 dp in fullscreen and 144 dp otherwise, converted
 * with the player's dpToPx. A smaller limit from the parent still wins.
 */
package app.ui2;

import android.content.Context;

import com.dalvorio.rebuilt.PlayerActivity;

public final class MaxHeightScrollView extends android.widget.ScrollView
{
    public final PlayerActivity player;
    public final boolean fullscreen;

    public MaxHeightScrollView(PlayerActivity player, Context context, boolean fullscreen)
    {
        super(context);
        this.player = player;
        this.fullscreen = fullscreen;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A height fixed by the parent is used as it is, with no cap.
        if (android.view.View.MeasureSpec.getMode(heightMeasureSpec) == android.view.View.MeasureSpec.EXACTLY)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        float maxDp = this.fullscreen ? 228.0F : 144.0F;
        int maxPx = this.player.dpToPx(maxDp);

        // An UNSPECIFIED size means nothing. Otherwise the smaller value wins: a 144 dp cap at
        // density 3 is 432 px, so a parent limit of 300 px gives 300.
        if (android.view.View.MeasureSpec.getMode(heightMeasureSpec) != android.view.View.MeasureSpec.UNSPECIFIED)
        {
            maxPx = Math.min(maxPx, android.view.View.MeasureSpec.getSize(heightMeasureSpec));
        }
        // AT_MOST lets content shorter than the cap keep its own height.
        int constrainedSpec = android.view.View.MeasureSpec.makeMeasureSpec(maxPx, android.view.View.MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, constrainedSpec);
    }
}
