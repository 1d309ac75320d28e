/*
 * Calls onEvent with its kind on each listener after casting the listener to StatsListener, so any
 * other listener type throws ClassCastException.
 */
package events;

import analytics.StatsListener;
import util.ListenerEvent;

/** An analytics event for the listeners. */
public final class EventAction implements ListenerEvent {
    public final int kind;

    public EventAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void invoke(Object listener) {
        ((StatsListener) listener).onEvent(kind);
    }
}
