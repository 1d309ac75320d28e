/*
 * Pairs a reference to a meter listener with a Monitor that holds the latest network type. The
 * listener is held through a Reference, so it can be cleared while the relay still exists.
 */
package common;

import bandwidth.MeterListener;

import java.lang.ref.Reference;

/** Tells a meter listener, while it is still referenced, of the monitor's network type. */
public class NetworkTypeRelay {
    public final Reference<MeterListener> listenerRef;
    public final Monitor monitor;

    public NetworkTypeRelay(Reference<MeterListener> listenerRef, Monitor monitor) {
        this.listenerRef = listenerRef;
        this.monitor = monitor;
    }

    /** The network type last seen. */
    public static final class Monitor {
        /**
         * A plain int that stays 0 until it is set.
         */
        public int networkType;

        public int getNetworkType() {
            return networkType;
        }
    }
}
