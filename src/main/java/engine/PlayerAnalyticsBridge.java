/*
 * Holds, in a final field, the AnalyticsHub it was built with.
 */
package engine;

import events.AnalyticsHub;

public class PlayerAnalyticsBridge {
    public final AnalyticsHub analyticsCollector;

    public PlayerAnalyticsBridge(AnalyticsHub analyticsCollector) {
        this.analyticsCollector = analyticsCollector;
    }
}
