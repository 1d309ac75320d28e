/*
 * Parses caption messages from a ParsableBytes and advances its position past each one. Every type
 * 4 payload goes to all outputs with the same time. Messages of any other type are still consumed,
 * so parsing stays aligned with the next message.
 */
package captions;

import tracks.CaptionReader;
import util.ParsableBytes;

import java.util.Arrays;

/**
 * Reads caption messages: a payload type and a payload size (each a run of 0xFF bytes that add
 * 255 and a last byte), then the payload. Caption payloads (type 4) go to every output.
 */
public final class CaptionUtil {
    private CaptionUtil() {}

    /** Reads one message. */
    public static void consume(long timeUs, ParsableBytes bytes, CaptionReader.Output[] outputs) {
        int type = readValue(bytes);
        // The size is clamped to the bytes left, so a truncated message copies what remains
        // instead of reading past the data.
        int size = Math.min(readValue(bytes), bytes.bytesLeft());
        // The payload is copied, so every output receives the same array, separate from the shared
        // buffer.
        byte[] payload = Arrays.copyOfRange(bytes.data, bytes.position, bytes.position + size);
        bytes.position += size;
        if (type == 4) {
            for (CaptionReader.Output output : outputs) {
                output.sample(timeUs, payload);
            }
        }
    }

    /** Reads every message left. */
    public static void consumeAll(long timeUs, ParsableBytes bytes, CaptionReader.Output[] outputs) {
        // The loop stops when one byte or none is left, so a single trailing byte is never read.
        while (bytes.bytesLeft() > 1) {
            consume(timeUs, bytes, outputs);
        }
    }

    private static int readValue(ParsableBytes bytes) {
        // For example, bytes FF FF 05 give 255 + 255 + 5 = 515.
        int value = 0;
        int b;
        do {
            // Once the data runs out, 0 is used in place of a byte, which ends the loop.
            b = bytes.bytesLeft() > 0 ? bytes.readUnsignedByte() : 0;
            value += b;
        } while (b == 0xFF);
        return value;
    }
}
