/*
 * Owns a period queue tracker and a notifier for listeners, and keeps the player handle. Each
 * event action is forwarded to every listener.
 */
package events;

import android.os.SystemClock;

import common.ThreadBoundNotifier;
import player.PlayerHandle;
import tracking.PeriodQueueTracker;

/** Collects the player's events and sends them to the analytics listeners. */
public class AnalyticsHub {
    public final PlayerHandle player;
    public final PeriodQueueTracker queueTracker = new PeriodQueueTracker();
    public final ThreadBoundNotifier listeners = new ThreadBoundNotifier();

    public AnalyticsHub(PlayerHandle player) {
        this.player = player;
    }

    public long currentEventTime() {
        // Milliseconds since boot, including deep sleep, so event times are monotonic and
        // unaffected by wall clock changes.
        return SystemClock.elapsedRealtime();
    }

    public void sendEvent(long eventTime, int eventFlag, EventAction action) {
        // Delivery is synchronous through the notifier, so every listener has run before this
        // returns.
        listeners.queueEvent(eventFlag, action);
    }
}
