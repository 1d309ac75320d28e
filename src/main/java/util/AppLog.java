/*
 * Thin wrappers over android.util.Log: warn logs a message with a throwable, and error logs the
 * message text only.
 */
package util;

import android.util.Log;

public final class AppLog {
    private AppLog() {}

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
