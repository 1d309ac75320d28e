/*
 * The receiving side of a channel: a message comes in and the answer goes out through a ReplySink.
 */
package channel;

import plugin.ReplySink;

/** Handles a message that arrives on a channel and answers it through the sink. */
public interface MessageReceiver {
    void handleCall(Object message, ReplySink reply);
}
