/*
 * Carries an int kind to a listener.
 */
package notices;

import analytics.StatsListener;
import util.ListenerEvent;

/** A notice for the listeners of a notifier. */
public final class NoticeEvent implements ListenerEvent {
    public final int kind;

    public NoticeEvent(int kind) {
        this.kind = kind;
    }

    /**
     * The listener must be a StatsListener, or the cast throws ClassCastException.
     */
    @Override
    public void invoke(Object listener) {
        ((StatsListener) listener).onEvent(kind);
    }
}
