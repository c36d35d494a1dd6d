/*
 * Turns one value into another.
 */
package mapper;

public interface SourceMapper {
    Object apply(Object value);
}
