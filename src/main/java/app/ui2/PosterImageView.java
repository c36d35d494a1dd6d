/*
 * Image view that, unless matchParent is set, derives its height from an exact width so posters
 * stay square up to a cap of dp(104) when narrow or dp(150) otherwise.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;

import com.dalvorio.rebuilt.MainActivity;

public final class PosterImageView extends ImageView {
    public final MainActivity activity;
    public final boolean narrow;
    public final boolean matchParent;

    public PosterImageView(MainActivity activity, MainActivity context, boolean matchParent, boolean narrow) {
        super(context);
        this.activity = activity;
        this.narrow = narrow;
        this.matchParent = matchParent;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square poster, capped at a maximum height
        if (!this.matchParent && View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            float maximum = this.narrow ? 104.0f : 150.0f;
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(width, this.activity.dp(maximum)), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
