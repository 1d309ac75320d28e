/*
 * Keeps a controller's view of its connected session and works out which commands and buttons it
 * may use. isConnected follows sessionBinder, and connectedToken supplies the interface version.
 * Custom commands stay in pendingCommands until their futures complete. intersectCommands keeps
 * the commands found in both sets. resolveLayout and resolveButtons filter buttons through
 * available. It checks a code-0 button against the session commands and any other button against
 * the player commands, matching code and action through has.
 */
package session;

import android.app.PendingIntent;
import android.content.Context;
import android.media.session.MediaController;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import futures.BaseFuture;
import futures.ObservableFuture;
import futures.PendingFuture;
import futures.SameThreadExecutor;
import immutable.FrozenList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/** The connection state of a SessionController and the commands it sends to the session. */
public class SessionControllerImpl {
    public final SessionController controller;
    public final Context context;
    public final SessionToken token;
    /**
     * If the session's binder dies, the owning controller is released.
     */
    public final IBinder.DeathRecipient deathRecipient;
    public IInterface sessionBinder;
    public PlayerInfo playerInfo;
    public PendingIntent sessionActivity;
    public CommandSet sessionCommands = CommandSet.EMPTY;
    public CommandSet sessionPlayerCommands = CommandSet.EMPTY;
    public CommandSet playerCommands = CommandSet.EMPTY;
    public CommandSet intersectedCommands = CommandSet.EMPTY;
    public List<ButtonEntry> buttonsOriginal = Collections.emptyList();
    public List<ButtonEntry> layoutOriginal = Collections.emptyList();
    public List<ButtonEntry> resolvedLayout = Collections.emptyList();
    public List<ButtonEntry> resolvedButtons = Collections.emptyList();
    public MediaController platformController;
    public TokenInfo connectedToken;
    public Bundle sessionExtras = Bundle.EMPTY;
    /** Custom commands sent and not answered yet, with the futures that the session's answers complete. */
    public final HashMap<CustomCommand, BaseFuture> pendingCommands = new HashMap<>();

    public SessionControllerImpl(SessionController controller, Context context, SessionToken token) {
        this.controller = controller;
        this.context = context;
        this.token = token;
        this.deathRecipient = controller::release;
    }

    public boolean isConnected() {
        return sessionBinder != null;
    }

    public ObservableFuture sendCustomCommand(CustomCommand command, Bundle args) {
        PendingFuture result = new PendingFuture();
        // The entry is put before the listener is added, so the removal it triggers always follows
        // this insertion.
        pendingCommands.put(command, result);
        // Runs on the completing thread and drops the entry once the future completes in any way.
        result.addListener(() -> pendingCommands.remove(command), SameThreadExecutor.INSTANCE);
        return result;
    }

    /** The commands of the first set that the second set holds too. */
    public CommandSet intersectCommands(CommandSet first, CommandSet second) {
        // Keeps the first set's order and any duplicates in it; for example, first {custom LIKE,
        // code 3} and second {code 3} give {code 3}.
        ArrayList<Object> both = new ArrayList<>();
        for (Object item : first.commands) {
            // Items must be CustomCommand, or the cast throws.
            CustomCommand command = (CustomCommand) item;
            if (has(second, command.commandCode, command.customAction)) {
                both.add(command);
            }
        }
        return new CommandSet(new FrozenList(both.toArray()));
    }

    /** The layout's buttons whose commands are available; the buttons stand in for an empty layout. */
    public static List<ButtonEntry> resolveLayout(List<ButtonEntry> layout, List<ButtonEntry> buttons, CommandSet sessionCommands, CommandSet playerCommands, Bundle extras) {
        // An empty layout falls back to the buttons; for example, layout [] with buttons [play,
        // like] filters [play, like].
        return available(layout.isEmpty() ? buttons : layout, sessionCommands, playerCommands);
    }

    /** The buttons whose commands are available; the layout stands in for no buttons. */
    public static List<ButtonEntry> resolveButtons(List<ButtonEntry> layout, List<ButtonEntry> buttons, Bundle extras, CommandSet sessionCommands, CommandSet playerCommands, int interfaceVersion) {
        // The mirror case: with no buttons, the layout is filtered instead.
        return available(buttons.isEmpty() ? layout : buttons, sessionCommands, playerCommands);
    }

    private static List<ButtonEntry> available(List<ButtonEntry> entries, CommandSet sessionCommands, CommandSet playerCommands) {
        ArrayList<ButtonEntry> available = new ArrayList<>();
        for (ButtonEntry entry : entries) {
            ButtonEntry.Command command = entry.command;
            // A null command is dropped. Code 0 is looked up in the session set by action, other
            // codes in the player set; for example, Command(5, null) matches CustomCommand(5).
            if (command != null && has(command.code == 0 ? sessionCommands : playerCommands, command.code, command.action)) {
                available.add(entry);
            }
        }
        return available;
    }

    private static boolean has(CommandSet set, int code, String action) {
        for (Object item : set.commands) {
            CustomCommand command = (CustomCommand) item;
            // Both code and action must match, and extras are ignored. Objects.equals lets two
            // null actions match.
            if (command.commandCode == code && Objects.equals(command.customAction, action)) {
                return true;
            }
        }
        // An empty set never matches.
        return false;
    }

    public int getInterfaceVersion() {
        // Stays 0 until a connected token is known.
        return connectedToken != null ? connectedToken.interfaceVersion : 0;
    }

    /** The token that a controller is created with. */
    public static final class SessionToken {
        public final TokenInfo data;

        public SessionToken(TokenInfo data) {
            this.data = data;
        }
    }

    /** The player state that the session last sent. */
    public static final class PlayerInfo {
        public final PlaybackPosition position;

        public PlayerInfo(PlaybackPosition position) {
            this.position = position;
        }

        /**
         * Returns a new instance. PlayerInfo holds only the position, so nothing else carries
         * over.
         */
        public PlayerInfo copyWithPosition(PlaybackPosition position) {
            return new PlayerInfo(position);
        }
    }
}
