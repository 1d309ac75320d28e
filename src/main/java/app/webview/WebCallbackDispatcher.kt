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
     * The first argument is ignored; this constructor always builds kind 13, which applies the
     * given PendingIntent as the session activity in updateSession.
     */
    constructor(
        ignoredKind: Int,
        action: PendingIntent?
    ) : this(13, action as Any?)

    /**
     * The listener is not kept; kind 26 adds these counters into a FrameStats in invoke.
     */
    constructor(listener: StatsListener, test: FrameCounters) : this(26, test)

    /**
     * Only the accumulator is kept, as kind 27; the listener and aggregator are dropped.
     */
    constructor(listener: StatsListener, accumulator: Any?, aggregator: Long) : this(27, accumulator)

    override fun invoke(o: Any?) {
        when (kind) {
            22 -> {
                val m = target as TextCues?
                (o as PlayerListener).onTextCues(m)
            }
            23 -> {
                val m = target as StateHolder
                (o as PlayerListener).onMediaMetadataChanged(m.info.mediaMetadata)
            }
            24 -> {
                val m = target as PlaybackSpeed?
                (o as PlayerListener).onPlaybackSpeedChanged(m)
            }
            26 -> {
                // Counters are added, not assigned, so each call accumulates onto the totals
                // already in stats.
                val m = target as FrameCounters
                val stats = o as FrameStats
                stats.droppedFrames += m.droppedFrames
                stats.renderedFrames += m.renderedFrames
            }
            else -> {
                o as FrameStats
            }
        }
    }

    override fun apply(o: Any?): Any? {
        when (kind) {
            16 -> {
                val m = target as ListeningMediaService
                val e = o as RuntimeException
                // The SDK check must come first: ForegroundServiceStartNotAllowedException only
                // exists from API 31, and the short-circuit keeps the type check off older
                // devices.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e is ForegroundServiceStartNotAllowedException) {
                    AppLog.warn("MSessionService", "Failed to start service into the foreground", e)
                    // The follow-up runs later on the main handler, not inside this failure
                    // callback.
                    m.mainHandler.post(HandlerTask(4, m))
                } else {
                    AppLog.warn("MSessionService", "Calling updateNotification() failed with a runtime exception", e)
                }
                return null
            }
            20 -> {
                val m = target as ArtworkLoader
                var bitmap = o as Bitmap
                val height = bitmap.height
                val width = bitmap.width
                val n1 = m.sizeCheck
                // Each dimension the filter matches is shrunk by one pixel. For example, if only
                // 1024 matches, 1024 x 768 becomes 1023 x 768.
                if (n1.matches(Math.max(height, width))) {
                    val i = if (n1.matches(height)) height - 1 else height
                    bitmap = Bitmap.createScaledBitmap(bitmap, if (n1.matches(width)) width - 1 else width, i, true)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // asShared exists only from API 31.
                        bitmap = bitmap.asShared()
                    }
                }
                return bitmap
            }
            else -> {
                val m = target as BitmapDecoder
                var bitmap = o as Bitmap
                val width = bitmap.width
                val m1 = m.maxSize
                // Downscale so the longer side equals maxSize and the aspect ratio is kept. For
                // example, maxSize 1000 and 4000 x 2000 gives scale min(0.25, 0.5) = 0.25, so 1000
                // x 500. Sizes are truncated by toInt, never rounded up.
                if (width > m1 || bitmap.height > m1) {
                    val width1 = bitmap.width
                    val height = bitmap.height
                    val f1 = m1.toFloat()
                    val f2 = width1.toFloat()
                    val f3 = height.toFloat()
                    val min = Math.min(f1 / f2, f1 / f3)
                    bitmap = Bitmap.createScaledBitmap(bitmap, (f2 * min).toInt(), (f3 * min).toInt(), true)
                }
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) bitmap.asShared() else bitmap
            }
        }
    }

    override fun requestPlay(h: ResultCompleter): String {
        val m = target as SessionImpl
        // The play work is posted to the main handler; the returned string is only a label for the
        // request.
        m.mainHandler.post(DeferredCall(12, m, h))
        return "onPlayRequested"
    }

    override fun dispatchEvent(l: Long, x2: ParsableBytes) {
        when (kind) {
            // Kind 9 uses consume; every other kind uses consumeAll on the same outputs.
            9 -> CaptionUtil.consume(l, x2, (target as CaptionReader).outputs)
            else -> CaptionUtil.consumeAll(l, x2, (target as CaptionReader).outputs)
        }
    }

    override fun handleCall(arg: Any?, h: ReplySink) {
        val r = target as WebViewClientApi
        val m = arg as List<Any?>
        val k = m[0] as Long

        // The reply is always a list. Success is wrapResult(null). Failure is [code, message,
        // details]. Any Throwable is turned into a reply instead of propagating.
        val reply: List<Any?> = try {
            when (kind) {
                // Kind 2 registers the WebStorage singleton under identifier k; other kinds
                // register a new WebViewClientImpl.
                2 -> r.registrar.instanceManager.add(k, WebStorage.getInstance())
                else -> r.registrar.instanceManager.add(k, WebViewClientImpl(r))
            }
            ResultLists.wrapResult(null)
        } catch (e: Throwable) {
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
        h.reply(reply)
    }

    override fun handleNewInstance(o: Any?) {
        val r = target as PendingCall
        val m = r.callback

        // Unlisted kinds fall through to X509Certificate.
        val newClassSimpleName: String = when (kind) {
            0 -> "WebSettings"
            1 -> "WebStorage"
            3 -> "WebView"
            4 -> "WebViewClient"
            6 -> "WebViewPoint"
            else -> "X509Certificate"
        }

        val channelName = "dev.flutter.pigeon.webview_flutter_android.$newClassSimpleName.pigeon_newInstance"
        if (o is List<*>) {
            // A list longer than one element is read as an error of code, message and details.
            // Shorter lists report nothing.
            if (o.size > 1) {
                val identifier = o[0] as String
                val instance = o[1] as String
                val params = o[2] as String?
                CallbackSupport.reportError(PigeonError(identifier, instance, params), newClassSimpleName, m)
            }
        } else {
            // A reply that is not a list means the channel could not be reached.
            CallbackSupport.reportConnectionError(
                "channel-error",
                "Unable to establish connection on channel: '$channelName'.",
                "",
                newClassSimpleName,
                m
            )
        }
    }

    override fun createInstance(): Any? {
        val instance: Any? = when (kind) {
            28 -> {
                val constructor = target as Constructor<*>
                try {
                    constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '" +
                            ReflectionHelper.constructorToString(constructor) +
                            "' with no args", e)
                } catch (e: InvocationTargetException) {
                    // The wrapper is unwrapped so the constructor's own exception becomes the
                    // cause.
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
                // Any kind other than 28 allocates through UnsafeAllocation, and every failure is
                // rethrown with a hint.
                val rawType = target as Class<*>
                try {
                    UnsafeAllocation.DEFAULT.allocate(rawType)
                } catch (e: Exception) {
                    throw RuntimeException(("Unable to create instance of $rawType. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem."), e)
                }
            }
        }
        return instance
    }

    override fun updateSession(f0: ControllerImpl) {
        when (kind) {
            11 -> {
                val m = target as ConnectionState
                val c1 = m.sessionBinder
                val e = f0.token
                val a1 = f0.controller
                // A set sessionBinder means a connection result already arrived. The controller is
                // released instead of overwriting state.
                if (f0.sessionBinder != null) {
                    AppLog.error(
                        "MCImplBase",
                        "Cannot be notified about the connection result many times. Probably a bug or malicious app."
                    )
                    a1.release()
                } else {
                    val n1 = m.commandButtons
                    val i = m.sessionExtras
                    f0.sessionBinder = c1
                    f0.playerInfo = m.playerInfo
                    f0.sessionActivity = m.sessionActivity
                    f0.sessionCommands = m.sessionCommands
                    f0.sessionPlayerCommands = m.sessionPlayerCommands
                    f0.playerCommands = m.playerCommands
                    // The intersection is stored before resolveLayout and resolveButtons, which
                    // both read it.
                    val commands = f0.intersectCommands(f0.sessionPlayerCommands, f0.playerCommands)
                    f0.intersectedCommands = commands
                    val buttons = m.buttons
                    f0.buttonsOriginal = buttons
                    f0.layoutOriginal = m.layout
                    f0.resolvedLayout = ControllerImpl.resolveLayout(f0.layoutOriginal, buttons, f0.sessionCommands, commands, i)
                    f0.resolvedButtons = ControllerImpl.resolveButtons(
                        f0.resolvedLayout, f0.buttonsOriginal, m.sessionExtras, f0.sessionCommands,
                        f0.intersectedCommands, m.interfaceVersion
                    )
                    val builder = MapBuilder(4, 8)
                    for (i1 in 0 until n1.size) {
                        val entry = n1[i1] as ButtonEntry
                        val command = entry.command
                        // Only buttons whose command code is 0 are keyed by their action.
                        if (command != null && command.code == 0) {
                            builder.put(command.action, entry)
                        }
                    }
                    builder.build(true)
                    // The token from the connection state takes precedence over the one in the
                    // original token data.
                    var m1 = m.platformToken
                    if (m1 == null) {
                        m1 = e.data.platformToken
                    }
                    if (m1 != null) {
                        f0.platformController = MediaController(f0.context, m1)
                    }
                    try {
                        // If linking fails, the controller is released and the connection future
                        // is never completed.
                        c1.asBinder().linkToDeath(f0.deathRecipient, 0)
                    } catch (e2: RemoteException) {
                        a1.release()
                        return
                    }
                    val tokenData = e.data
                    f0.connectedToken = TokenInfo(
                        tokenData.uid, m.libraryVersion, m.interfaceVersion, tokenData.packageName,
                        m.sessionBinder, m.tokenExtras, m1
                    )
                    f0.sessionExtras = i
                    // The connection must be reported on the application handler's looper, and
                    // only once. The flag is set right after the check.
                    Preconditions.checkState(Looper.myLooper() == a1.applicationHandler.looper)
                    Preconditions.checkState(!a1.connectionNotified)
                    a1.connectionNotified = true
                    val h = a1.connectionFuture
                    h.connected = true
                    val t1 = h.pendingController
                    // The future completes only if a controller is already pending.
                    if (t1 != null) {
                        h.complete(t1)
                    }
                }
            }
            12 -> {
                val m = target as PlaybackPosition
                // Positions are applied only while connected with no pending commands. Older
                // positions and positions for a different item are ignored.
                if (f0.isConnected() && f0.pendingCommands.isEmpty()) {
                    val c = f0.playerInfo.position
                    if (c.eventTimeMs < m.eventTimeMs && PositionChecks.isSameItem(m, c)) {
                        f0.playerInfo = f0.playerInfo.copyWithPosition(m)
                    }
                }
            }
            13 -> {
                val m = target as PendingIntent?
                if (f0.isConnected() && !Objects.equals(f0.sessionActivity, m)) {
                    f0.sessionActivity = m
                    val a1 = f0.controller
                    Preconditions.checkState(Looper.myLooper() == a1.applicationHandler.looper)
                }
            }
            else -> {
                val m = target as Bundle?
                if (f0.isConnected()) {
                    // The previous layout and buttons are captured before re-resolving, so a
                    // change can be detected.
                    val t1 = f0.resolvedLayout
                    val u = f0.resolvedButtons
                    f0.sessionExtras = m
                    f0.resolvedLayout = ControllerImpl.resolveLayout(
                        f0.layoutOriginal, f0.buttonsOriginal, f0.sessionCommands, f0.intersectedCommands, m
                    )
                    f0.resolvedButtons = ControllerImpl.resolveButtons(
                        f0.resolvedLayout, f0.buttonsOriginal, f0.sessionExtras, f0.sessionCommands,
                        f0.intersectedCommands, f0.getInterfaceVersion()
                    )
                    val equals = f0.resolvedLayout.equals(t1)
                    f0.resolvedButtons.equals(u)
                    val a1 = f0.controller
                    Preconditions.checkState(Looper.myLooper() == a1.applicationHandler.looper)
                    val d = a1.listener
                    // Listeners hear about the layout only when the resolved layout actually
                    // changed.
                    if (!equals) {
                        d.onLayoutChanged()
                    }
                }
            }
        }
    }

    override fun process(g0: SessionImpl, x0: ControllerDetails, i: Int): Any? {
        return when (kind) {
            17 -> {
                g0.applyItems(x0, target as FixedList?)
            }
            else -> {
                val r = target as CallbackTask
                // A released session skips the callback and result, but EMPTY is still returned.
                if (!g0.isReleased()) {
                    r.accept(g0.callback, x0)
                    SessionUtil.sendResult(g0, x0, i, ResultTask(0))
                }
                ImmediateResult.EMPTY
            }
        }
    }

    override fun isInstanceOfAny(view: View): Boolean {
        val r = target as Array<Class<*>>

        // An empty array never matches, so the result is false.
        for (rawType in r) {
            if (rawType.isInstance(view)) {
                return true
            }
        }

        return false
    }

    override fun accept(d1: ControllerCallback, x0: ControllerDetails) {
        val dispatcher = target as CallbackConsumer
        dispatcher.accept(d1)
    }

}
