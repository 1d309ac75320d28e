/*
 * Holds two copies of one value, both starting as initialValue, with a handler for each thread so
 * updates can be posted to where each copy lives.
 */
package common;

/** A value with one copy for the owner thread and one for the playback thread. */
public class ThreadedValue {
    public final LooperHandler ownerHandler;
    public final LooperHandler playbackHandler;
    public Object ownerValue;
    public Object playbackValue;

    public ThreadedValue(LooperHandler ownerHandler, LooperHandler playbackHandler, Object initialValue) {
        this.ownerHandler = ownerHandler;
        this.playbackHandler = playbackHandler;
        this.ownerValue = initialValue;
        this.playbackValue = initialValue;
    }
}
