/*
 * Runs one of two dozen small deferred actions, chosen by an integer kind and applied to two
 * untyped arguments that each branch casts to the types it expects. The actions include settling
 * player state after queued operations, delivering player messages, surface and DRM session swaps,
 * future and slot completion, running a task at a set thread priority, and several activity UI
 * updates. Instances are built with a kind and two arguments and then run once, usually by posting
 * them to a handler or executor. Kind 22 fetches sources and then posts a kind 23 instance back to
 * the main handler, so the two form a fetch-then-apply pair.
 */
package app.playback;

import app.audio.Renderer;
import app.audio.Reply;
import app.audio.ReplyTask;
import app.audio.SessionRef;
import app.callback.CountListener;
import app.component.ListSlot;
import app.component.ResultSlot;
import app.dialog.ControllerVisibilityTask;
import app.dialog.DeliveryException;
import app.dialog.EventTask;
import app.dialog.ExoPlayerImpl;
import app.dialog.MatchCardViews;
import app.dialog.MessageTarget;
import app.dialog.PeriodHolder;
import app.dialog.PlaybackInfo;
import app.dialog.PlayerDismissListener;
import app.dialog.PlayerMessage;
import app.dialog.PlayerRef;
import app.dialog.SyncLock;
import app.dialog.VideoSizeEvent;
import app.drm.Handle;
import app.drm.Manager;
import app.drm.PendingResult;
import app.events.Holder;
import app.executor.FutureState;
import app.executor.PriorityRunnable;
import app.future.FutureUtil;
import app.hls.Coordinator;
import app.hls.Event;
import app.hls.TrackerHolder;
import app.inject.Completion;
import app.media.IndexConsumer;
import app.media.MediaSourceFactory;
import app.media.Request;
import app.media.VideoSize;
import app.metadata.MetadataEvent;
import app.playlist.Loader;
import app.source.MediaItem;
import app.source.Observer;
import app.support.SurfaceHolderCallback;
import app.surface.TextureOwner;
import app.ui.PreloadState;
import app.ui.SessionState;
import app.ui2.StreamUtils;
import app.video.PlayerHolder;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import com.dalvorio.rebuilt.MainActivity;
import com.dalvorio.rebuilt.PlayerActivity;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs one of several deferred tasks, selected by {@code kind}, on the two objects it was given.
 */
public final class MessageRunnable implements Runnable {
    /**
     * Selects the branch in run; kinds 0 to 23 have their own branches and any other value falls
     * through to the focus-request default.
     */
    public final int kind;
    /**
     * First argument; its type depends on kind, and a wrong type fails with ClassCastException
     * only when run executes.
     */
    public final Object first;
    /**
     * Second argument, cast per kind like first; some kinds accept null here, such as 22 and 23.
     */
    public final Object second;

    /**
     * Stores the three values as given, with no check that kind and the argument types agree.
     */
    public MessageRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Starts true and is shared by two branches: kind 1 uses it as the discontinuity flag
        // passed to updatePlaybackInfo, and kind 23 uses it to mean the current source must be
        // replaced.
        boolean matchTitle = true;
        switch (this.kind) {
            case 0: {
                int count = ((CountProvider) this.first).count();
                ((CountListener) this.second).onCount(count);
                return;
            }
            // Accounts for acknowledged operations and applies the new playback info only once no
            // operations remain pending.
            case 1: {
                ExoPlayerImpl exoPlayerImpl = (ExoPlayerImpl) this.first;
                PlayerDismissListener playerDismissListener = (PlayerDismissListener) this.second;
                // Example: with 3 pending operations and 2 acknowledged, the count drops to 1 and
                // nothing below runs; a later ack of 1 brings it to 0 and the update is applied.
                exoPlayerImpl.pendingOpCount -= playerDismissListener.operationAcks;
                if (playerDismissListener.hasDiscontinuity) {
                    exoPlayerImpl.pendingPositionDiscontinuityPosition = playerDismissListener.discontinuityReason;
                    exoPlayerImpl.hasPendingPositionDiscontinuity = true;
                }
                // Intermediate acks only accumulate the discontinuity reason; state is pushed to
                // listeners in one update when the count reaches zero.
                if (exoPlayerImpl.pendingOpCount == 0) {
                    IndexConsumer indexConsumer = ((PlaybackInfo) playerDismissListener.playbackInfo).timeline;
                    // Going from a non-empty timeline to an empty one resets the masking window to
                    // index -1 at position 0.
                    if (!exoPlayerImpl.playbackInfo.timeline.isEmpty() && indexConsumer.isEmpty()) {
                        exoPlayerImpl.maskingWindowIndex = -1;
                        exoPlayerImpl.maskingWindowPositionUs = 0L;
                    }
                    if (!indexConsumer.isEmpty()) {
                        List periodTimelines = Arrays.asList(((MatchCardViews) indexConsumer).items);
                        // Each period holder receives the timeline at the same index, so the two
                        // lists must be the same length.
                        Assertions.checkArgument(periodTimelines.size() == exoPlayerImpl.periodHolders.size());
                        for (int i = 0; i < periodTimelines.size(); i++) {
                            ((PeriodHolder) exoPlayerImpl.periodHolders.get(i)).consumer = (IndexConsumer) periodTimelines.get(i);
                        }
                    }
                    long discontinuityPositionUs;
                    if (exoPlayerImpl.hasPendingPositionDiscontinuity) {
                        // The same period at a position equal to the current content position
                        // counts as no real discontinuity, so the flag is cleared and the sentinel
                        // position is used.
                        if (((PlaybackInfo) playerDismissListener.playbackInfo).periodId.equals(exoPlayerImpl.playbackInfo.periodId) && ((PlaybackInfo) playerDismissListener.playbackInfo).positionUs == exoPlayerImpl.playbackInfo.contentPositionUs) {
                            matchTitle = false;
                        }
                        if (matchTitle) {
                            // An empty timeline or an ad period keeps the raw position; otherwise
                            // the period offset within its window is added.
                            if (indexConsumer.isEmpty() || ((PlaybackInfo) playerDismissListener.playbackInfo).periodId.isAd()) {
                                discontinuityPositionUs = ((PlaybackInfo) playerDismissListener.playbackInfo).positionUs;
                            } else {
                                PlaybackInfo playbackInfo = (PlaybackInfo) playerDismissListener.playbackInfo;
                                MediaItem mediaItem = playbackInfo.periodId;
                                long positionUs = playbackInfo.positionUs;
                                MediaSourceFactory mediaSourceFactory = exoPlayerImpl.period;
                                // Fills the player's reused period object for this uid, which
                                // supplies positionInWindowUs below.
                                indexConsumer.getPeriodByUid(mediaItem.uid, mediaSourceFactory);
                                // Example: positionUs 5,000,000 with positionInWindowUs 1,000,000
                                // gives 6,000,000.
                                discontinuityPositionUs = positionUs + mediaSourceFactory.positionInWindowUs;
                            }
                        } else {
                            discontinuityPositionUs = -9223372036854775807L;
                        }
                    } else {
                        discontinuityPositionUs = -9223372036854775807L;
                        matchTitle = false;
                    }
                    // Cleared before the update so the next batch of acks starts with no pending
                    // discontinuity.
                    exoPlayerImpl.hasPendingPositionDiscontinuity = false;
                    exoPlayerImpl.updatePlaybackInfo((PlaybackInfo) playerDismissListener.playbackInfo, 1, matchTitle, exoPlayerImpl.pendingPositionDiscontinuityPosition, discontinuityPositionUs, -1, false);
                }
                return;
            }
            // Delivers a player message on the running thread and marks it delivered even if
            // delivery fails.
            case 2: {
                PlayerMessage playerMessage = (PlayerMessage) this.second;
                ((MessageTarget) this.first).getClass();
                try {
                    // Empty lock acquisition makes earlier writes to the message visible.
                    synchronized (playerMessage) {
                    }
                    try {
                        playerMessage.sink.deliver(playerMessage.what, playerMessage.data);
                    } finally {
                        // In finally, so a thread waiting on the message is released whether or
                        // not deliver throws.
                        playerMessage.markDelivered(true);
                    }
                    return;
                } catch (DeliveryException e) {
                    Assertions.logError("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    // The checked delivery failure is logged and rethrown unchecked, so it
                    // propagates out of run.
                    throw new RuntimeException(e);
                }
            }
            // Waits until the lock is free, then sends a message to the session of the current
            // playlist item.
            case 3: {
                Holder holder = (Holder) this.first;
                SyncLock syncLock = (SyncLock) this.second;
                holder.getClass();
                // An empty block only blocks until whoever holds the lock releases it.
                synchronized (syncLock) {
                }
                SessionRef listener = (SessionRef) holder.owner;
                PreloadState preloadState = ((PlayerRef) listener).player.preloadState;
                preloadState.sendMessage(preloadState.sessionFor((MediaItem) preloadState.playlist.currentItem), 1013, new EventTask(25));
                return;
            }
            case 4: {
                SurfaceHolderCallback surfaceHolderCallback = (SurfaceHolderCallback) this.first;
                Reply reply = (Reply) this.second;
                // Mode 2 and all other modes reach the listener holder through different owner
                // types, but both post the same reply task.
                switch (surfaceHolderCallback.mode) {
                    case 2: {
                        Holder holder = ((androidx.media3.decoder.ffmpeg.c_2) surfaceHolderCallback.owner).B_3;
                        Handler handler = (Handler) holder.handler;
                        // With no handler the reply is dropped.
                        if (handler != null) {
                            handler.post(new ReplyTask(holder, reply, 2));
                        }
                        break;
                    }
                    default: {
                        Holder holder = ((Renderer) surfaceHolderCallback.owner).listenerHolder;
                        Handler handler = (Handler) holder.handler;
                        if (handler != null) {
                            handler.post(new ReplyTask(holder, reply, 2));
                        }
                        break;
                    }
                }
                return;
            }
            case 5:
                PlayerView.a((PlayerView) this.first, (Bitmap) this.second);
                return;
            // Acquires a DRM session for the handle, but only while the manager is still
            // referenced and the handle has not been released.
            case 6: {
                Handle handle = (Handle) this.first;
                Manager manager = handle.manager;
                if (manager.referenceCount != 0 && !handle.released) {
                    Looper looper = manager.playbackLooper;
                    // Throws NullPointerException if the manager has no playback looper, before
                    // any session is acquired.
                    looper.getClass();
                    Request request = (Request) this.second;
                    handle.session = manager.acquireSession(looper, handle.dispatcher, request, false);
                    // The handle is added to the active set only after its session is assigned.
                    manager.active.add(handle);
                }
                return;
            }
            // Activates the tracker entry at the event index; an out-of-range index throws from
            // the list get.
            case 7: {
                SurfaceHolderCallback holder = ((Coordinator) this.first).holder;
                Event event = (Event) this.second;
                TrackerHolder trackerHolder = (TrackerHolder) holder.owner;
                ((Loader) trackerHolder.tracker.entries.get(event.index)).setActive(true);
                return;
            }
            case 8: {
                Loader loader = (Loader) this.first;
                // The loading flag is cleared before load is called, so load starts with no load
                // marked in progress.
                loader.loading = false;
                loader.load((Uri) this.second);
                return;
            }
            case 9:
                ((ResultConsumer) this.first).accept(this.second);
                return;
            case 10:
                ((Observer) this.first).notifyEvent((MetadataEvent) this.second);
                return;
            case 11: {
                Holder holder = (Holder) this.first;
                holder.getClass();
                ExoPlayerImpl exoPlayerImpl = ((PlayerRef) ((PlayerHolder) holder.owner)).player;
                // The new size is stored on the player before the event is sent, so listeners that
                // read the player see the new value.
                VideoSize videoSize = exoPlayerImpl.videoSize = (VideoSize) this.second;
                exoPlayerImpl.listeners.sendEvent(25, new VideoSizeEvent(videoSize));
                return;
            }
            // Same lock wait as kind 3, then sends a controller-visibility task for the current
            // item's session that carries the lock.
            case 12: {
                Holder holder = (Holder) this.first;
                SyncLock syncLock = (SyncLock) this.second;
                holder.getClass();
                synchronized (syncLock) {
                }
                PlayerHolder listener = (PlayerHolder) holder.owner;
                PreloadState preloadState = ((PlayerRef) listener).player.preloadState;
                SessionState session = preloadState.sessionFor((MediaItem) preloadState.playlist.currentItem);
                preloadState.sendMessage(session, 1020, new ControllerVisibilityTask(session, syncLock, 9));
                return;
            }
            // Replaces the texture-backed surface, and releases the old texture and surface only
            // after every listener has switched to the new surface.
            case 13: {
                TextureOwner textureOwner = (TextureOwner) this.first;
                SurfaceTexture oldTexture = textureOwner.texture;
                Surface oldSurface = textureOwner.surface;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.second;
                Surface surface = new Surface(surfaceTexture);
                textureOwner.texture = surfaceTexture;
                textureOwner.surface = surface;
                // The copy-on-write list lets listeners be added or removed while this loop runs
                // without affecting it.
                for (PlayerRef listener : (CopyOnWriteArrayList<PlayerRef>) textureOwner.listeners) {
                    listener.player.setVideoSurface(surface);
                }
                if (oldTexture != null) {
                    oldTexture.release();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }
                return;
            }
            // Stores a completion in a one-shot slot and takes its waiter.
            case 14: {
                ResultSlot resultSlot = (ResultSlot) this.first;
                Completion completion = (Completion) this.second;
                // A second provide call fails here, because the value is no longer the EMPTY
                // marker.
                if (resultSlot.value != ResultSlot.EMPTY) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                PendingResult waiter;
                synchronized (resultSlot) {
                    waiter = resultSlot.waiter;
                    resultSlot.waiter = null;
                    resultSlot.value = completion;
                }
                // Throws NullPointerException when no waiter was registered; the slot already
                // holds the value by then.
                waiter.getClass();
                return;
            }
            case 15: {
                ListSlot listSlot = (ListSlot) this.first;
                Completion completion = (Completion) this.second;
                // Until the slot's list exists, completions are queued unevaluated; afterwards
                // each result is fetched and added directly.
                synchronized (listSlot) {
                    if (listSlot.values == null) {
                        listSlot.pending.add(completion);
                    } else {
                        listSlot.values.add(completion.get());
                    }
                }
                return;
            }
            // Sets the running thread's priority and, if given, its StrictMode policy, then runs
            // the wrapped task on that thread.
            case 16: {
                PriorityRunnable priorityRunnable = (PriorityRunnable) this.first;
                android.os.Process.setThreadPriority(priorityRunnable.priority);
                StrictMode.ThreadPolicy threadPolicy = priorityRunnable.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                ((Runnable) this.second).run();
                return;
            }
            case 17: {
                Callable callable = (Callable) this.first;
                SurfaceHolderCallback surfaceHolderCallback = (SurfaceHolderCallback) this.second;
                try {
                    Object result = callable.call();
                    FutureState futureState = (FutureState) surfaceHolderCallback.owner;
                    futureState.getClass();
                    // A null result is stored as a marker so the future still counts as set.
                    Object stored = result == null ? FutureUtil.NULL_VALUE : result;
                    // Only the first completion that finds the value still null wins; a later
                    // result or a value set elsewhere is ignored.
                    if (FutureUtil.ATOMIC_HELPER.compareAndSetValue(futureState, null, stored)) {
                        FutureUtil.complete(futureState);
                    }
                } catch (Exception e) {
                    // Any exception from the callable fails the future instead of escaping run.
                    surfaceHolderCallback.fail(e);
                }
                return;
            }
            case 18: {
                // Scrolls so the text view's top edge sits at the top of the scroll view.
                int top = ((TextView) this.second).getTop();
                ((ScrollView) this.first).scrollTo(0, top);
                return;
            }
            case 19: {
                MainActivity mainActivity = (MainActivity) this.first;
                SharedPreferences.Editor editor = mainActivity.getPreferences(0).edit();
                JSONObject item = (JSONObject) this.second;
                // Toggles the favorite flag keyed by the item's links string; the new value is the
                // negation of the current isFavorite result.
                editor.putBoolean("favorite:" + item.optString("links"), !mainActivity.isFavorite(item)).apply();
                return;
            }
            case 20: {
                MainActivity mainActivity = (MainActivity) this.first;
                mainActivity.getClass();
                ImageView imageView = (ImageView) this.second;
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Applies 4 dp of padding on all four sides, converted to pixels by the activity.
                imageView.setPadding(mainActivity.dpToPx(4.0F), mainActivity.dpToPx(4.0F), mainActivity.dpToPx(4.0F), mainActivity.dpToPx(4.0F));
                return;
            }
            case 21: {
                MainActivity mainActivity = (MainActivity) this.first;
                // Cleared first, so the loaded flag is reset even when the activity is finishing
                // or destroyed and the result is dropped.
                mainActivity.sportsLoaded = false;
                if (mainActivity.isFinishing()) {
                    return;
                }
                if (mainActivity.isDestroyed()) {
                    return;
                }
                LinkedHashSet linkedHashSet = (LinkedHashSet) this.second;
                // A null set or one equal to the current set neither saves nor refreshes.
                if (linkedHashSet != null && !linkedHashSet.equals(mainActivity.hiddenTimSports)) {
                    mainActivity.hiddenTimSports = linkedHashSet;
                    mainActivity.getSharedPreferences("app_data_cache", 0).edit().putStringSet("hiddenTimSports", linkedHashSet).apply();
                    // A refresh is requested only when the Sports tab or favorites mode is
                    // showing.
                    if (mainActivity.currentTab.equals("Sports") || mainActivity.favoritesMode) {
                        mainActivity.refreshIfIdle();
                    }
                }
                return;
            }
            // Fetches and filters links for the URL, then hands the result, or null on failure, to
            // kind 23 on the main handler.
            case 22: {
                String url = (String) this.second;
                PlayerActivity playerActivity = (PlayerActivity) this.first;
                playerActivity.getClass();
                Object decryptedLinks = null;
                try {
                    // Both timeout arguments are 12000; any exception from fetching or filtering
                    // leaves the result null.
                    decryptedLinks = StreamUtils.filterValidLinks(MainActivity.fetchEncryptedJson(12000, 12000, url));
                } catch (Exception e) {
                    // A failed fetch is passed on as null.
                }
                playerActivity.mainHandler.post(new MessageRunnable(23, playerActivity, decryptedLinks));
                return;
            }
            // Applies refreshed sources: keeps the current source when a matching one still
            // exists, otherwise restarts playback from the first source or a kickoff entry.
            case 23: {
                PlayerActivity playerActivity = (PlayerActivity) this.first;
                // Cleared first, so the loading flag is reset even if the activity is stopped or
                // the result is null.
                playerActivity.loadingSource = false;
                if (playerActivity.started && !playerActivity.isFinishing() && !playerActivity.isDestroyed()) {
                    JSONArray sources = (JSONArray) this.second;
                    // A null result, from a failed fetch, leaves all source state unchanged.
                    if (sources != null) {
                        if (Log.isLoggable("DalvorioFeed", 3)) {
                            Log.d("DalvorioFeed", "Refreshed " + sources.length() + " match sources");
                        }
                        boolean placeholder = StreamUtils.isKickoffPlaceholder(playerActivity.sourceJson);
                        if (sources.length() != 0) {
                            playerActivity.awaitingSources = false;
                            JSONObject current = playerActivity.sourceJson;
                            String currentKey = StreamUtils.serializeStream(current);
                            String currentName = current.optString("name");
                            // Prefer a source with the same stream and name, else the first with the same stream.
                            JSONObject match = null;
                            for (int i = 0; i < sources.length(); i++) {
                                JSONObject candidate = sources.optJSONObject(i);
                                if (candidate != null && currentKey.equals(StreamUtils.serializeStream(candidate))) {
                                    if (currentName.equals(candidate.optString("name"))) {
                                        match = candidate;
                                        break;
                                    }
                                    if (match == null) {
                                        match = candidate;
                                    }
                                }
                            }
                            // The current source is kept only when it is not a placeholder, no
                            // play overlay is active, and a matching source exists.
                            if (!placeholder && !playerActivity.playOverlayActive && match != null) {
                                matchTitle = false;
                            }
                            // When keeping the current source and the new list serializes
                            // identically to the old one, nothing needs updating.
                            if (!matchTitle && sources.toString().equals(playerActivity.sourceArray.toString())) {
                                return;
                            }
                            playerActivity.sourceArray = sources;
                            // Replacing the source clears the failed keys, picks the first new
                            // source, and restarts the player from it.
                            if (matchTitle) {
                                playerActivity.failedKeys.clear();
                                playerActivity.sourceJson = sources.optJSONObject(0);
                                playerActivity.releasePlayer();
                                playerActivity.resumePlayback();
                            } else {
                                playerActivity.sourceJson = match;
                            }
                            playerActivity.populateSourceList(false);
                            return;
                        }
                        // An empty list with a real source playing is tolerated once; a second
                        // empty refresh, or one with the overlay active, falls through to the
                        // kickoff entry.
                        if (!placeholder && !playerActivity.playOverlayActive && !playerActivity.awaitingSources) {
                            // The first empty refresh only marks that sources are awaited.
                            playerActivity.awaitingSources = true;
                        } else if (!placeholder) {
                            playerActivity.sourceJson = StreamUtils.kickoffEntry();
                            playerActivity.sourceArray = new JSONArray().put(playerActivity.sourceJson);
                            playerActivity.failedKeys.clear();
                            playerActivity.releasePlayer();
                            playerActivity.populateSourceList(false);
                            playerActivity.resumePlayback();
                        }
                    }
                }
                return;
            }
            // For all other kinds, moves focus to the given view only when no play overlay is
            // active and the player view's e call returns true.
            default: {
                PlayerActivity playerActivity = (PlayerActivity) this.first;
                if (!playerActivity.playOverlayActive && playerActivity.playerView.e()) {
                    ((View) this.second).requestFocus();
                }
                return;
            }
        }
    }
}
