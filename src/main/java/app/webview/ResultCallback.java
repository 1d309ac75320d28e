/*
 * A Kotlin callback shared by WebViewClient messages to Dart; it logs under the WebViewClient tag.
 */
package app.webview;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Result of a WebViewClient callback sent to Dart: a failure is logged. */
public class ResultCallback implements Function1<Throwable, Unit> {
    public final int kind;

    public ResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public Unit invoke(Throwable failure) {
        // Null means Dart handled the callback. A failure is logged with its stack trace but not
        // rethrown, so the caller carries on.
        if (failure != null) {
            Log.e("WebViewClient", "Dart callback failed", failure);
        }
        return Unit.INSTANCE;
    }
}
