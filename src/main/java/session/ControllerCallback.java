/*
 * Session-to-controller notifications for player changes and request results.
 */
package session;

/** What a controller is told by the session. */
public interface ControllerCallback {
    void onPlayerChanged(PlayerWrapper player);

    void onResult(int seq, ResultTask result);
}
