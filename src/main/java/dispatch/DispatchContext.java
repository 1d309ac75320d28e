/*
 * An immutable pair of window index and period id, both set at construction.
 */
package dispatch;

import source.PeriodId;

/** The window and period that events are dispatched for. */
public final class DispatchContext {
    public final int windowIndex;
    public final PeriodId periodId;

    public DispatchContext(int windowIndex, PeriodId periodId) {
        this.windowIndex = windowIndex;
        this.periodId = periodId;
    }
}
