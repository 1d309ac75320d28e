/*
 * A single mutable count of frames that are still pending.
 */
package display;

/** Counts the frames not rendered yet. */
public class FrameCounter {
    public int pendingFrames;
}
