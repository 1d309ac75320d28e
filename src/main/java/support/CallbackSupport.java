/*
 * Static helpers for callbacks from Dart. An error reply is logged at error level under the
 * caller's class name, and then passed to the callback as its Throwable. A connection failure is
 * first wrapped in a PigeonError and then goes the same way.
 */
package support;

import android.util.Log;

import app.webview.PigeonError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CallbackSupport {
    private CallbackSupport() {}

    /**
     * Joins the four parts in order; a null second part becomes the text null.
     */
    public static String concat(String first, Object second, String third, String fourth) {
        return first + second + third + fourth;
    }

    /** Logs the error under the class name and hands it to the callback. */
    public static void reportError(PigeonError error, String className, Function1<Throwable, Unit> callback) {
        // The log is written before the callback runs, so it is kept even if the callback throws.
        Log.e(className, "Dart replied with an error: " + error.code, error);
        callback.invoke(error);
    }

    public static void reportConnectionError(String code, String message, String details, String className, Function1<Throwable, Unit> callback) {
        reportError(new PigeonError(code, message, details), className, callback);
    }
}
