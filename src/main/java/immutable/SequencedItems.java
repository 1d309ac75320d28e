/*
 * Something that can present its items as a read-only list.
 */
package immutable;

/** Items in a fixed order. */
public interface SequencedItems {
    FrozenListView asList();
}
