/*
 * Recognises the custom action names that the session itself defines.
 */
package session;

import java.util.Set;

public final class SessionHelpers {
    private SessionHelpers() {}

    /** The custom actions that the session itself defines. */
    private static final Set<String> KNOWN_ACTIONS = Set.of("SEEK_BACK", "SEEK_FORWARD", "SET_SPEED");

    public static boolean isKnownAction(String action) {
        // Sets built with Set.of reject null, so a null action throws NullPointerException instead
        // of returning false.
        return KNOWN_ACTIONS.contains(action);
    }
}
