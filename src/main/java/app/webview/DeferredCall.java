/*
 * A Runnable that carries out a session request when it runs and then completes the caller's
 * future.
 */
package app.webview;

import futures.ResultCompleter;
import session.SessionCore;

/** A request carried out later on the session's main thread; kind 12 plays. */
public final class DeferredCall implements Runnable {
    public final int kind;
    public final SessionCore session;
    public final ResultCompleter completer;

    public DeferredCall(int kind, SessionCore session, ResultCompleter completer) {
        this.kind = kind;
        this.session = session;
        this.completer = completer;
    }

    @Override
    public void run() {
        // Only kind 12 does work here. The completer is set only after play() returns, so an
        // exception from play() leaves the future unset.
        if (kind == 12) {
            session.playerWrapper.play();
            completer.set(null);
        }
    }
}
