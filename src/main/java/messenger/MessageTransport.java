/*
 * Sends a message on a named channel, with a sink for the reply.
 */
package messenger;

import plugin.ReplySink;

/** The binary messenger that channels send on; the host provides it. */
public interface MessageTransport {
    void send(String channel, Object message, ReplySink reply);
}
