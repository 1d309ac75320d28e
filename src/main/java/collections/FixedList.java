/*
 * Passes the varargs array straight to FrozenList's constructor.
 */
package collections;

import immutable.FrozenList;

/** An immutable list of items. */
public final class FixedList extends FrozenList {
    public FixedList(Object... items) {
        super(items);
    }
}
