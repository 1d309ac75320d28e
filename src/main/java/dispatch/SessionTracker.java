/*
 * A set of live references plus the current session, which update replaces outright.
 */
package dispatch;

import java.util.HashSet;

/** Holds the session references not released yet, and the current session. */
public class SessionTracker {
    public final HashSet<SessionReference> references = new HashSet<>();
    public Object current;

    public void update(Object session) {
        current = session;
    }
}
