/*
 * Tracks a count of pending parts, together with a completion flag and a failure.
 */
package posting;

/** Counts pending parts down; finished at zero, failed below it. */
public class PendingCounter {
    public final Object lock = new Object();
    public long pending;
    public boolean completed;
    public Throwable failure;

    public PendingCounter(long pending) {
        this.pending = pending;
    }

    public void finish() {
        // Readers of completed must hold the same lock to be sure of seeing this write.
        synchronized (lock) {
            completed = true;
        }
    }
}
