package app.ui2;

import android.view.ViewGroup;

public final class TaggedContainer {
    public final ViewGroup container;
    public final String tag;

    public TaggedContainer(ViewGroup container, String tag) {
        this.container = container;
        this.tag = tag;
    }
}
