/*
 * An array-backed list whose contents are fixed at construction. AbstractList supplies iteration
 * and rejects every mutation.
 */
package immutable;

import java.util.AbstractList;
import java.util.Iterator;

/** An immutable list. */
public class FrozenList extends AbstractList<Object> implements FrozenListView, SequencedItems {
    private final Object[] items;

    public FrozenList(Object... items) {
        // Cloning means later writes to the caller's array do not show in this list.
        this.items = items.clone();
    }

    public static FrozenList copyOf(FrozenListView view) {
        // An existing FrozenList is returned as it is; any other view is copied.
        return view instanceof FrozenList ? (FrozenList) view : new FrozenList(view.toArray());
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }

    /** An iterator whose remove() throws. */
    public Iterator<Object> unmodifiableIterator() {
        // AbstractList's iterator remove throws UnsupportedOperationException here.
        return iterator();
    }

    @Override
    public FrozenListView asList() {
        return this;
    }
}
