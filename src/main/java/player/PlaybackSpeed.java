package player;

/** The speed at which the player plays. */
public final class PlaybackSpeed {}
