/*
 * Uses Gson's UnsafeAllocator, so no constructor or field initializer runs and every field keeps
 * its default value.
 */
package construction;

import com.google.gson.internal.UnsafeAllocator;

/** Creates instances without running a constructor. */
public final class UnsafeAllocation {
    public static final UnsafeAllocation DEFAULT = new UnsafeAllocation();

    public Object allocate(Class<?> type) throws Exception {
        return UnsafeAllocator.INSTANCE.newInstance(type);
    }
}
