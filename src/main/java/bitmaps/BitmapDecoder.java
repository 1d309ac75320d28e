/*
 * Stores only the size limit, which is fixed at construction.
 */
package bitmaps;

/** Decodes bitmaps no larger than maxSize on either side. */
public class BitmapDecoder {
    public final int maxSize;

    public BitmapDecoder(int maxSize) {
        this.maxSize = maxSize;
    }
}
