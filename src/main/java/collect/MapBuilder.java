/*
 * Stores keys and values interleaved in one growing array. build copies them in insertion order
 * into a LinkedHashMap and wraps that map as unmodifiable.
 */
package collect;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Collects entries in order and builds an unmodifiable map of them. */
public final class MapBuilder {
    private Object[] keysAndValues;
    private int size;

    public MapBuilder(int expectedEntries, int slots) {
        // The array starts with room for at least expectedEntries pairs. For example, (3, 4) gives
        // 6 slots and (1, 8) gives 8.
        this.keysAndValues = new Object[Math.max(slots, 2 * expectedEntries)];
    }

    public MapBuilder put(Object key, Object value) {
        // When the next pair won't fit, the array grows to twice its length plus 2. For example, 6
        // slots holding 3 pairs become 14 on the fourth put, and a 0-slot array becomes 2.
        if (2 * size + 2 > keysAndValues.length) {
            keysAndValues = Arrays.copyOf(keysAndValues, 2 * keysAndValues.length + 2);
        }
        keysAndValues[2 * size] = key;
        keysAndValues[2 * size + 1] = value;
        size++;
        return this;
    }

    /** With failOnDuplicates a key put twice is an IllegalArgumentException; else the last value wins. */
    public Map<Object, Object> build(boolean failOnDuplicates) {
        LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            Object key = keysAndValues[2 * i];
            // Null keys are allowed and checked like any other key, since LinkedHashMap accepts
            // them.
            if (failOnDuplicates && map.containsKey(key)) {
                throw new IllegalArgumentException("Multiple entries with same key: " + key);
            }
            // Without failOnDuplicates, a later put replaces the value but the key keeps its first
            // position in iteration order.
            map.put(key, keysAndValues[2 * i + 1]);
        }
        return Collections.unmodifiableMap(map);
    }
}
