/*
 * Wraps a BaseFuture so that its holder can only set a value.
 */
package futures;

/** Completes the future that it was made for. */
public class ResultCompleter {
    public final BaseFuture future;

    public ResultCompleter(BaseFuture future) {
        this.future = future;
    }

    /**
     * Returns false when the future was already completed.
     */
    public boolean set(Object value) {
        return future.set(value);
    }
}
