/*
 * An input read from position onwards; peekOffset counts bytes looked at past the position without
 * consuming them, and skip consumes bytes.
 */
package extractor;

public class ExtractorInput {
    public long position;
    public int peekOffset;

    public void skip(int length) {
        position += length;
        peekOffset = 0;
    }
}
