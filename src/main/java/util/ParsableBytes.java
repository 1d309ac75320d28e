/*
 * A byte array with a read cursor that starts at zero and only moves forward.
 */
package util;

/** Bytes with a read position. */
public class ParsableBytes {
    public final byte[] data;
    public int position;

    public ParsableBytes(byte[] data) {
        this.data = data;
    }

    public int bytesLeft() {
        return data.length - position;
    }

    public int readUnsignedByte() {
        // Masks the byte to 0..255 and then advances position. Reading past the end throws
        // ArrayIndexOutOfBoundsException.
        return data[position++] & 0xFF;
    }
}
