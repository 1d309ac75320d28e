/*
 * Two public counters, one for dropped frames and one for rendered frames, which callers update
 * directly.
 */
package analytics;

/** Frame counts added up. */
public class FrameStats {
    public int droppedFrames;
    public int renderedFrames;
}
