/*
 * Reads the chunk at the input's position and tells where it lies relative to a target.
 */
package extractor;

public interface ChunkExtractor {
    void reset();

    ReadResult extractAt(ExtractorInput input, long target);
}
