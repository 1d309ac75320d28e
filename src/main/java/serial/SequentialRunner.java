/*
 * Bundles the state for running tasks one at a time: an executor, a thread-safe task queue and an
 * atomic running flag.
 */
package serial;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runs the queued items one at a time on the executor. */
public class SequentialRunner {
    public final Executor executor;
    public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    public final AtomicBoolean running = new AtomicBoolean();

    public SequentialRunner(Executor executor) {
        this.executor = executor;
    }
}
