package session;

/** The owner of a SessionController. */
public interface ControllerHost {}
