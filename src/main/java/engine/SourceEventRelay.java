/*
 * Holds an Owner, which in turn holds the SourceEventListener that events are passed to.
 */
package engine;

import dispatch.SourceEventListener;

/** Relays a media source's events to its owner's listener. */
public class SourceEventRelay {
    public final Owner owner;

    public SourceEventRelay(Owner owner) {
        this.owner = owner;
    }

    public static final class Owner {
        public final SourceEventListener eventListener;

        public Owner(SourceEventListener eventListener) {
            this.eventListener = eventListener;
        }
    }
}
