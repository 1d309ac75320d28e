package immutable;

import java.util.List;

/** A read-only view of a list. */
public interface FrozenListView extends List<Object> {}
