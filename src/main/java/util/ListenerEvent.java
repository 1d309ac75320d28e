/*
 * Has a single method, so each event can be written as a lambda over the listener.
 */
package util;

/** An event that is delivered by calling one of the listener's methods. */
public interface ListenerEvent {
    void invoke(Object listener);
}
