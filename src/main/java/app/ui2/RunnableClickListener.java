/*
 * Click listener that runs the wrapped Runnable on each click, on the thread delivering the click;
 * every action value takes the same default branch.
 */
package app.ui2;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final Runnable runnable;
    public final int action;

    public RunnableClickListener(Runnable runnable, int action) {
        this.action = action;
        this.runnable = runnable;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            default -> runnable.run();
        }
    }
}
