/*
 * Receives bytes stamped with a time in microseconds.
 */
package extractor;

import util.ParsableBytes;

public interface TimedDataConsumer {
    void dispatchEvent(long timeUs, ParsableBytes bytes);
}
