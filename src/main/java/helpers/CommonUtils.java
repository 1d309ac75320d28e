/*
 * Static helpers for reading done futures, building already-done ones, and upper-casing text
 * independent of locale.
 */
package helpers;

import futures.ObservableFuture;
import futures.PendingFuture;

import java.util.Locale;
import java.util.concurrent.ExecutionException;

public final class CommonUtils {
    private CommonUtils() {}

    /** The value of a done future; CancellationException or ExecutionException as it ended. */
    public static Object getDone(ObservableFuture future) throws ExecutionException {
        // Checking first means get is only called on a done future.
        if (!future.isDone()) {
            throw new IllegalStateException("Future was expected to be done: " + future);
        }
        try {
            return future.get();
        } catch (InterruptedException e) {
            // An interruption is rethrown unchecked, keeping the original as the cause.
            throw new IllegalStateException(e);
        }
    }

    public static ObservableFuture immediate(Object value) {
        PendingFuture future = new PendingFuture();
        future.set(value);
        return future;
    }

    public static String toUpperInvariant(String text) {
        // A fixed locale keeps the result the same on every device; for example, lower-case i
        // always becomes I.
        return text.toUpperCase(Locale.US);
    }
}
