/*
 * Has a single method, so work for one controller can be written as a lambda.
 */
package util;

import session.ControllerCallback;

/** Work for one controller, run with its callback. */
public interface CallbackConsumer {
    void accept(ControllerCallback callback);
}
