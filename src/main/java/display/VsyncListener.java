/*
 * Implements Choreographer's vsync callback and stores the frame time of each vsync.
 */
package display;

import android.view.Choreographer;

/** Waits for vsync on its choreographer and keeps the frame time. */
public class VsyncListener implements Choreographer.VsyncCallback {
    public final Choreographer choreographer;
    public long frameTimeNanos;

    public VsyncListener(Choreographer choreographer) {
        this.choreographer = choreographer;
    }

    @Override
    public void onVsync(Choreographer.FrameData data) {
        // The value is overwritten on every callback and uses the System.nanoTime time base.
        frameTimeNanos = data.getFrameTimeNanos();
    }
}
