package session;

/** The app's callback of a session. */
public interface SessionCallback {}
