/*
 * Identifies a connected controller by its RemoteUser; SessionCore compares entries by reference.
 */
package session;

import helpers.RemoteUser;

/** A controller connected to the session. */
public class ControllerEntry {
    public final RemoteUser remoteUser;

    public ControllerEntry(RemoteUser remoteUser) {
        this.remoteUser = remoteUser;
    }
}
