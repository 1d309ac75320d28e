/*
 * Holds one shared future, already completed with null.
 */
package results;

import futures.ObservableFuture;
import helpers.CommonUtils;

public final class ImmediateResult {
    private ImmediateResult() {}

    /** A future that is done with null. */
    public static final ObservableFuture EMPTY = CommonUtils.immediate(null);
}
