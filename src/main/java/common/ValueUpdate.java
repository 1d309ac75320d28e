/*
 * A Runnable that writes ownerValue when it runs and leaves playbackValue untouched.
 */
package common;

/** Sets the owner thread's copy of a ThreadedValue; posted to that thread. */
public final class ValueUpdate implements Runnable {
    public final ThreadedValue state;
    public final Object value;
    public final int kind;

    public ValueUpdate(ThreadedValue state, Object value, int kind) {
        this.state = state;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        // This is a plain field write with no synchronization, so it must run on the owner
        // thread's handler.
        state.ownerValue = value;
    }
}
