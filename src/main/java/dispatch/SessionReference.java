/*
 * Ties a handle to its tracker and release callback. released starts false and is a plain field.
 */
package dispatch;

/** A reference to a session that its tracker holds until it is released. */
public class SessionReference {
    public final SessionTracker owner;
    public final ReleaseCallback callback;
    public final Object handle;
    public boolean released;

    public SessionReference(SessionTracker owner, ReleaseCallback callback, Object handle) {
        this.owner = owner;
        this.callback = callback;
        this.handle = handle;
    }
}
