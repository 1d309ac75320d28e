/*
 * An action with no arguments and no result, exposed as a single run method.
 */
package app.webview;

/** An action queued by the caller to run before its future is set. */
public interface QueuedRunnable {
    void run();
}
