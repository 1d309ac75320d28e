/*
 * A Kotlin callback for the outcome of removing a Dart strong reference. Success does nothing, and
 * the identifier is kept only for the log message.
 */
package app.webview;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Result of removeStrongReference: a failure is logged with the identifier. */
public class RemovalCallback implements Function1<Throwable, Unit> {
    public final long identifier;

    public RemovalCallback(long identifier) {
        this.identifier = identifier;
    }

    @Override
    public Unit invoke(Throwable failure) {
        // A null argument means Dart confirmed the removal, so nothing is logged.
        if (failure != null) {
            Log.e("PigeonInstanceManager", "Failed to remove Dart strong reference with identifier: " + identifier, failure);
        }
        // Kotlin's Function1 must return a value, so the Unit singleton is returned in both cases.
        return Unit.INSTANCE;
    }
}
