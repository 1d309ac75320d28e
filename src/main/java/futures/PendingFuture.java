package futures;

/** A future that someone completes later. */
public final class PendingFuture extends BaseFuture {}
