// Stand-in for the app's shrunk helper class b_2 (host code): a state check, and closing a stream
// after a failure.
package android.support.v4.media.session;

import java.io.Closeable;

public final class b_2 {
    private b_2() {}

    public static void t(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void u(Closeable closeable, Throwable failure) {
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            failure.addSuppressed(closeFailure);
        }
    }
}
