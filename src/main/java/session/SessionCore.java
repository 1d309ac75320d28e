/*
 * A session holding the player, the stub that controllers call, a callback and a main-thread
 * handler. Media key codes map straight onto the player's play, pause and toggle. applyItems
 * replaces the player's item list and answers with a shared done future. release only sets the
 * flag that isReleased reports.
 */
package session;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import collections.FixedList;
import results.ImmediateResult;

/** A media session: its player, the stub that controllers call, and the callback they are told through. */
public class SessionCore implements SessionResource {
    public final PlayerWrapper playerWrapper;
    public final ControllerCallback callback;
    /**
     * Built with this during construction; SessionStub only stores the reference.
     */
    public final SessionStub stub = new SessionStub(this);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The controller of the app's own media notification. */
    public ControllerEntry notificationController;
    private boolean released;

    public SessionCore(PlayerWrapper playerWrapper, ControllerCallback callback) {
        this.playerWrapper = playerWrapper;
        this.callback = callback;
    }

    public boolean isNotificationController(ControllerEntry controller) {
        // Compares by reference. A null controller never matches, even while no notification
        // controller is set.
        return controller != null && controller == notificationController;
    }

    /** Play, pause or toggle by key code; false for a key that is not a media key of these. */
    public boolean handleMediaButton(KeyEvent event, boolean doubleTapCompleted, boolean dismissNotification) {
        // Only the key code decides the action.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                playerWrapper.play();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                playerWrapper.pause();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            // A headset hook press is handled like play/pause and toggles the flag.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                playerWrapper.togglePlayPause();
                return true;
            default:
                // Other keys leave the player untouched and return false.
                return false;
        }
    }

    public boolean isReleased() {
        return released;
    }

    @Override
    public void release() {
        released = true;
    }

    public Object applyItems(ControllerEntry controller, FixedList items) {
        playerWrapper.items = items;
        // Returns the shared future already completed with null, so listeners added to it run at
        // once.
        return ImmediateResult.EMPTY;
    }
}
