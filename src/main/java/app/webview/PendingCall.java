/*
 * Holds only the callback to invoke once Dart answers; the callback returns Unit, as Kotlin
 * function types require.
 */
package app.webview;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A pigeon_newInstance call waiting for Dart's reply; the callback gets null or the failure. */
public class PendingCall {
    public final Function1<Throwable, Unit> callback;

    public PendingCall(Function1<Throwable, Unit> callback) {
        this.callback = callback;
    }
}
