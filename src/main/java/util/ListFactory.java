/*
 * Builds a one-element list through Kotlin's listOf, for callers written in Java.
 */
package util;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ListFactory {
    private ListFactory() {}

    public static List<Object> single(Object item) {
        return CollectionsKt.listOf(item);
    }
}
