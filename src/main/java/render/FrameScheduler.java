/*
 * Posts a fixed frame callback to the current thread's Choreographer.
 */
package render;

import android.view.Choreographer;

/** Asks the choreographer for the next frame. */
public class FrameScheduler {
    public final Choreographer.FrameCallback onFrame;

    public FrameScheduler(Choreographer.FrameCallback onFrame) {
        this.onFrame = onFrame;
    }

    public void scheduleNext() {
        // A posted callback fires only once, so it must be posted again for each frame; the
        // calling thread needs a Looper.
        Choreographer.getInstance().postFrameCallback(onFrame);
    }
}
