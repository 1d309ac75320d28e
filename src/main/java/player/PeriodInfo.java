/*
 * Immutable holder of a timeline period's uid.
 */
package player;

/** A period of a timeline. */
public final class PeriodInfo {
    public final Object uid;

    public PeriodInfo(Object uid) {
        this.uid = uid;
    }
}
