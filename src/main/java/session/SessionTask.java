/*
 * Work that processes one controller's request, by seq, against the session.
 */
package session;

public interface SessionTask {
    Object process(SessionCore session, ControllerEntry controller, int seq);
}
