/*
 * Holds one AnalyticsHub, set once at construction.
 */
package engine;

import events.AnalyticsHub;

public class PlayerComponents {
    public final AnalyticsHub analyticsCollector;

    public PlayerComponents(AnalyticsHub analyticsCollector) {
        this.analyticsCollector = analyticsCollector;
    }
}
