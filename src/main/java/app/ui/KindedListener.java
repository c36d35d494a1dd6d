/*
 * One object serves four callback interfaces, with a kind fixed at construction. apply turns a
 * SourceEntry into a media source and accept asks a RetryRequest to retry. handle and onEvent do
 * nothing, whatever the kind. UiTask creates one with kind 8.
 */
package app.ui;

import app.playback.PlaybackHandler;
import app.playback.PlaybackListener;

import events.DialogDismissClickListener;
import events.RetryRequest;

import factory.MediaSourceFactory;

import mapper.SourceMapper;

import sources.SourceEntry;

public final class KindedListener implements PlaybackListener, SourceMapper, PlaybackHandler, DialogDismissClickListener {

    public final int kind;

    public KindedListener(int kind) {
        this.kind = kind;
    }

    /**
     * The argument must be a SourceEntry, or the cast throws ClassCastException. Only its content
     * field reaches MediaSourceFactory.
     */
    @Override
    public Object apply(Object mediaItem) {
        return MediaSourceFactory.createSource(((SourceEntry) mediaItem).content);
    }

    /**
     * The argument must be a RetryRequest in the same way, and the retry runs on the calling
     * thread.
     */
    @Override
    public void accept(Object connection) {
        ((RetryRequest) connection).retry();
    }

    /**
     * Every kind, including values outside 0 to 25, ends in a break, so the message is ignored.
     */
    @Override
    public void handle(Object messageArray) {
        switch (kind) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
                break;
            case 13:
                break;
            case 14:
                break;
            case 15:
                break;
            case 16:
                break;
            case 17:
                break;
            case 18:
                break;
            case 19:
                break;
            case 20:
                break;
            case 21:
                break;
            case 22:
                break;
            case 23:
                break;
            case 24:
                break;
            case 25:
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent() {
    }
}
