/*
 * A step that acts on one controller through its callback.
 */
package session;

public interface CallbackTask {
    void accept(ControllerCallback callback, ControllerEntry controller);
}
