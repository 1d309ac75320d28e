/*
 * The entry point controllers call; dispatchTask runs a task on the session.
 */
package session;

import helpers.RemoteUser;

/** What controllers call on the session. */
public class SessionStub {
    public final SessionCore session;

    public SessionStub(SessionCore session) {
        this.session = session;
    }

    public void dispatchTask(int commandCode, StubTask task, RemoteUser user, boolean fromMediaButton) {
        // Runs the task at once on the calling thread; the other arguments do not change that.
        task.run();
    }
}
