/*
 * Immutable description of a session for its controllers: the owner's uid and package, the library
 * and interface versions, the session binder, extra token data and the platform session token.
 * SessionControllerImpl reads interfaceVersion from it in getInterfaceVersion.
 */
package session;

import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.IInterface;

/** Identifies a session to its controllers. */
public final class TokenInfo {
    public final int uid;
    public final int libraryVersion;
    public final int interfaceVersion;
    public final String packageName;
    public final IInterface sessionBinder;
    public final Bundle tokenExtras;
    public final MediaSession.Token platformToken;

    public TokenInfo(int uid, int libraryVersion, int interfaceVersion, String packageName, IInterface sessionBinder, Bundle tokenExtras, MediaSession.Token platformToken) {
        this.uid = uid;
        this.libraryVersion = libraryVersion;
        this.interfaceVersion = interfaceVersion;
        this.packageName = packageName;
        this.sessionBinder = sessionBinder;
        this.tokenExtras = tokenExtras;
        this.platformToken = platformToken;
    }
}
