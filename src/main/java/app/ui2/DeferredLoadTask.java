/*
 * Runnable that calls MainActivity.onStreamsLoaded with a null stream list, carrying the resolve
 * sequence, tag, match record and autoPlay flag it was given. ResultConsumer removes this same
 * instance from the uiHandler before delivering real streams, so this null delivery runs only if
 * it fires first.
 */
package app.ui2;

import com.dalvorio.rebuilt.MainActivity;

import org.json.JSONObject;

/** Calls onStreamsLoaded(...) without a stream list. */
public final class DeferredLoadTask implements Runnable {
    private final MainActivity activity;
    private final String tag;
    private final JSONObject matchRecord;
    private final boolean autoPlay;
    private final int resolveSeq;

    public DeferredLoadTask(MainActivity activity, int resolveSeq, String tag,
                            JSONObject matchRecord, boolean autoPlay) {
        this.activity = activity;
        this.resolveSeq = resolveSeq;
        this.tag = tag;
        this.matchRecord = matchRecord;
        this.autoPlay = autoPlay;
    }

    @Override
    public final void run() {
        MainActivityCompanion companion = MainActivity.COMPANION;
        // The null in the streams position is the only argument that differs from ResultConsumer's
        // call.
        this.activity.onStreamsLoaded(this.resolveSeq, this.tag, this.matchRecord, null, this.autoPlay);
    }
}
