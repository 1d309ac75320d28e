/*
 * Holds the InstanceManagerApi through which notices of collected instances reach Dart.
 */
package channel;

import app.webview.InstanceManagerApi;

/** Tells Dart when a native instance has been collected. */
public class FinalizationListener {
    public final InstanceManagerApi api;

    public FinalizationListener(InstanceManagerApi api) {
        this.api = api;
    }
}
