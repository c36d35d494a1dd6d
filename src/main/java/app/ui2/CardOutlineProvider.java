/*
 * Clips a card to the same 14dp rounded corners that its ShineCardDrawable background draws.
 */
package app.ui2;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class CardOutlineProvider extends ViewOutlineProvider {
    public final View card;

    public CardOutlineProvider(View card) {
        this.card = card;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 14f * card.getResources().getDisplayMetrics().density);
    }
}
