/*
 * Holds a session and at most one media key event not yet handed on.
 */
package session;

import android.view.KeyEvent;

/** Hands a session's media key events on; pendingEvent is the one not handed on yet. */
public class KeyEventDispatcher {
    public final SessionCore session;
    public KeyEvent pendingEvent;

    public KeyEventDispatcher(SessionCore session) {
        this.session = session;
    }
}
