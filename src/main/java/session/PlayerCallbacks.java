/*
 * Tells a callback that the player changed.
 */
package session;

public final class PlayerCallbacks {
    private PlayerCallbacks() {}

    public static void notifyPlayer(PlayerWrapper player, ControllerCallback callback) {
        callback.onPlayerChanged(player);
    }
}
