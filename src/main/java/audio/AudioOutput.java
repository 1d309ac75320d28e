/*
 * A single mutable flag that callers set and check directly.
 */
package audio;

/** An audio sink; needsReset asks for it to be reset. */
public class AudioOutput {
    public boolean needsReset;
}
