/*
 * Builds the PigeonError passed to callbacks from its code, message and details.
 */
package channel;

import app.webview.PigeonError;

public final class ChannelErrors {
    private ChannelErrors() {}

    /** The failure that a callback is given. */
    public static PigeonError failure(String code, String message, String details) {
        return new PigeonError(code, message, details);
    }
}
