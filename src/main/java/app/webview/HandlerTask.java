/*
 * Wraps one payload object and an integer kind into a Runnable. run() switches on kind, casts the
 * payload and does that branch's work. The branches range from instance-manager cleanup and
 * bandwidth-estimator resets to audio session ids, lifecycle events, frame callbacks and queued
 * startup or serial tasks. CallbackTask posts kind 11 after releasing an audio track, and kind 25
 * resubmits itself to its executor while its queue still has work. The kind must match the
 * payload's type, or the cast fails when the task runs.
 */
package app.webview;

import session.SessionController;
import session.SessionResource;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import audio.PositionTracker;
import audio.TrackRestarter;
import bandwidth.BandwidthEstimator;
import bandwidth.MeterListener;
import bandwidth.SlidingPercentile;
import channel.FinalizationListener;
import channel.MessageChannel;
import checks.TypeChecks;
import common.Logs;
import common.LooperHandler;
import common.NetworkTypeRelay;
import common.ThreadBoundNotifier;
import common.ThreadedValue;
import common.ValueUpdate;
import deferred.StartupQueue;
import deferreditems.QueuedItem;
import dispatch.ReleaseCallback;
import dispatch.SessionReference;
import dispatch.SessionTracker;
import display.FrameCounter;
import display.SurfaceRenderer;
import display.VsyncListener;
import engine.PlaybackFailure;
import engine.PlayerComponents;
import engine.PlayerImpl;
import engine.QueuedMessage;
import engineinit.FlutterLoaderTask;
import events.AnalyticsHub;
import events.EventAction;
import helpers.CommonUtils;
import markers.MutableMapMarker;
import markers.ReadOnlyMarker;
import messenger.DeferredAction;
import notices.NoticeEvent;
import playback.AudioServices;
import playback.DelayedStop;
import posting.PendingCounter;
import render.FrameScheduler;
import serial.SequentialRunner;
import surfaces.SurfaceListener;
import tasks.TaskHandle;
import util.ListFactory;

import com.focubili.app.ListeningMediaService;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runs one of several deferred actions on {@code payload}, selected by {@code kind}. */
public final class HandlerTask implements Runnable {
    /**
     * Object the branch acts on; its type is fixed by kind.
     */
    public final Object payload;
    /**
     * Selects the branch: values 0 to 26 have their own case, and any other value prefetches the
     * default font manager.
     */
    public final int kind;

    public HandlerTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Fixes kind 8, so the task delivers message; components is not stored.
     */
    public HandlerTask(PlayerComponents components, QueuedMessage message) {
        this.kind = 8;
        this.payload = message;
    }

    /**
     * Fixes kind 7, so the task sends analytics event 1034 on the collector held by payload.
     */
    public HandlerTask(PlayerComponents payload, int unused) {
        this.kind = 7;
        this.payload = payload;
    }

    /**
     * Used by kind 16 to count one pending item as done, under the counter's lock and only while
     * it is not completed. With pending at 2, the first call leaves 1 and returns; the second
     * reaches 0 and calls finish(). Dropping below 0 records an IllegalStateException as the
     * failure instead.
     */
    private final void decrementPending() {
        PendingCounter counter = (PendingCounter) this.payload;
        synchronized (counter.lock) {
            if (!counter.completed) {
                long remaining = counter.pending -= 1L;
                if (remaining > 0L) {
                    return;
                }

                if (remaining < 0L) {
                    IllegalStateException error = new IllegalStateException();
                    // Entering the same lock again is allowed because Java monitors are reentrant.
                    synchronized (counter.lock) {
                        counter.failure = error;
                    }
                    return;
                }

                counter.finish();
                return;
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Drains the reference queue of cleared weak references. Each tracked identifier is
            // removed from both instance maps, and the other end of the channel is told to remove
            // its strong reference. Once the queue is empty, cleanupRunnable is scheduled again
            // after cleanupInterval.
            case 0: {
                InstanceManager manager = (InstanceManager) this.payload;
                // After the finalization listener has stopped, the queue is not drained and no
                // further cleanup is scheduled.
                if (!manager.hasFinalizationListenerStopped) {
                    // Drop every instance whose weak reference has been cleared.
                    while (true) {
                        WeakInstanceReference reference = (WeakInstanceReference) manager.referenceQueue.poll();
                        if (reference == null) {
                            manager.handler.postDelayed(manager.cleanupRunnable, manager.cleanupInterval);
                            return;
                        }

                        HashMap identifiers = manager.weakReferencesToIdentifiers;
                        // Enforces the Kotlin mutability contract: a read-only map that is not
                        // also marked mutable raises a cast error before remove is attempted.
                        if (identifiers instanceof ReadOnlyMarker && !(identifiers instanceof MutableMapMarker)) {
                            TypeChecks.throwCastError(identifiers, "kotlin.collections.MutableMap");
                            throw null;
                        }

                        Long identifier = (Long) identifiers.remove(reference);
                        // A reference with no identifier is skipped; only tracked references cause
                        // removal and a message.
                        if (identifier != null) {
                            manager.weakInstances.remove(identifier);
                            manager.strongInstances.remove(identifier);
                            FinalizationListener listener = manager.finalizationListener;
                            InstanceManagerApi api = listener.api;
                            RemovalCallback callback = new RemovalCallback(identifier);
                            (
                                    new MessageChannel(
                                            api.binaryMessenger,
                                            "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                            InstanceManagerApi.companion.getCodec(),
                                            null
                                    )
                            )
                                    .send(ListFactory.single(identifier), new ChannelReply(6, callback));
                        }
                    }
                }

                return;
            }
            // Updates the engine to state 3 only if stop.flags.active is still set when the task
            // runs.
            case 1: {
                DelayedStop stop = (DelayedStop) this.payload;
                if (stop.flags.active) {
                    stop.host.engine.updateState(3, false);
                }

                return;
            }
            // Handles a network type change for a bandwidth meter that is still reachable; the
            // listener is held through a reference, so a null get() makes this a no-op.
            case 2: {
                NetworkTypeRelay relay = (NetworkTypeRelay) this.payload;
                MeterListener listener = (MeterListener) relay.listenerRef.get();
                if (listener != null) {
                    int networkType = relay.monitor.getNetworkType();
                    BandwidthEstimator estimator = listener.meter;
                    synchronized (estimator) {
                        int previousType = estimator.networkType;
                        // Resets only when the estimator has no type yet or resets on every
                        // change, and either the type differs or no country code is known.
                        // Previous 0 and new 2 passes; previous 2 and new 2 with a known country
                        // code does not, even when resetOnNetworkChange is true.
                        if ((previousType == 0 || estimator.resetOnNetworkChange) && (previousType != networkType || estimator.countryCode == null)) {
                            estimator.networkType = networkType;
                            // Types 0, 1 and 8 store the new type but skip the country lookup and
                            // the reset of estimates.
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                // The country code is looked up once: from the telephony network
                                // country when it is available and non-empty, otherwise from the
                                // default locale's country, upper-cased either way.
                                if (estimator.countryCode == null) {
                                    Context context = estimator.context;
                                    String countryCode;
                                    TelephonyManager telephonyManager;
                                    String networkCountryIso;
                                    if (context != null
                                            && (telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)) != null
                                            && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                        countryCode = CommonUtils.toUpperInvariant(networkCountryIso);
                                    } else {
                                        countryCode = CommonUtils.toUpperInvariant(Locale.getDefault().getCountry());
                                    }

                                    estimator.countryCode = countryCode;
                                }

                                // The estimate restarts from the initial bitrate for this type,
                                // and the partial sample is reported before the counters and the
                                // sliding percentile are cleared. The elapsed time counts only
                                // while transfers are active: a start at 1000 ms and now at 1500
                                // ms with one transfer reports 500, and with no transfers it
                                // reports 0.
                                estimator.bitrateEstimate = estimator.initialBitrate(networkType);
                                Objects.requireNonNull(estimator.clock);
                                long now = SystemClock.elapsedRealtime();
                                estimator.reportSample(estimator.activeTransfers > 0 ? (int) (now - estimator.sampleStartMs) : 0, estimator.sampleBytes, estimator.bitrateEstimate);
                                estimator.sampleStartMs = now;
                                estimator.sampleBytes = 0L;
                                estimator.totalBytes = 0L;
                                estimator.totalElapsedMs = 0L;
                                SlidingPercentile percentile = estimator.percentile;
                                percentile.samples.clear();
                                percentile.sortOrder = -1;
                                percentile.nextIndex = 0;
                                percentile.totalWeight = 0;
                            }
                        }
                    }
                }

                return;
            }
            case 3:
                ((SessionController) this.payload).flushPending();
                return;
            // Takes and immediately releases the service's lock, so the task waits for any current
            // holder to finish.
            case 4:
                synchronized (((ListeningMediaService) this.payload).lock) {}
                return;
            case 5:
                ((SessionResource) this.payload).release();
                return;
            // Generates an audio session id and, if it differs from the current value, stores it
            // and sends it to renderers 1 and 2 as message 10.
            case 6: {
                PlayerImpl player = (PlayerImpl) this.payload;
                ThreadedValue sessionIdState = player.audioSessionIdState;
                Context context = player.context;
                int audioSessionId = AudioServices.getAudioManager(context).generateAudioSessionId();
                // generateAudioSessionId returns AudioManager.ERROR on failure; that is stored as 0.
                if (audioSessionId == AudioManager.ERROR) {
                    audioSessionId = 0;
                }

                Objects.requireNonNull(sessionIdState);
                // Reads the current value from the copy that belongs to the calling thread; a
                // thread that is neither the owner nor the playback thread fails checkState.
                Looper looper = Looper.myLooper();
                Object current;
                if (looper == sessionIdState.ownerHandler.handler.getLooper()) {
                    current = sessionIdState.ownerValue;
                } else {
                    Preconditions.checkState(looper == sessionIdState.playbackHandler.handler.getLooper());
                    current = sessionIdState.playbackValue;
                }

                if (((Integer) current).intValue() != audioSessionId) {
                    // The playback copy is set here, while the owner copy is updated by posting a
                    // ValueUpdate to the owner looper, which is skipped if that thread has ended.
                    Integer boxedId = (Integer) (sessionIdState.playbackValue = audioSessionId);
                    ValueUpdate update = new ValueUpdate(sessionIdState, boxedId, 0);
                    LooperHandler ownerHandler = sessionIdState.ownerHandler;
                    if (ownerHandler.handler.getLooper().getThread().isAlive()) {
                        ownerHandler.post(update);
                    }

                    player.sendRendererMessage(1, 10, audioSessionId);
                    player.sendRendererMessage(2, 10, audioSessionId);
                }

                return;
            }
            // Sends analytics event 1034, timestamped with the collector's current event time.
            case 7: {
                AnalyticsHub analytics = ((PlayerComponents) this.payload).analyticsCollector;
                analytics.sendEvent(analytics.currentEventTime(), 1034, new EventAction(13));
                return;
            }
            // Delivers a queued message to its target on this thread and marks it processed even
            // if handling throws; a PlaybackFailure is logged and rethrown as a RuntimeException.
            case 8: {
                QueuedMessage message = (QueuedMessage) this.payload;

                try {
                    // Entering and leaving the message's monitor orders this delivery after any
                    // thread that is still holding it.
                    synchronized (message) {}

                    try {
                        message.target.handleMessage(message.type, message.content);
                    } finally {
                        message.markProcessed(true);
                    }
                    return;
                } catch (PlaybackFailure e) {
                    Logs.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            }
            // Sends analytics event 1028 before releasing the listener set, so the event goes out
            // while listeners are still registered.
            case 9: {
                AnalyticsHub analytics = (AnalyticsHub) this.payload;
                analytics.sendEvent(analytics.currentEventTime(), 1028, new EventAction(26));
                analytics.listeners.release();
                return;
            }
            case 10:
                ((TrackRestarter) this.payload).restart();
                return;
            // Queues the notice event only when the task runs on the notifier's own thread; on any
            // other thread it does nothing.
            case 11: {
                ThreadBoundNotifier notifier = (ThreadBoundNotifier) this.payload;
                Objects.requireNonNull(notifier);
                if (Thread.currentThread() == notifier.thread) {
                    notifier.queueEvent(-1, new NoticeEvent(4));
                }

                return;
            }
            // Once idleTimeUs reaches 300000, the task flags the sink for reset and restarts the
            // idle count; a value of 299999 leaves both unchanged.
            case 12: {
                PositionTracker tracker = (PositionTracker) this.payload;
                if (tracker.idleTimeUs >= 300000L) {
                    tracker.owner.sink.needsReset = true;
                    tracker.idleTimeUs = 0L;
                }

                return;
            }
            // Releases a session reference at most once. The callback, if set, receives the
            // handle, the reference is removed from its owner's list, and released is set so that
            // a second run does nothing.
            case 13: {
                SessionReference reference = (SessionReference) this.payload;
                if (!reference.released) {
                    ReleaseCallback callback = reference.callback;
                    if (callback != null) {
                        callback.onRelease(reference.handle);
                    }

                    reference.owner.references.remove(reference);
                    reference.released = true;
                }

                return;
            }
            case 14:
                ((SessionTracker) this.payload).update(null);
                return;
            // Sends ON_PAUSE when resumedCounter is 0, then ON_STOP when startedCounter is 0 and a
            // pause has been sent; the pause step must come first because the stop test reads
            // pauseSent.
            case 15: {
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.payload;
                LifecycleRegistry registry = owner.registry;
                if (owner.resumedCounter == 0) {
                    owner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }

                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    owner.stopSent = true;
                }

                return;
            }
            case 16:
                this.decrementPending();
                return;
            case 17:
                ((DeferredAction) this.payload).execute();
                return;
            case 18:
                ((FrameScheduler) this.payload).scheduleNext();
                return;
            case 19:
                ((io.flutter.plugin.platform.q_2) this.payload).d(false);
                return;
            case 20:
                ((SurfaceRenderer) this.payload).frameCallback.cancel();
                return;
            case 21:
                ((FrameCounter) this.payload).pendingFrames--;
                return;
            // Registers the listener again for the next vsync callback.
            case 22: {
                VsyncListener listener = (VsyncListener) this.payload;
                listener.choreographer.postVsyncCallback(listener);
                return;
            }
            case 23:
                ((TaskHandle) this.payload).delegate.invoke();
                return;
            case 24: {
                StartupQueue queue = (StartupQueue) this.payload;
                // Runs queued startup actions in order and removes each one only after it has run.
                // Setting stopReason halts the loop and leaves the remaining actions queued, and
                // an action that throws stays at the head of the list.
                ArrayList pending = queue.pending;

                while (!pending.isEmpty() && queue.stopReason == null) {
                    ((QueuedItem) pending.get(0)).action.run();
                    pending.remove(0);
                }

                return;
            }
            // Runs queued runnables one at a time across threads: compareAndSet lets a single
            // caller in, and afterwards the flag is cleared. If work remains, another pass is
            // submitted to the executor. With two items queued, the first pass runs item one and
            // resubmits, and the second pass runs item two and finds the queue empty.
            case 25: {
                SequentialRunner runner = (SequentialRunner) this.payload;
                Executor executor = runner.executor;
                ConcurrentLinkedQueue queue = runner.queue;
                AtomicBoolean running = runner.running;
                if (running.compareAndSet(false, true)) {
                    try {
                        Runnable next = (Runnable) queue.poll();
                        if (next != null) {
                            next.run();
                        }
                    } finally {
                        // The flag is cleared before the queue is checked, so an item added during
                        // the run is picked up by the resubmitted pass.
                        running.set(false);
                        if (!queue.isEmpty()) {
                            executor.execute(new HandlerTask(25, runner));
                        }
                    }
                }

                return;
            }
            case 26:
                Objects.requireNonNull((SurfaceListener) this.payload);
                return;
            // Any kind above 26 asks the loader's flutterJni to prefetch the default font manager.
            default:
                ((FlutterLoaderTask) this.payload).loader.flutterJni.prefetchDefaultFontManager();
                return;
        }
    }
}
