/*
 * Holds the uid by which PeriodQueueTracker matches a period against the player's timeline.
 */
package source;

/** Identifies a period of a media source. */
public final class PeriodId {
    public final Object periodUid;

    public PeriodId(Object periodUid) {
        this.periodUid = periodUid;
    }
}
