/*
 * Mutable snapshot of a timeline and the current period index; it starts empty, at index 0.
 */
package player;

import immutable.FrozenList;

/** The player as analytics sees it: its timeline (a list of PeriodInfo) and the period it is in. */
public class PlayerHandle {
    public FrozenList timeline = new FrozenList();
    public int currentPeriodIndex;

    public FrozenList currentTimeline() {
        return timeline;
    }
}
