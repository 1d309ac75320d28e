/*
 * Thin wrappers over Kotlin's Intrinsics checks, so Java callers get the same NullPointerException
 * messages that Kotlin produces.
 */
package checks;

import kotlin.jvm.internal.Intrinsics;

public final class NullChecks {
    private NullChecks() {}

    /** NullPointerException naming the parameter when it is null. */
    public static void requireParameter(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    /** NullPointerException naming the expression when its value is null. */
    public static void requireValue(Object value, String expression) {
        // A non-null value passes through with no effect.
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
