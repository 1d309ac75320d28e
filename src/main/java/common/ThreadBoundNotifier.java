/*
 * Keeps listeners in a copy-on-write list and records the thread that constructed the notifier.
 */
package common;

import util.ListenerEvent;

import java.util.concurrent.CopyOnWriteArrayList;

/** Listeners that belong to the thread that made the notifier. */
public class ThreadBoundNotifier {
    public final Thread thread = Thread.currentThread();
    /**
     * Because the list is copy-on-write, a listener added or removed during queueEvent does not
     * change the delivery already in progress.
     */
    public final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    /** Delivers the event to every listener. */
    public void queueEvent(int eventFlag, ListenerEvent event) {
        // Delivery is synchronous on the caller's thread, and an exception from one listener stops
        // delivery to the rest.
        for (Object listener : listeners) {
            event.invoke(listener);
        }
    }

    public void release() {
        listeners.clear();
    }
}
