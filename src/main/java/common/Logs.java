/*
 * A static helper that forwards a tag, message and throwable to Log.e.
 */
package common;

import android.util.Log;

public final class Logs {
    private Logs() {}

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}
