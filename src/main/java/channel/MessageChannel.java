/*
 * Binds a channel name and a codec to one transport.
 */
package channel;

import messenger.Codec;
import messenger.MessageTransport;

/** A named channel on a transport: messages go out encoded, replies come back decoded. */
public class MessageChannel {
    public final MessageTransport messenger;
    public final String name;
    public final Codec codec;

    public MessageChannel(MessageTransport messenger, String name, Codec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(Object message, ReplyReceiver receiver) {
        // Encoding happens on the calling thread before the send. Decoding happens inside the
        // transport's reply callback, and the decoded value goes to handleNewInstance on whatever
        // thread that callback runs.
        messenger.send(name, codec.encode(message), reply -> receiver.handleNewInstance(codec.decode(reply)));
    }
}
