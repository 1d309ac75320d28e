/*
 * A single method that takes the decoded reply; ChannelReply implements it.
 */
package channel;

/** Receives the reply to a message sent on a channel. */
public interface ReplyReceiver {
    void handleNewInstance(Object reply);
}
