/*
 * The transform may throw any exception while making the future from the value.
 */
package futures;

/** Turns a done value into the future that the output follows. */
public interface AsyncTransform {
    ObservableFuture apply(Object value) throws Exception;
}
