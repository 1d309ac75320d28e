/*
 * Immutable set of commands, held as a FrozenList of CustomCommand items; EMPTY is shared.
 */
package session;

import immutable.FrozenList;

/** A set of commands: custom ones (code 0, by action) and player ones (by code). */
public final class CommandSet {
    public static final CommandSet EMPTY = new CommandSet(new FrozenList());
    public final FrozenList commands;

    public CommandSet(FrozenList commands) {
        this.commands = commands;
    }
}
