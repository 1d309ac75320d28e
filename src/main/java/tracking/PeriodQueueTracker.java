/*
 * Keeps the player's period queue, the periods marked playing, reading and current, and the
 * timeline they come from. findCurrentPeriod matches the player's current timeline entry against
 * the queue by uid. For a match, the queue and the player's timeline must share the same uid
 * objects or equal ones.
 */
package tracking;

import immutable.FrozenList;
import player.PeriodInfo;
import player.PlayerHandle;
import source.PeriodId;

import java.util.Objects;

/** Tracks the queue of periods and which of them plays, is read and is current. */
public class PeriodQueueTracker {
    public FrozenList queue = new FrozenList();
    public PeriodId playingPeriod;
    public PeriodId readingPeriod;
    public PeriodId currentPeriod;
    public PeriodInfo period;
    /** The timeline that the tracked periods belong to. */
    public FrozenList timeline = new FrozenList();

    /** The queue entry that the player is in; with an empty queue the playing period if it is that one. */
    public static PeriodId findCurrentPeriod(PlayerHandle player, FrozenList queue, PeriodId playingPeriod, PeriodInfo period) {
        FrozenList timeline = player.currentTimeline();
        // An empty timeline gives a null uid, and Objects.equals still matches that against a
        // queue entry or playing period whose uid is null.
        Object uid = timeline.isEmpty() ? null : ((PeriodInfo) timeline.get(player.currentPeriodIndex)).uid;
        for (Object item : queue) {
            if (Objects.equals(((PeriodId) item).periodUid, uid)) {
                return (PeriodId) item;
            }
        }
        // The playing period is a fallback only when the queue is empty. A non-empty queue with no
        // matching entry returns null.
        return queue.isEmpty() && playingPeriod != null && Objects.equals(playingPeriod.periodUid, uid) ? playingPeriod : null;
    }

    public void updateTimelines(FrozenList timeline) {
        this.timeline = timeline;
    }
}
