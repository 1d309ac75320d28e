/*
 * Wraps one Runnable so it can sit in a StartupQueue.
 */
package deferreditems;

public class QueuedItem {
    public final Runnable action;

    public QueuedItem(Runnable action) {
        this.action = action;
    }
}
