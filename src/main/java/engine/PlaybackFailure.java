/*
 * A checked exception that carries only a message; renderers throw it from handleMessage.
 */
package engine;

/** A failure of playback. */
public class PlaybackFailure extends Exception {
    public PlaybackFailure(String message) {
        super(message);
    }
}
