/*
 * Three callbacks keyed by window index and period id: one for errors, one for load data and one
 * for generic payloads.
 */
package dispatch;

import payload.EventPayload;
import source.LoadData;
import source.PeriodId;

/** Hears of a media source's errors, loads and events. */
public interface SourceEventListener {
    void onSourceError(int windowIndex, PeriodId periodId, Exception error);

    void onSourceData(int windowIndex, PeriodId periodId, LoadData data);

    void onSourceEvent(int windowIndex, PeriodId periodId, EventPayload payload);
}
