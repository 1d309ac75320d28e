/*
 * Two public counts, updated directly by the code that owns the renderer.
 */
package exo;

/** Frame counts of one renderer. */
public class FrameCounters {
    public int droppedFrames;
    public int renderedFrames;
}
