/*
 * Holds the outputs that caption samples are fanned out to. Each Output receives a time in
 * microseconds and the sample's bytes.
 */
package tracks;

/** Reads captions into its outputs. */
public class CaptionReader {
    public final Output[] outputs;

    public CaptionReader(Output... outputs) {
        this.outputs = outputs;
    }

    /** Takes caption samples; the extractor that uses the reader provides it. */
    public interface Output {
        void sample(long timeUs, byte[] data);
    }
}
