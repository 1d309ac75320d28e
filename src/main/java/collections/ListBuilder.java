/*
 * Wraps Kotlin's listOf so Java code can build a read-only list from varargs.
 */
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListBuilder {
    private ListBuilder() {}

    public static List<Object> of(Object... items) {
        return CollectionsKt.listOf(items);
    }
}
