/*
 * A single callback that EventAction calls with its kind for each delivered event.
 */
package analytics;

/** Hears analytics events. */
public interface StatsListener {
    void onEvent(int kind);
}
