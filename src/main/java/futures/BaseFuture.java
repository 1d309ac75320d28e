/*
 * Holds a one-time outcome behind the object's own monitor. set, setException and cancel all go
 * through complete, where only the first caller wins; it wakes blocked get calls with notifyAll
 * and then runs the queued listeners. Listeners added before completion wait in a list, and ones
 * added afterwards run at once. setFuture chains this future to another by listening on it. Both
 * get methods read the result through outcome, which turns cancellation and failure into the
 * matching exceptions.
 */
package futures;

import helpers.CommonUtils;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** A future that is completed once: with a value, a failure, another future's outcome or cancellation. */
public abstract class BaseFuture implements ObservableFuture {
    /** The result; a CancelledMarker once cancelled. */
    public Object value;
    /**
     * Null both for success and for cancellation; outcome checks the cancel marker before this
     * field.
     */
    private Throwable failure;
    private boolean done;
    /**
     * Guarded by this and emptied on completion, so each queued listener runs once.
     */
    private final ArrayList<Runnable> listeners = new ArrayList<>();

    public boolean set(Object result) {
        return complete(result, null);
    }

    public boolean setException(Throwable failure) {
        return complete(null, failure);
    }

    /** Completes this future as the given one completes. */
    public void setFuture(ObservableFuture future) {
        // The listener runs on whatever thread completes the source future and maps its outcome. A
        // value goes to set, an ExecutionException to its cause, cancellation to cancel(false),
        // and any other runtime failure to setException. If this future is already done, the call
        // just returns false.
        future.addListener(() -> {
            try {
                set(CommonUtils.getDone(future));
            } catch (ExecutionException e) {
                setException(e.getCause());
            } catch (CancellationException e) {
                cancel(false);
            } catch (RuntimeException | Error e) {
                setException(e);
            }
        }, SameThreadExecutor.INSTANCE);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // mayInterruptIfRunning has no effect here. Cancelling stores a fresh marker, which
        // isCancelled and outcome recognise.
        return complete(new CancelledMarker(), null);
    }

    private boolean complete(Object result, Throwable failure) {
        ArrayList<Runnable> toRun;
        synchronized (this) {
            // Later completions lose: after set(1), a set(2) or a cancel returns false and the
            // value stays 1.
            if (done) {
                return false;
            }
            done = true;
            value = result;
            this.failure = failure;
            notifyAll();
            // Listeners are copied here and run after the lock is released, so one that calls back
            // into this future or blocks does not hold its monitor.
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        // The wrapper hands the listener to the executor. With SameThreadExecutor it runs on the
        // completing thread, or on this caller's thread if the future is already done.
        Runnable task = () -> executor.execute(listener);
        synchronized (this) {
            if (!done) {
                listeners.add(task);
                return;
            }
        }
        // The future is already done, so the task runs at once, outside the lock.
        task.run();
    }

    @Override
    public boolean isCancelled() {
        return value instanceof CancelledMarker;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }

    @Override
    public synchronized Object get() throws InterruptedException, ExecutionException {
        // Loops because wait can wake without a completion; wait releases the monitor so complete
        // can enter.
        while (!done) {
            wait();
        }
        return outcome();
    }

    @Override
    public synchronized Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The deadline is fixed once; for example, 2 seconds becomes 2,000,000,000 ns, and each
        // wake-up waits only for what is left.
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (!done) {
            long left = end - System.nanoTime();
            // A zero or negative timeout throws at once if the future is not yet done.
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return outcome();
    }

    private Object outcome() throws ExecutionException {
        // Checked first because a cancelled future carries the marker and no failure.
        if (value instanceof CancelledMarker) {
            throw new CancellationException();
        }
        if (failure != null) {
            throw new ExecutionException(failure);
        }
        return value;
    }
}
