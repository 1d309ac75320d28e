/*
 * A predicate over a bitmap size, held by ArtworkLoader.
 */
package imaging;

/** Picks the bitmap sizes that are to change. */
public interface DimensionFilter {
    boolean matches(int size);
}
