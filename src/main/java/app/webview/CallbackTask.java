/*
 * Packs a target, two arguments and an integer kind into one Runnable so that many different
 * deferred callbacks can share a single class. run() switches on kind, casts the three fields to
 * the types that branch expects and does that branch's work. The branches forward WebView client
 * events over a message channel, complete or chain futures, send a session custom command, route
 * media key events, refresh a playback period queue and relay source events to listeners. Others
 * release an audio track or write a video frame to a JPEG file. The caller must pair each kind
 * with arguments of matching types, or the casts throw ClassCastException when the task runs.
 */
package app.webview;

import player.PlayerHandle;

import session.CommandResult;
import session.CommandSet;
import session.ControllerCallback;
import session.ControllerEntry;
import session.ControllerHost;
import session.CustomCommand;
import session.KeyEventDispatcher;
import session.PlayerCallbacks;
import session.PlayerWrapper;
import session.SessionCallback;
import session.SessionController;
import session.SessionControllerImpl;
import session.SessionCore;
import session.SessionHelpers;
import session.SessionStub;
import session.StubTask;

import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import audio.AudioTrackReleaser;
import callbacks.CommandCallback;
import channel.ChannelErrors;
import channel.MessageChannel;
import channel.ResultSink;
import checks.NullChecks;
import collections.ListBuilder;
import common.ThreadBoundNotifier;
import dispatch.DispatchContext;
import dispatch.SourceEventListener;
import engine.PlayerAnalyticsBridge;
import engine.SourceEventRelay;
import events.AnalyticsHub;
import futures.AsyncTransform;
import futures.BaseFuture;
import futures.CallbackListener;
import futures.CancelledMarker;
import futures.ObservableFuture;
import futures.PendingFuture;
import futures.SameThreadExecutor;
import helpers.CommonUtils;
import helpers.RemoteUser;
import immutable.FrozenList;
import immutable.FrozenListView;
import immutable.SequencedItems;
import messenger.Codec;
import messenger.MessageTransport;
import payload.EventPayload;
import posting.ResultPoster;
import source.LoadData;
import source.PeriodId;
import tracking.PeriodQueueTracker;
import video.VideoNoteController;

import kotlin.io.CloseableKt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

/** Runs one of several deferred callbacks, selected by {@code kind}. */
public final class CallbackTask implements Runnable {
    /**
     * Receiver of the callback; its type depends on kind, for example a WebView client, a future,
     * an audio track or a dispatch context.
     */
    public final Object target;
    /**
     * First and second arguments of the callback; each holds whatever type the chosen branch casts
     * it to.
     */
    public final Object first;
    public final Object second;
    /**
     * Selects the branch in run(): values 0 to 13 have their own case, and any other value runs
     * the video-frame save.
     */
    public final int kind;

    /**
     * General constructor; the arguments are stored without checks, so a type mismatch only shows
     * up when run() casts them.
     */
    public CallbackTask(Object target, Object first, Object second, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    /**
     * Shortcut for the custom-command branch: kind is fixed at 4 and host is not stored.
     */
    public CallbackTask(ControllerHost host, SessionController target, String first, Bundle second) {
        this.kind = 4;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Every case ends in a return, so no branch falls through into the next one.
        switch (this.kind) {
            // Forwards a client certificate request to the other end of the channel, but only
            // while the client is still registered in the instance manager.
            case 0: {
                WebViewClientImpl client = (WebViewClientImpl) this.target;
                WebView view = (WebView) this.first;
                ClientCertRequest request = (ClientCertRequest) this.second;
                WebViewClientApi api = client.api;
                Objects.requireNonNull(api);
                NullChecks.requireParameter(view, "viewArg");
                NullChecks.requireParameter(request, "requestArg");
                ApiRegistrar registrar = api.registrar;
                Objects.requireNonNull(registrar);
                // The instance check must come before the send; when it fails, the branch calls
                // ChannelErrors.failure and returns without sending any message.
                if (!registrar.instanceManager.containsInstance(client)) {
                    ChannelErrors.failure("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "");
                    return;
                }

                MessageTransport messenger = registrar.binaryMessenger;
                // The message carries the client, view and request as a three-item list, and the
                // reply goes to ChannelReply kind 22 wrapping ResultCallback kind 2.
                Codec codec = registrar.codec();
                (
                        new MessageChannel(
                                messenger,
                                "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest",
                                codec,
                                null
                        )
                ).send(ListBuilder.of(client, view, request), new ChannelReply(22, new ResultCallback(2)));
                return;
            }
            // Same flow as case 0, but for requestLoading, with the reply handled by ChannelReply
            // kind 23 instead of 22.
            case 1: {
                WebViewClientImpl client = (WebViewClientImpl) this.target;
                WebView webView = (WebView) this.first;
                WebResourceRequest request = (WebResourceRequest) this.second;
                WebViewClientApi api = client.api;
                Objects.requireNonNull(api);
                NullChecks.requireParameter(webView, "webViewArg");
                NullChecks.requireParameter(request, "requestArg");
                ApiRegistrar registrar = api.registrar;
                Objects.requireNonNull(registrar);
                if (!registrar.instanceManager.containsInstance(client)) {
                    ChannelErrors.failure("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "");
                    return;
                }

                MessageTransport messenger = registrar.binaryMessenger;
                Codec codec = registrar.codec();
                (new MessageChannel(messenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, null)).send(ListBuilder.of(client, webView, request), new ChannelReply(23, new ResultCallback(2)));
                return;
            }
            // Runs action and then completes future with the prepared result; any throwable from
            // the action or from set becomes the future's exception instead.
            case 2: {
                BaseFuture future = (PendingFuture) this.target;
                QueuedRunnable action = (QueuedRunnable) this.first;
                CommandResult result = (CommandResult) this.second;

                try {
                    // A future that already holds a CancelledMarker is left alone, so the action
                    // does not run for a cancelled future.
                    if (!(future.value instanceof CancelledMarker)) {
                        action.run();
                        future.set(result);
                    }
                } catch (Throwable e) {
                    future.setException(e);
                }

                return;
            }
            // Chains input into output: the completed value of input is passed to transform, and
            // the future that transform returns becomes the source of output.
            case 3: {
                ObservableFuture input = (ObservableFuture) this.target;
                BaseFuture output = (PendingFuture) this.first;
                AsyncTransform transform = (AsyncTransform) this.second;

                Throwable error;
                try {
                    // getDone reads the finished result of input; a cancellation, an execution
                    // failure and an unchecked throwable each lead to a different outcome below.
                    Object value = CommonUtils.getDone(input);

                    try {
                        output.setFuture(transform.apply(value));
                        return;
                    } catch (Throwable e) {
                        // An exception thrown by transform itself, or by setFuture, fails output
                        // directly.
                        output.setException(e);
                        return;
                    }
                } catch (CancellationException e) {
                    // A cancelled input cancels output with false, so the cancellation does not
                    // interrupt it.
                    output.cancel(false);
                    return;
                } catch (ExecutionException e) {
                    // The wrapped cause is unwrapped so that output fails with the original error;
                    // if there is no cause, the ExecutionException itself is used.
                    Throwable cause = e.getCause();
                    output.setException(cause != null ? cause : e);
                    return;
                } catch (RuntimeException e) {
                    // A RuntimeException or Error from getDone is kept here and set as the failure
                    // of output after the try block.
                    error = e;
                } catch (Error e) {
                    error = e;
                }

                output.setException(error);
                return;
            }
            // Sends a custom session command named action, but only if the connected session
            // advertises a matching custom command or SessionHelpers recognises the action;
            // otherwise nothing is sent.
            case 4: {
                SessionController controller = (SessionController) this.target;
                String action = (String) this.first;
                Bundle extras = (Bundle) this.second;
                controller.verifyThread();
                SessionControllerImpl impl = controller.impl;
                // A disconnected controller scans CommandSet.EMPTY, so the search finds nothing
                // and only the known-action test can let the command through.
                Iterator iterator = (!impl.isConnected() ? CommandSet.EMPTY : impl.sessionCommands).commands.unmodifiableIterator();

                // Look for an available custom command with this action.
                CustomCommand found;
                // The loop ends with found set to null when the iterator runs out, or with the
                // first command whose code is 0 and whose customAction equals action; commands
                // with a non-zero code are skipped.
                do {
                    if (!iterator.hasNext()) {
                        found = null;
                        break;
                    }
                    found = (CustomCommand) iterator.next();
                } while (found.commandCode != 0 || !found.customAction.equals(action));

                if (found != null || SessionHelpers.isKnownAction(action)) {
                    CustomCommand command = new CustomCommand(action, extras);
                    controller.verifyThread();
                    ObservableFuture future;
                    // Connection is checked again before sending; when disconnected, the future is
                    // an immediate CommandResult with code -100 and no command is sent.
                    if (impl.isConnected()) {
                        future = impl.sendCustomCommand(command, extras);
                    } else {
                        future = CommonUtils.immediate(new CommandResult(-100));
                    }

                    // The listener is attached whether the future is still pending or already
                    // complete, so the immediate -100 result also reaches CommandCallback.
                    CommandCallback callback = new CommandCallback(action, 1);
                    SameThreadExecutor executor = SameThreadExecutor.INSTANCE;
                    future.addListener(new CallbackListener(0, future, callback), executor);
                }

                return;
            }
            // Delivers a media key event. From the notification controller it is handled directly
            // as a media button; from any other controller a StubTask is dispatched through the
            // session stub for that controller's remote user.
            case 5: {
                KeyEventDispatcher dispatcher = (KeyEventDispatcher) this.target;
                ControllerEntry controller = (ControllerEntry) this.first;
                KeyEvent keyEvent = (KeyEvent) this.second;
                SessionCore session = dispatcher.session;
                if (session.isNotificationController(controller)) {
                    session.handleMediaButton(keyEvent, false, false);
                } else {
                    SessionStub stub = session.stub;
                    RemoteUser remoteUser = controller.remoteUser;
                    Objects.requireNonNull(remoteUser);
                    Objects.requireNonNull(stub);
                    stub.dispatchTask(1, new StubTask(stub, 1), remoteUser, true);
                }

                // pendingEvent is cleared on both paths once the key event has been handed on.
                dispatcher.pendingEvent = null;
                return;
            }
            // Notifies the player wrapper through controllerCallback; nothing is sent once the
            // session reports that it has been released.
            case 6: {
                SessionCore session = (SessionCore) this.target;
                SessionCallback callback = (SessionCallback) this.first;
                ControllerCallback controllerCallback = (ControllerCallback) this.second;
                if (!session.isReleased()) {
                    PlayerWrapper wrapper = session.playerWrapper;
                    Objects.requireNonNull(callback);
                    PlayerCallbacks.notifyPlayer(wrapper, controllerCallback);
                }

                return;
            }
            // Replaces the tracker's period queue with a copy of items. When items is not empty,
            // its first entry becomes the playing period and readingPeriod becomes the reading
            // period.
            case 7: {
                PlayerAnalyticsBridge bridge = (PlayerAnalyticsBridge) this.target;
                SequencedItems items = (SequencedItems) this.first;
                PeriodId readingPeriod = (PeriodId) this.second;
                AnalyticsHub analytics = bridge.analyticsCollector;
                FrozenListView queue = items.asList();
                PeriodQueueTracker tracker = analytics.queueTracker;
                PlayerHandle player = analytics.player;
                Objects.requireNonNull(player);
                Objects.requireNonNull(tracker);
                tracker.queue = FrozenList.copyOf(queue);
                if (!queue.isEmpty()) {
                    tracker.playingPeriod = (PeriodId) queue.get(0);
                    Objects.requireNonNull(readingPeriod);
                    tracker.readingPeriod = readingPeriod;
                }

                // currentPeriod is only computed when it is unset, from the player, the new queue,
                // the playing period and the tracker's period; an existing value is kept.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = PeriodQueueTracker.findCurrentPeriod(player, tracker.queue, tracker.playingPeriod, tracker.period);
                }

                // Timelines are refreshed from the player's current timeline only after all the
                // queue fields have been set.
                tracker.updateTimelines(player.currentTimeline());
                return;
            }
            // Relays a source error to the owner's listener; the Pair carries the integer index
            // first and the period id second.
            case 8: {
                SourceEventRelay relay = (SourceEventRelay) this.target;
                Pair event = (Pair) this.first;
                Exception error = (Exception) this.second;
                relay.owner.eventListener.onSourceError((Integer) event.first, (PeriodId) event.second, error);
                return;
            }
            // Same as case 8, but relays load data instead of an error.
            case 9: {
                SourceEventRelay relay = (SourceEventRelay) this.target;
                Pair event = (Pair) this.first;
                LoadData data = (LoadData) this.second;
                relay.owner.eventListener.onSourceData((Integer) event.first, (PeriodId) event.second, data);
                return;
            }
            // Same as case 8, but relays an event payload instead of an error.
            case 10: {
                SourceEventRelay relay = (SourceEventRelay) this.target;
                Pair event = (Pair) this.first;
                EventPayload eventPayload = (EventPayload) this.second;
                relay.owner.eventListener.onSourceEvent((Integer) event.first, (PeriodId) event.second, eventPayload);
                return;
            }
            // Flushes and releases the audio track, then posts a notifier task to handler and
            // decrements the shared pending-release count.
            case 11: {
                AudioTrack track = (AudioTrack) this.target;
                Handler handler = (Handler) this.first;
                ThreadBoundNotifier notifier = (ThreadBoundNotifier) this.second;

                try {
                    track.flush();
                    track.release();
                } finally {
                    // Posting is skipped when the handler's thread has ended; HandlerTask kind 11
                    // then queues its event only if it runs on the notifier's own thread.
                    if (handler.getLooper().getThread().isAlive()) {
                        handler.post(new HandlerTask(11, notifier));
                    }

                    // The last pending release shuts the shared executor down.
                    synchronized (AudioTrackReleaser.releaseLock) {
                        // With two releases pending, the count goes from 2 to 1 on the first and
                        // from 1 to 0 on the second; only the second shuts the executor down and
                        // clears the field, and the lock keeps concurrent decrements from skipping
                        // zero.
                        if (--AudioTrackReleaser.pendingReleaseCount == 0) {
                            ExecutorService executor = AudioTrackReleaser.releaseExecutor;
                            Objects.requireNonNull(executor);
                            executor.shutdown();
                            AudioTrackReleaser.releaseExecutor = null;
                        }
                    }
                }

                return;
            }
            // Delivers a source error to listener using the window index and period id stored in
            // context.
            case 12: {
                DispatchContext context = (DispatchContext) this.target;
                SourceEventListener listener = (SourceEventListener) this.first;
                Exception error = (Exception) this.second;
                listener.onSourceError(context.windowIndex, context.periodId, error);
                return;
            }
            // Same as case 12, but delivers an event payload instead of an error.
            case 13: {
                DispatchContext context = (DispatchContext) this.target;
                SourceEventListener listener = (SourceEventListener) this.first;
                EventPayload eventPayload = (EventPayload) this.second;
                listener.onSourceEvent(context.windowIndex, context.periodId, eventPayload);
                return;
            }
            // Saves bitmap as a JPEG under the app's files directory, then posts either the file
            // (ResultPoster kind 12) or the error (kind 13) to the main handler for result.
            default: {
                VideoNoteController controller = (VideoNoteController) this.target;
                Bitmap bitmap = (Bitmap) this.first;
                ResultSink result = (ResultSink) this.second;
                Handler handler = controller.mainHandler;

                Throwable error;
                // The labelled block lets each failure jump straight to the error posting at the
                // end, with error already set.
                failure: {
                    File file;
                    FileOutputStream stream;
                    try {
                        File directory = new File(controller.context.getFilesDir(), "video_note_frames");
                        // mkdirs is only tried when the directory is missing, and a false result
                        // throws, which leads to the error path.
                        if (!directory.exists() && !directory.mkdirs()) {
                            throw new IllegalStateException("\u65e0\u6cd5\u521b\u5efa\u7b14\u8bb0\u753b\u9762\u76ee\u5f55\u3002");
                        }

                        String noteId = controller.noteId;
                        Pattern pattern = Pattern.compile("[^0-9A-Za-z]");
                        NullChecks.requireValue(pattern, "compile(...)");
                        NullChecks.requireParameter(noteId, "input");
                        // Every character outside ASCII letters and digits becomes an underscore,
                        // so the id "a/b c" gives "a_b_c". The file name then adds an underscore,
                        // the current time in milliseconds and ".jpg".
                        String safeName = pattern.matcher(noteId).replaceAll("_");
                        NullChecks.requireValue(safeName, "replaceAll(...)");
                        file = new File(directory, safeName + "_" + System.currentTimeMillis() + ".jpg");
                        stream = new FileOutputStream(file);
                    } catch (Throwable e) {
                        error = e;
                        break failure;
                    }

                    try {
                        // Quality is 90 on the 0 to 100 scale; compress returning false is turned
                        // into an exception.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
                            throw new IllegalStateException("\u65e0\u6cd5\u538b\u7f29\u5f53\u524d\u89c6\u9891\u753b\u9762\u3002");
                        }
                    } catch (Throwable e) {
                        // closeFinally closes the stream and adds any close failure to e as a
                        // suppressed exception; if closeFinally itself throws, that throwable
                        // becomes the reported error.
                        try {
                            CloseableKt.closeFinally(stream, e);
                            error = e;
                        } catch (Throwable closeError) {
                            error = closeError;
                        }
                        break failure;
                    }

                    // On success the stream is closed and the bitmap recycled before the file is
                    // posted; an exception here, for example from close, falls through to the
                    // error path.
                    try {
                        stream.close();
                        bitmap.recycle();
                        handler.post(new ResultPoster(12, result, file));
                        return;
                    } catch (Throwable e) {
                        error = e;
                    }
                }

                // Failure paths recycle the bitmap here and post the error through ResultPoster
                // kind 13.
                bitmap.recycle();
                handler.post(new ResultPoster(13, result, error));
                return;
            }
        }
    }
}
