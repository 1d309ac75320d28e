/*
 * A command given either by a custom action (code 0) with extras, or by a player command code with
 * no action and empty extras.
 */
package session;

import android.os.Bundle;

/** A command: custom (code 0) with an action and extras, or a player command by its code. */
public final class CustomCommand {
    public final int commandCode;
    public final String customAction;
    public final Bundle extras;

    /**
     * Code 0 marks a custom command. The extras play no part when commands are matched by code and
     * action.
     */
    public CustomCommand(String customAction, Bundle extras) {
        this.commandCode = 0;
        this.customAction = customAction;
        this.extras = extras;
    }

    public CustomCommand(int commandCode) {
        this.commandCode = commandCode;
        this.customAction = null;
        this.extras = Bundle.EMPTY;
    }
}
