/*
 * Sends a request's result back through the session.
 */
package session;

public final class SessionUtil {
    private SessionUtil() {}

    /** Tells the controller the result of its request seq. */
    public static void sendResult(SessionCore session, ControllerEntry controller, int seq, ResultTask result) {
        // Goes to the session's single callback, whichever controller is passed.
        session.callback.onResult(seq, result);
    }
}
