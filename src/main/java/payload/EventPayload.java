package payload;

/** What a media source event carries. */
public final class EventPayload {}
