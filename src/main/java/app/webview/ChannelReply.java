/*
 * Reads the decoded reply of a channel send and calls the stored callback once with the outcome of
 * that reply.
 */
package app.webview;

import channel.ChannelErrors;
import channel.ReplyReceiver;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Reads Dart's reply to a message and hands the callback null for success or the failure. */
public class ChannelReply implements ReplyReceiver {
    public final int kind;
    public final Function1<Throwable, Unit> callback;

    public ChannelReply(int kind, Function1<Throwable, Unit> callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void handleNewInstance(Object reply) {
        // A reply that is not a list, including null, means no handler answered. The error names a
        // channel chosen by kind: 6 gives removeStrongReference, 22 gives
        // onReceivedClientCertRequest and any other kind gives requestLoading.
        if (!(reply instanceof List)) {
            String channel = kind == 6
                    ? "PigeonInternalInstanceManager.removeStrongReference"
                    : kind == 22 ? "WebViewClient.onReceivedClientCertRequest" : "WebViewClient.requestLoading";
            callback.invoke(ChannelErrors.failure("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android." + channel + "'.", ""));
        } else if (((List<?>) reply).size() > 1) {
            // A list with more than one element carries an error as code, message and details at
            // positions 0, 1 and 2. For example, ["bad-arg", "Missing id", null] becomes
            // PigeonError("bad-arg", "Missing id", null).
            List<?> list = (List<?>) reply;
            callback.invoke(new PigeonError((String) list.get(0), (String) list.get(1), (String) list.get(2)));
        } else {
            // An empty or one-element list counts as success.
            callback.invoke(null);
        }
    }
}
