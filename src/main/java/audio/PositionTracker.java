/*
 * Keeps an idle time in microseconds and reaches its AudioOutput through a small Owner object.
 */
package audio;

/** Tracks how long the owner's sink has been idle. */
public class PositionTracker {
    public final Owner owner;
    public long idleTimeUs;

    public PositionTracker(Owner owner) {
        this.owner = owner;
    }

    public static final class Owner {
        public final AudioOutput sink;

        public Owner(AudioOutput sink) {
            this.sink = sink;
        }
    }
}
