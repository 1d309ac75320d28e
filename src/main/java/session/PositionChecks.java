/*
 * Compares positions by item index alone, so (2, 100 ms) and (2, 900 ms) count as the same item.
 */
package session;

public final class PositionChecks {
    private PositionChecks() {}

    public static boolean isSameItem(PlaybackPosition first, PlaybackPosition second) {
        return first.itemIndex == second.itemIndex;
    }
}
