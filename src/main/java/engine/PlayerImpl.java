/*
 * Keeps the player's context, its two-thread audio session id value and a map from track type to
 * renderer. sendRendererMessage routes a renderer message by looking up that map.
 */
package engine;

import android.content.Context;

import app.webview.HandlerTask;
import common.ThreadedValue;

import java.util.HashMap;

/** The player: its audio session id and its renderers by track type. */
public class PlayerImpl {
    public final Context context;
    public final ThreadedValue audioSessionIdState;
    public final HashMap<Integer, QueuedMessage.Target> renderers = new HashMap<>();

    public PlayerImpl(Context context, ThreadedValue audioSessionIdState) {
        this.context = context;
        this.audioSessionIdState = audioSessionIdState;
    }

    /** Delivers the message to the renderer of the track type, if there is one. */
    public void sendRendererMessage(int trackType, int messageType, Object payload) {
        QueuedMessage.Target renderer = renderers.get(trackType);
        // A track type with no renderer drops the message silently; a type never put in the map
        // does nothing.
        if (renderer != null) {
            // run() is called directly, so the task executes on the calling thread instead of
            // being posted.
            new HandlerTask(8, new QueuedMessage(renderer, messageType, payload)).run();
        }
    }
}
