package collections;

import java.util.AbstractList;

/** An immutable list of items. */
public final class FixedList extends AbstractList<Object> {
    private final Object[] items;

    public FixedList(Object... items) {
        this.items = items.clone();
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
