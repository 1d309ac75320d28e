/*
 * A step that updates a SessionControllerImpl.
 */
package session;

public interface ControllerTask {
    void updateSession(SessionControllerImpl controller);
}
