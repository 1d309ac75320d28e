/*
 * Mutable bundle of everything a session sends back when a controller connects: binder, buttons
 * and layout, extras, player state, activity intent, command sets, versions and platform token.
 * List, Bundle and CommandSet fields start as empty values rather than null. sessionBinder,
 * playerInfo, sessionActivity and platformToken start as null, and both versions start at 0.
 */
package session;

import android.app.PendingIntent;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.IInterface;

import java.util.Collections;
import java.util.List;

/** What the session answers to a controller's connection request. */
public class ConnectionState {
    public IInterface sessionBinder;
    public List<ButtonEntry> commandButtons = Collections.emptyList();
    public List<ButtonEntry> buttons = Collections.emptyList();
    public List<ButtonEntry> layout = Collections.emptyList();
    public Bundle sessionExtras = Bundle.EMPTY;
    public Bundle tokenExtras = Bundle.EMPTY;
    public SessionControllerImpl.PlayerInfo playerInfo;
    public PendingIntent sessionActivity;
    public CommandSet sessionCommands = CommandSet.EMPTY;
    public CommandSet sessionPlayerCommands = CommandSet.EMPTY;
    public CommandSet playerCommands = CommandSet.EMPTY;
    public int interfaceVersion;
    public int libraryVersion;
    public MediaSession.Token platformToken;
}
