// Stand-in for the Dart side of the channels (the Flutter host's binary messenger): each message goes
// to the handler registered for its channel name on this messenger, and that handler's reply comes
// back. A channel with no handler replies null, as an unreachable channel does.
package messenger;

import channel.MessageReceiver;
import plugin.ReplySink;

import java.util.HashMap;

public class DartMessenger implements MessageTransport {
    private final HashMap<String, MessageReceiver> handlers = new HashMap<>();

    public void setMessageHandler(String channel, MessageReceiver handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, Object message, ReplySink reply) {
        MessageReceiver handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            // The handler replies within send, on the caller's thread. Through the engine, the
            // reply comes later from Dart.
            handler.handleCall(message, reply);
        }
    }
}
