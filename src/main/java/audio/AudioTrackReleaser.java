/*
 * A static utility that hands each track to a lazily created single-thread executor and counts how
 * many releases were submitted. Because there is one thread, releases run one at a time in the
 * order they were submitted.
 */
package audio;

import android.media.AudioTrack;
import android.os.Handler;

import app.webview.CallbackTask;
import common.ThreadBoundNotifier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Releases audio tracks off the main thread on a shared executor that lives while releases are pending. */
public final class AudioTrackReleaser {
    private AudioTrackReleaser() {}

    /**
     * Guards both the executor field and the pending count, so the two always change together.
     */
    public static final Object releaseLock = new Object();
    public static int pendingReleaseCount;
    public static ExecutorService releaseExecutor;

    public static void release(AudioTrack track, Handler handler, ThreadBoundNotifier notifier) {
        synchronized (releaseLock) {
            // The executor is created on first use; having a single thread keeps the release order
            // equal to the call order.
            if (releaseExecutor == null) {
                releaseExecutor = Executors.newSingleThreadExecutor();
            }
            // The count is raised under the same lock as the submit, so it never lags behind the
            // executor's queue.
            pendingReleaseCount++;
            releaseExecutor.execute(new CallbackTask(track, handler, notifier, 11));
        }
    }
}
