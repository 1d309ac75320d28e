/*
 * Builds the state that host APIs share from one transport. The constructor creates an
 * InstanceManager whose finalization listener reaches the Dart instance manager API over that same
 * transport. codec() returns a codec that swaps any instance this manager holds for its
 * identifier.
 */
package app.webview;

import channel.FinalizationListener;
import messenger.Codec;
import messenger.MessageTransport;

/** Holds the messenger and the instance manager that all host APIs share. */
public class ApiRegistrar {
    public final MessageTransport binaryMessenger;
    public final InstanceManager instanceManager;

    public ApiRegistrar(MessageTransport binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
        this.instanceManager = new InstanceManager(new FinalizationListener(new InstanceManagerApi(binaryMessenger)));
    }

    /** Plain values as they are; every instance that the manager holds goes out as its identifier. */
    public Codec codec() {
        return new Codec() {
            @Override
            public Object encode(Object value) {
                // Lookup is by identity through identifierOf, so an equal but distinct object is
                // encoded normally, not as an identifier, and null falls through to the base
                // encoding.
                Long identifier = instanceManager.identifierOf(value);
                return identifier != null ? identifier : super.encode(value);
            }
        };
    }
}
