/*
 * Wraps a Handler; post returns false when the handler's looper is exiting.
 */
package common;

import android.os.Handler;

/** A handler of a looper. */
public class LooperHandler {
    public final Handler handler;

    public LooperHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable task) {
        return handler.post(task);
    }
}
