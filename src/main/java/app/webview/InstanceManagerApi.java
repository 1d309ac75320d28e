/*
 * Holds the transport for calls to Dart's instance manager, plus one codec that every caller
 * shares through the static companion.
 */
package app.webview;

import messenger.Codec;
import messenger.MessageTransport;

/** The Dart side's instance manager, reached over {@link #binaryMessenger}. */
public class InstanceManagerApi {
    public static final Companion companion = new Companion();
    public final MessageTransport binaryMessenger;

    public InstanceManagerApi(MessageTransport binaryMessenger) {
        this.binaryMessenger = binaryMessenger;
    }

    public static final class Companion {
        /**
         * The codec is created once when the class loads, so every getCodec call returns the same
         * Codec.
         */
        private final Codec codec = new Codec();

        public Codec getCodec() {
            return codec;
        }
    }
}
