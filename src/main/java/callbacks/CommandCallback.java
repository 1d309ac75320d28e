/*
 * Logs the outcome of a custom command under the MediaController tag, naming the command's action.
 */
package callbacks;

import android.util.Log;

import session.CommandResult;

/** Hears how a custom command ended; failures and unsuccessful results are logged. */
public final class CommandCallback {
    public final String action;
    public final int kind;

    public CommandCallback(String action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    public void onSuccess(Object result) {
        // The result is cast to CommandResult, so any other type throws ClassCastException. A
        // resultCode of 0 counts as success and is not logged.
        int code = ((CommandResult) result).resultCode;
        if (code != 0) {
            Log.w("MediaController", "Custom command " + action + " was unsuccessful: " + code);
        }
    }

    public void onFailure(Throwable failure) {
        Log.w("MediaController", "Custom command " + action + " failed", failure);
    }
}
