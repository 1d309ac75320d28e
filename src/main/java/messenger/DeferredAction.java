/*
 * A single no-argument action to be run later.
 */
package messenger;

/** An action that the caller defers to a handler. */
public interface DeferredAction {
    void execute();
}
