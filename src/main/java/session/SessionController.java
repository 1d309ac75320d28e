/*
 * Application-thread face of a media session controller. It owns a SessionControllerImpl that
 * holds the connection state. It also keeps a handler whose looper marks the allowed thread, a
 * listener for layout changes, and a future for the connection. Work can be queued in pending and
 * run later by flushPending. release only marks the controller as released.
 */
package session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import futures.BaseFuture;

import java.util.ArrayList;

/** A controller of a media session, used on the application thread. */
public class SessionController {
    public final SessionControllerImpl impl;
    public final Handler applicationHandler;
    public final Listener listener;
    public final ConnectionFuture connectionFuture = new ConnectionFuture();
    public boolean connectionNotified;
    public boolean released;
    /** Work deferred until the next flush. */
    public final ArrayList<Runnable> pending = new ArrayList<>();

    public SessionController(Context context, SessionControllerImpl.SessionToken token, Handler applicationHandler, Listener listener) {
        this.applicationHandler = applicationHandler;
        this.listener = listener;
        // Created last and passed this, so the impl can bind release as its binder death handler.
        this.impl = new SessionControllerImpl(this, context, token);
    }

    public void verifyThread() {
        // Loopers belong to one thread each, so only the handler's thread passes this check.
        if (Looper.myLooper() != applicationHandler.getLooper()) {
            throw new IllegalStateException("MediaController method is called from a wrong thread.");
        }
    }

    public void flushPending() {
        // The list is copied and cleared first, so tasks queued while these run wait for the next
        // flush.
        ArrayList<Runnable> tasks = new ArrayList<>(pending);
        pending.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public void release() {
        released = true;
    }

    /** What a controller's owner hears. */
    public interface Listener {
        void onLayoutChanged();
    }

    /** Completes with the controller once it is connected and one is pending. */
    public static final class ConnectionFuture extends BaseFuture {
        public boolean connected;
        public Object pendingController;

        /**
         * Calls set, so only the first controller passed is kept; later calls are ignored.
         */
        public void complete(Object controller) {
            set(controller);
        }
    }
}
