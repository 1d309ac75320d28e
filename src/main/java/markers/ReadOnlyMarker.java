package markers;

/** Marks a read-only collection. */
public interface ReadOnlyMarker {}
