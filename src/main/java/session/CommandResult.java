/*
 * Immutable result code of a command sent to the session.
 */
package session;

/** The result of a command: 0 for success, negative for an error (-100: disconnected). */
public final class CommandResult {
    public final int resultCode;

    public CommandResult(int resultCode) {
        this.resultCode = resultCode;
    }
}
