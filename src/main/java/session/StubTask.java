/*
 * A runnable the stub can dispatch, acting on the session's player according to its kind.
 */
package session;

/** A task that the stub runs on the session for a controller; kind 1 toggles play/pause. */
public final class StubTask implements Runnable {
    public final SessionStub stub;
    public final int kind;

    public StubTask(SessionStub stub, int kind) {
        this.stub = stub;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kind 1 toggles play/pause; any other kind does nothing.
        if (kind == 1) {
            stub.session.playerWrapper.togglePlayPause();
        }
    }
}
