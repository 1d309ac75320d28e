/*
 * Something the session can release.
 */
package session;

public interface SessionResource {
    void release();
}
