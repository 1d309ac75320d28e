/*
 * Takes the single reply to a channel message.
 */
package plugin;

/** Where the answer to a channel message goes. */
public interface ReplySink {
    void reply(Object reply);
}
