/*
 * Groups a mutable active flag with a host whose engine records a playback state and a loading
 * flag.
 */
package playback;

/** A stop that takes effect later, while its flags stay active. */
public class DelayedStop {
    /**
     * The reference is final; the flag inside it is changed in place.
     */
    public final Flags flags = new Flags();
    public final Host host;

    public DelayedStop(Host host) {
        this.host = host;
    }

    public static final class Flags {
        public boolean active;
    }

    public static final class Host {
        public final Engine engine;

        public Host(Engine engine) {
            this.engine = engine;
        }
    }

    /** The playback engine's state. */
    public static final class Engine {
        public int state;
        public boolean loading;

        /**
         * Sets both fields in one call, so state and loading come from the same update.
         */
        public void updateState(int state, boolean loading) {
            this.state = state;
            this.loading = loading;
        }
    }
}
