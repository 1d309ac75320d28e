/*
 * Holds the size filter that decides which artwork bitmap sizes get changed.
 */
package session;

import imaging.DimensionFilter;

/** Loads artwork; sizes that the filter matches are shrunk. */
public class ArtworkLoader {
    public final DimensionFilter sizeCheck;

    public ArtworkLoader(DimensionFilter sizeCheck) {
        this.sizeCheck = sizeCheck;
    }
}
