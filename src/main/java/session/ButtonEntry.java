/*
 * Pairs a layout button with the command it triggers. The command's code and action are what the
 * availability checks match.
 */
package session;

/** A button of a controller's layout and the command that it sends. */
public final class ButtonEntry {
    public final Command command;

    public ButtonEntry(Command command) {
        this.command = command;
    }

    /** Code 0 is a custom command, known by its action. */
    public static final class Command {
        public final int code;
        public final String action;

        public Command(int code, String action) {
            this.code = code;
            this.action = action;
        }
    }
}
