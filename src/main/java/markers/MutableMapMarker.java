package markers;

/** Marks a map that may be changed. */
public interface MutableMapMarker extends ReadOnlyMarker {}
