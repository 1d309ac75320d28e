/*
 * Immutable pair of an item index and an event time in milliseconds.
 */
package session;

/** Where playback was in which item, at an event time. */
public final class PlaybackPosition {
    public final int itemIndex;
    public final long eventTimeMs;

    public PlaybackPosition(int itemIndex, long eventTimeMs) {
        this.itemIndex = itemIndex;
        this.eventTimeMs = eventTimeMs;
    }
}
