/*
 * Routes many unrelated callback interfaces through one class. The constructor stores an integer
 * kind and an untyped target, and each overridden method switches on kind, casts target to the
 * type that branch expects, and runs that behaviour. The branches cover player and frame-stat
 * events, artwork and decoder bitmap resizing, caption output, WebView channel calls and replies,
 * reflective construction, media-controller connection and state updates, session command
 * processing, and view-type matching. A dispatcher must only be passed to an interface method
 * whose branch matches the kind it was built with; otherwise the cast throws ClassCastException.
 * Both fields are immutable, so every write lands on the target or on the arguments.
 */
package app.webview

import analytics.FrameStats
import analytics.StatsListener
import bitmaps.BitmapDecoder
import captions.CaptionUtil
import channel.MessageReceiver
import channel.ReplyReceiver
import collect.MapBuilder
import collections.FixedList
import construction.InstanceFactory
import construction.UnsafeAllocation
import exo.FrameCounters
import exo.StateHolder
import extractor.TimedDataConsumer
import functions.ResultFunction
import futures.CompleterResolver
import futures.ResultCompleter
import pigeon.ResultLists
import player.PlaybackSpeed
import player.PlayerListener
import plugin.ReplySink
import com.google.gson.internal.reflect.ReflectionHelper
import results.ImmediateResult
import session.ArtworkLoader
import session.ButtonEntry
import session.CallbackTask
import session.ConnectionState
import session.ControllerCallback
import session.ControllerEntry as ControllerDetails
import session.SessionControllerImpl as ControllerImpl
import session.ControllerTask
import session.PlaybackPosition
import session.PositionChecks
import session.ResultTask
import session.SessionCore as SessionImpl
import session.SessionTask
import session.SessionUtil
import session.TokenInfo
import support.CallbackSupport
import text.TextCues
import tracks.CaptionReader
import util.AppLog
import util.CallbackConsumer
import util.ListenerEvent
import util.ParsableBytes
import views.ViewFilter

import android.app.ForegroundServiceStartNotAllowedException
import android.app.PendingIntent
import android.graphics.Bitmap
import android.media.session.MediaController
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.webkit.WebStorage

import com.focubili.app.ListeningMediaService
import com.google.common.base.Preconditions

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.Objects

/**
 * Multi-purpose callback; [kind] selects which behaviour each method runs on [target].
 */
class WebCallbackDispatcher(
        @JvmField val kind: Int,
        @JvmField val target: Any?
    ) :
        MessageReceiver,
        ReplyReceiver,
        ResultFunction,
        TimedDataConsumer,
        ControllerTask,
        CompleterResolver,
        ViewFilter,
        SessionTask,
        CallbackTask,
        ListenerEvent,
        InstanceFactory {

    /**
     * Always builds kind 13 whatever the first argument is. The pending intent becomes the target
     * that updateSession's kind-13 branch reads as the new session activity.
     */
    constructor(
        ignoredKind: Int,
        action: PendingIntent?
    ) : this(13, action as Any?)

    /**
     * Kind 26 keeps only the counters and drops the listener argument. invoke later adds these
     * counters into whichever FrameStats it receives.
     */
    constructor(listener: StatsListener, counters: FrameCounters) : this(26, counters)

    /**
     * Kind 27 stores only the accumulator; listener and aggregator are not kept, and invoke for
     * this kind falls through to the else branch.
     */
    constructor(listener: StatsListener, accumulator: Any?, aggregator: Long) : this(27, accumulator)

    /**
     * Delivers one event to a listener. Kinds 22 to 24 forward the target as cues, metadata or
     * speed to a PlayerListener, and kind 26 folds the counters into FrameStats.
     */
    override fun invoke(listener: Any?) {
        when (kind) {
            22 -> {
                val cues = target as TextCues?
                (listener as PlayerListener).onTextCues(cues)
            }
            23 -> {
                val state = target as StateHolder
                (listener as PlayerListener).onMediaMetadataChanged(state.info.mediaMetadata)
            }
            24 -> {
                val speed = target as PlaybackSpeed?
                (listener as PlayerListener).onPlaybackSpeedChanged(speed)
            }
            26 -> {
                val counters = target as FrameCounters
                val stats = listener as FrameStats
                // Counts are added rather than replaced, so repeated calls accumulate. For
                // example, counters of 3 dropped and 120 rendered applied twice yield 6 and 240.
                stats.droppedFrames += counters.droppedFrames
                stats.renderedFrames += counters.renderedFrames
            }
            else -> {
                // Any other kind only casts the listener, which throws ClassCastException if it is
                // not a FrameStats and otherwise changes nothing.
                listener as FrameStats
            }
        }
    }

    /**
     * Transforms one input per kind. Kind 16 logs a failed notification update and returns null,
     * kind 20 trims artwork dimensions, and other kinds cap a bitmap to the decoder's maxSize.
     */
    override fun apply(input: Any?): Any? {
        when (kind) {
            16 -> {
                val service = target as ListeningMediaService
                val e = input as RuntimeException
                // ForegroundServiceStartNotAllowedException exists only from Android S, so the SDK
                // check must come first. On older devices every exception takes the generic
                // warning path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e is ForegroundServiceStartNotAllowedException) {
                    AppLog.warn("MSessionService", "Failed to start service into the foreground", e)
                    // Only the foreground-start failure schedules follow-up work, posting a kind-4
                    // HandlerTask on the service's main handler.
                    service.mainHandler.post(HandlerTask(4, service))
                } else {
                    AppLog.warn("MSessionService", "Calling updateNotification() failed with a runtime exception", e)
                }
                return null
            }
            20 -> {
                val loader = target as ArtworkLoader
                var bitmap = input as Bitmap
                val height = bitmap.height
                val width = bitmap.width
                val filter = loader.sizeCheck
                // Scaling happens only when the larger side matches sizeCheck. Each side that
                // matches then shrinks by one pixel, and a side that does not match keeps its
                // size; for example, 512 by 300 where only 512 matches becomes 511 by 300.
                if (filter.matches(Math.max(height, width))) {
                    val newHeight = if (filter.matches(height)) height - 1 else height
                    bitmap = Bitmap.createScaledBitmap(bitmap, if (filter.matches(width)) width - 1 else width, newHeight, true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // asShared is only available from Android S and is applied only to the
                        // rescaled copy, so an untouched bitmap is returned as is.
                        bitmap = bitmap.asShared()
                    }
                }
                return bitmap
            }
            else -> {
                val decoder = target as BitmapDecoder
                var bitmap = input as Bitmap
                val width = bitmap.width
                val maxSize = decoder.maxSize
                // Only a bitmap wider or taller than maxSize is resized, and the smaller ratio
                // keeps the aspect while fitting both sides. For maxSize 1024 and a 2048 by 1536
                // bitmap, scale is min(0.5, 0.667) = 0.5, giving 1024 by 768.
                if (width > maxSize || bitmap.height > maxSize) {
                    val limit = maxSize.toFloat()
                    val sourceWidth = width.toFloat()
                    val sourceHeight = bitmap.height.toFloat()
                    val scale = Math.min(limit / sourceWidth, limit / sourceHeight)
                    // toInt truncates the float products, so a side can land one pixel below the
                    // exact scaled value.
                    bitmap = Bitmap.createScaledBitmap(bitmap, (sourceWidth * scale).toInt(), (sourceHeight * scale).toInt(), true)
                }
                // This path shares the result on Android S and later whether or not it was scaled,
                // unlike the kind-20 path.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) bitmap.asShared() else bitmap
            }
        }
    }

    /**
     * Posts a kind-12 DeferredCall to the session's main handler and returns the label at once, so
     * the play request runs after this call returns rather than inside it.
     */
    override fun requestPlay(completer: ResultCompleter): String {
        val session = target as SessionImpl
        session.mainHandler.post(DeferredCall(12, session, completer))
        return "onPlayRequested"
    }

    override fun dispatchEvent(timeUs: Long, bytes: ParsableBytes) {
        when (kind) {
            // Kind 9 calls CaptionUtil.consume and every other kind calls consumeAll; both receive
            // the same time, bytes and the reader's outputs.
            9 -> CaptionUtil.consume(timeUs, bytes, (target as CaptionReader).outputs)
            else -> CaptionUtil.consumeAll(timeUs, bytes, (target as CaptionReader).outputs)
        }
    }

    /**
     * Registers a new object under the Long identifier taken from the first message element, then
     * always replies. The reply carries either a wrapped null result or a three-element error
     * list.
     */
    override fun handleCall(message: Any?, reply: ReplySink) {
        val api = target as WebViewClientApi
        val args = message as List<Any?>
        // These casts sit outside the try, so a message of another shape throws to the caller
        // instead of becoming an error reply.
        val identifier = args[0] as Long

        val response: List<Any?> = try {
            when (kind) {
                // Kind 2 registers the WebStorage singleton under identifier; other kinds
                // register a new WebViewClientImpl.
                2 -> api.registrar.instanceManager.add(identifier, WebStorage.getInstance())
                else -> api.registrar.instanceManager.add(identifier, WebViewClientImpl(api))
            }
            ResultLists.wrapResult(null)
        } catch (e: Throwable) {
            // A PigeonError keeps its own code, message and details. Any other Throwable is
            // reported as its simple class name, its toString text, and a string joining its cause
            // and stack trace.
            if (e is PigeonError) {
                listOf(e.code, e.message, e.details)
            } else {
                listOf(
                    e.javaClass.simpleName,
                    e.toString(),
                    CallbackSupport.concat("Cause: ", e.cause, ", Stacktrace: ", Log.getStackTraceString(e))
                )
            }
        }
        reply.reply(response)
    }

    /**
     * Examines the reply to a pigeon_newInstance call made for the PendingCall target. The kind
     * picks the class name used both in the channel name and in error reports.
     */
    override fun handleNewInstance(reply: Any?) {
        val call = target as PendingCall
        val callback = call.callback

        val newClassSimpleName: String = when (kind) {
            0 -> "WebSettings"
            1 -> "WebStorage"
            3 -> "WebView"
            4 -> "WebViewClient"
            6 -> "WebViewPoint"
            else -> "X509Certificate"
        }

        val channelName = "dev.flutter.pigeon.webview_flutter_android.$newClassSimpleName.pigeon_newInstance"
        // A list with more than one element is read as an error triple of code, message and
        // details, and a shorter list counts as success with nothing reported. A non-list reply,
        // including null, is reported as a connection error on the channel.
        if (reply is List<*>) {
            if (reply.size > 1) {
                val code = reply[0] as String
                val message = reply[1] as String
                val details = reply[2] as String?
                CallbackSupport.reportError(PigeonError(code, message, details), newClassSimpleName, callback)
            }
        } else {
            CallbackSupport.reportConnectionError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
                newClassSimpleName,
                callback
            )
        }
    }

    /**
     * Kind 28 calls a no-argument Constructor, and other kinds allocate the target Class through
     * UnsafeAllocation. Both wrap failures in a RuntimeException whose message names the
     * constructor or type.
     */
    override fun createInstance(): Any? {
        return when (kind) {
            28 -> {
                val constructor = target as Constructor<*>
                try {
                    constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '" +
                            ReflectionHelper.constructorToString(constructor) +
                            "' with no args", e)
                } catch (e: InvocationTargetException) {
                    // For InvocationTargetException the exception attached is the one thrown
                    // inside the constructor, not the reflective wrapper.
                    throw RuntimeException(
                        ("Failed to invoke constructor '"
                                + ReflectionHelper.constructorToString(constructor)) + "' with no args",
                        e.cause
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }
            else -> {
                val rawType = target as Class<*>
                try {
                    // Any exception from allocate, checked or not, is rewrapped with a message
                    // naming the type.
                    UnsafeAllocation.DEFAULT.allocate(rawType)
                } catch (e: Exception) {
                    throw RuntimeException(("Unable to create instance of $rawType. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem."), e)
                }
            }
        }
    }

    /**
     * Applies a session update to the controller by kind. Kind 11 completes the connection, 12
     * adopts a newer playback position, 13 replaces the session activity, and other kinds replace
     * session extras and re-resolve the layout.
     */
    override fun updateSession(impl: ControllerImpl) {
        when (kind) {
            11 -> {
                val state = target as ConnectionState
                val binder = state.sessionBinder
                val token = impl.token
                val controller = impl.controller
                // A non-null sessionBinder means a connection result was already applied, so a
                // second one releases the controller instead of overwriting state.
                if (impl.sessionBinder != null) {
                    AppLog.error(
                        "MCImplBase",
                        "Cannot be notified about the connection result many times. Probably a bug or malicious app."
                    )
                    controller.release()
                } else {
                    val commandButtons = state.commandButtons
                    val extras = state.sessionExtras
                    impl.sessionBinder = binder
                    impl.playerInfo = state.playerInfo
                    impl.sessionActivity = state.sessionActivity
                    impl.sessionCommands = state.sessionCommands
                    impl.sessionPlayerCommands = state.sessionPlayerCommands
                    impl.playerCommands = state.playerCommands
                    // intersectedCommands is an input to both resolveLayout and resolveButtons,
                    // and resolvedLayout in turn feeds resolveButtons. These assignments therefore
                    // must stay in this order.
                    val commands = impl.intersectCommands(impl.sessionPlayerCommands, impl.playerCommands)
                    impl.intersectedCommands = commands
                    val buttons = state.buttons
                    impl.buttonsOriginal = buttons
                    impl.layoutOriginal = state.layout
                    impl.resolvedLayout = ControllerImpl.resolveLayout(impl.layoutOriginal, buttons, impl.sessionCommands, commands, extras)
                    impl.resolvedButtons = ControllerImpl.resolveButtons(
                        impl.resolvedLayout, impl.buttonsOriginal, state.sessionExtras, impl.sessionCommands,
                        impl.intersectedCommands, state.interfaceVersion
                    )
                    val builder = MapBuilder(4, 8)
                    for (index in 0 until commandButtons.size) {
                        val entry = commandButtons[index] as ButtonEntry
                        val command = entry.command
                        // Only buttons whose command has code 0 are keyed into the map by their
                        // action.
                        if (command != null && command.code == 0) {
                            builder.put(command.action, entry)
                        }
                    }
                    builder.build(true)
                    // The connection state's platform token takes precedence, with the token's own
                    // platform token as fallback. If neither is present, no platform
                    // MediaController is created.
                    var platformToken = state.platformToken
                    if (platformToken == null) {
                        platformToken = token.data.platformToken
                    }
                    if (platformToken != null) {
                        impl.platformController = MediaController(impl.context, platformToken)
                    }
                    try {
                        // If linking the death recipient throws, the controller is released and
                        // the rest of setup is skipped, including connectedToken and the
                        // connection notice.
                        binder.asBinder().linkToDeath(impl.deathRecipient, 0)
                    } catch (e: RemoteException) {
                        controller.release()
                        return
                    }
                    val tokenData = token.data
                    impl.connectedToken = TokenInfo(
                        tokenData.uid, state.libraryVersion, state.interfaceVersion, tokenData.packageName,
                        state.sessionBinder, state.tokenExtras, platformToken
                    )
                    impl.sessionExtras = extras
                    // Both checks throw IllegalStateException unless this runs on the application
                    // handler's looper and no earlier connection notice was given.
                    Preconditions.checkState(Looper.myLooper() == controller.applicationHandler.looper)
                    Preconditions.checkState(!controller.connectionNotified)
                    controller.connectionNotified = true
                    val future = controller.connectionFuture
                    future.connected = true
                    val pending = future.pendingController
                    // The future is completed here only if a pending controller was already
                    // supplied; otherwise only its connected flag is set.
                    if (pending != null) {
                        future.complete(pending)
                    }
                }
            }
            12 -> {
                val position = target as PlaybackPosition
                if (impl.isConnected() && impl.pendingCommands.isEmpty()) {
                    val current = impl.playerInfo.position
                    // The position is adopted only if it is strictly newer and refers to the same
                    // item, and only while no commands are pending. For example, 5000 ms replaces
                    // 4000 ms for the same item, but an equal timestamp does not.
                    if (current.eventTimeMs < position.eventTimeMs && PositionChecks.isSameItem(position, current)) {
                        impl.playerInfo = impl.playerInfo.copyWithPosition(position)
                    }
                }
            }
            13 -> {
                val activity = target as PendingIntent?
                if (impl.isConnected() && !Objects.equals(impl.sessionActivity, activity)) {
                    impl.sessionActivity = activity
                    val controller = impl.controller
                    Preconditions.checkState(Looper.myLooper() == controller.applicationHandler.looper)
                }
            }
            else -> {
                val extras = target as Bundle?
                if (impl.isConnected()) {
                    // The previous layout is captured before re-resolving, so a change can be
                    // detected.
                    val previousLayout = impl.resolvedLayout
                    impl.sessionExtras = extras
                    impl.resolvedLayout = ControllerImpl.resolveLayout(
                        impl.layoutOriginal, impl.buttonsOriginal, impl.sessionCommands, impl.intersectedCommands, extras
                    )
                    impl.resolvedButtons = ControllerImpl.resolveButtons(
                        impl.resolvedLayout, impl.buttonsOriginal, impl.sessionExtras, impl.sessionCommands,
                        impl.intersectedCommands, impl.getInterfaceVersion()
                    )
                    // The layout listener fires only when the re-resolved layout differs, by
                    // equals, from the one captured before.
                    val layoutUnchanged = impl.resolvedLayout.equals(previousLayout)
                    val controller = impl.controller
                    Preconditions.checkState(Looper.myLooper() == controller.applicationHandler.looper)
                    val listener = controller.listener
                    if (!layoutUnchanged) {
                        listener.onLayoutChanged()
                    }
                }
            }
        }
    }

    /**
     * Kind 17 hands the target list to applyItems. Other kinds run the target CallbackTask and
     * send a result for seq, skipping both once the session is released, and return
     * ImmediateResult.EMPTY either way.
     */
    override fun process(session: SessionImpl, controller: ControllerDetails, seq: Int): Any? {
        return when (kind) {
            17 -> {
                session.applyItems(controller, target as FixedList?)
            }
            else -> {
                val task = target as CallbackTask
                if (!session.isReleased()) {
                    task.accept(session.callback, controller)
                    // The result is sent only after the task has run, so it follows the callback's
                    // effects.
                    SessionUtil.sendResult(session, controller, seq, ResultTask(0))
                }
                ImmediateResult.EMPTY
            }
        }
    }

    /**
     * Returns true on the first target class the view is an instance of, so subclasses also match;
     * an empty array always yields false.
     */
    override fun isInstanceOfAny(view: View): Boolean {
        val types = target as Array<Class<*>>

        for (rawType in types) {
            if (rawType.isInstance(view)) {
                return true
            }
        }

        return false
    }

    /**
     * Forwards only the callback to the target consumer; the controller argument is not used.
     */
    override fun accept(callback: ControllerCallback, controller: ControllerDetails) {
        val dispatcher = target as CallbackConsumer
        dispatcher.accept(callback)
    }

}
