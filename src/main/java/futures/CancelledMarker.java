package futures;

/** The value of a cancelled future. */
public final class CancelledMarker {}
