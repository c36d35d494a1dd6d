/*
 * Consumer for the streams fetch. It removes the matching DeferredLoadTask from the activity's
 * uiHandler, then calls onStreamsLoaded with that task's sequence, tag, match record and autoPlay
 * but with the real list. Removing the task first stops the null-list delivery from arriving after
 * the real streams. If that task has already run, onStreamsLoaded is called a second time.
 */
package app.ui2;

import com.dalvorio.rebuilt.MainActivity;

import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

/** Consumes the streams-fetch result: cancels the pending fallback task and delivers the streams. */
public final class ResultConsumer implements Consumer {
    private final MainActivity activity;
    private final DeferredLoadTask pendingTask;
    private final String tag;
    private final JSONObject matchRecord;
    private final int resolveSeq;
    private final boolean autoPlay;

    public ResultConsumer(MainActivity activity, DeferredLoadTask task, int resolveSeq,
                          String tag, JSONObject matchRecord, boolean autoPlay) {
        this.activity = activity;
        this.pendingTask = task;
        this.resolveSeq = resolveSeq;
        this.tag = tag;
        this.matchRecord = matchRecord;
        this.autoPlay = autoPlay;
    }

    @Override
    public final void accept(Object obj) {
        // A result that is not a JSONArray throws ClassCastException here, before the pending task
        // is removed.
        JSONArray streams = (JSONArray) obj;
        this.activity.uiHandler.removeCallbacks(this.pendingTask);
        this.activity.onStreamsLoaded(this.resolveSeq, this.tag, this.matchRecord, streams, this.autoPlay);
    }
}
