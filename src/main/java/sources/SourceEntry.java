/*
 * One entry of a source list; content is the media item it stands for.
 */
package sources;

public final class SourceEntry {
    public final Object content;

    public SourceEntry(Object content) {
        this.content = content;
    }
}
