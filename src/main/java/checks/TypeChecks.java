/*
 * Delegates to Kotlin's TypeIntrinsics to raise the cast failure, so the method never returns
 * normally.
 */
package checks;

import kotlin.jvm.internal.TypeIntrinsics;

public final class TypeChecks {
    private TypeChecks() {}

    /** Throws the ClassCastException for a value that is not of the named type. */
    public static void throwCastError(Object value, String type) {
        TypeIntrinsics.throwCce(value, type);
    }
}
