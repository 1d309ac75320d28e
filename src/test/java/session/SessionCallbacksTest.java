/*
 * Robolectric tests that run the session layer's callback objects (CallbackTask,
 * WebCallbackDispatcher, HandlerTask) with numeric kinds and check the state they leave on
 * controller impl i, SessionCore s and player p. JUnit builds a fresh instance for each test, so
 * every field below starts again from its initializer. Effects are read from the shared log list
 * and from ShadowLog tags. The log list collects player changes, results written as "seq:code" and
 * the controller listener's "L". A test marks i connected by assigning sessionBinder, even to a
 * supplier that returns null.
 */
package session;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLog.getLogsForTag;

import android.app.*;
import android.content.*;
import android.media.session.MediaSession;
import android.os.*;
import android.view.KeyEvent;
import app.webview.*;
import app.webview.CallbackTask;
import collections.FixedList;
import com.focubili.app.ListeningMediaService;
import dispatch.*;
import futures.*;
import helpers.RemoteUser;
import immutable.FrozenList;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;
import results.ImmediateResult;
import session.SessionControllerImpl.*;
import util.CallbackConsumer;

@RunWith(RobolectricTestRunner.class)
public class SessionCallbacksTest {
    Context x = RuntimeEnvironment.getApplication();
    List<Object> log = new ArrayList<>();
    SessionController c = ctl(null);
    SessionControllerImpl i = c.impl;
    PlayerWrapper p = new PlayerWrapper();
    /**
     * Player changes are logged as the wrapper itself, and results as "q:resultCode", so c8Process
     * expects "5:0".
     */
    SessionCore s = new SessionCore(p, new ControllerCallback() {
        public void onPlayerChanged(PlayerWrapper w) { log.add(w); }
        public void onResult(int q, ResultTask r) { log.add(q + ":" + r.resultCode); }
    });
    ButtonEntry a = new ButtonEntry(new ButtonEntry.Command(0, "A")), b = new ButtonEntry(new ButtonEntry.Command(0, "B"));
    /**
     * Advertises code 1 and action "A" but not "B", so a layout of [a, b] resolves to [a].
     */
    CommandSet cmdA = new CommandSet(new FrozenList(new CustomCommand(1), new CustomCommand("A", null)));
    PendingIntent pi = PendingIntent.getActivity(x, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

    SessionController ctl(MediaSession.Token t) {
        // uid 7 and package "p" are what c4Connects expects to find in connectedToken, and the
        // listener logs "L" when it is told of a layout change.
        return new SessionController(x, new SessionToken(new TokenInfo(7, 0, 0, "p", null, null, t)), new Handler(Looper.getMainLooper()), () -> log.add("L"));
    }
    MediaSession.Token tok() { return new MediaSession(x, "t").getSessionToken(); }
    ConnectionState state(MediaSession.Token t) {
        ConnectionState m = new ConnectionState();
        m.sessionBinder = () -> new Binder();
        m.sessionCommands = cmdA;
        m.layout = List.of(a, b);
        m.platformToken = t;
        return m;
    }
    /**
     * Kind k selects the update, as the tests use them: 0 is extras, 11 a connection result, 12 a
     * position, and 13 the session activity.
     */
    void upd(int k, Object t) { new WebCallbackDispatcher(k, t).updateSession(i); }
    /**
     * b's action is not in cmdA, so both the resolved layout and the resolved buttons must be
     * exactly [a].
     */
    void resolved() { assertEquals(List.of(List.of(a), List.of(a)), List.of(i.resolvedLayout, i.resolvedButtons)); }
    PlaybackPosition at(int n, long t) { return new PlaybackPosition(n, t); }

    // connected, advertised: sent; result to CommandCallback
    @Test public void c1Sends() {
        i.sessionBinder = () -> null;
        i.sessionCommands = cmdA;
        // i is connected and "A" is advertised, so the command is sent and its result future waits
        // in pendingCommands.
        new CallbackTask(c, "A", null, 4).run();
        var e = i.pendingCommands.entrySet().iterator().next();
        assertEquals("A", e.getKey().customAction);
        // Completing with -2 must make the task log a failure under the MediaController tag.
        e.getValue().set(new CommandResult(-2));
        assertTrue(getLogsForTag("MediaController").get(0).msg.endsWith("A was unsuccessful: -2"));
    }

    // unconnected: known only, -100 at once; connected: not if neither
    @Test public void c1Unsent() {
        i.sessionCommands = cmdA;
        new CallbackTask(null, c, "A", null).run();
        // While unconnected, SEEK_BACK fails with -100 at once. The log size of 1 proves the
        // earlier "A" task logged nothing.
        new CallbackTask(c, "SEEK_BACK", null, 4).run();
        var l = getLogsForTag("MediaController");
        assertTrue(l.size() == 1 && l.get(0).msg.endsWith("SEEK_BACK was unsuccessful: -100"));
        i.sessionBinder = () -> null;
        // Now connected, "B" is neither advertised nor known, so nothing is queued.
        new CallbackTask(c, "B", null, 4).run();
        assertTrue(i.pendingCommands.isEmpty());
    }

    // notification key: session handles it; others: stub's toggle
    @Test public void c2MediaKey() {
        KeyEventDispatcher d = new KeyEventDispatcher(s);
        ControllerEntry n = s.notificationController = new ControllerEntry(null);
        KeyEvent k = d.pendingEvent = new KeyEvent(0, KeyEvent.KEYCODE_MEDIA_PLAY);
        p.playing = true;
        // From the notification controller the session consumes the event, so p stays playing and
        // pendingEvent is cleared.
        new CallbackTask(d, n, k, 5).run();
        assertTrue(p.playing && d.pendingEvent == null);
        d.pendingEvent = k;
        // From any other controller the key toggles playback, turning playing off, and
        // pendingEvent is still cleared.
        new CallbackTask(d, new ControllerEntry(new RemoteUser(null, 0)), k, 5).run();
        assertFalse(p.playing || d.pendingEvent != null);
    }

    // notified unless released
    @Test public void c3NotifiesPlayer() {
        Runnable t = new CallbackTask(s, new SessionCallback() {}, s.callback, 6);
        t.run();
        s.release();
        // The same task runs again after release and logs nothing more, so log holds p only once.
        t.run();
        assertEquals(List.of(p), log);
    }

    // first result connects; a second releases
    @Test public void c4Connects() {
        // Rebuilt with a real token. i must follow c here, or upd() would still reach the old
        // impl.
        i = (c = ctl(tok())).impl;
        c.connectionFuture.pendingController = "P";
        MediaSession.Token t = tok();
        ConnectionState m = state(t);
        upd(11, m);
        resolved();
        TokenInfo k = i.connectedToken;
        // uid and package come from the controller's TokenInfo, and the platform token comes from
        // the result. A platform MediaController is built on that token.
        assertTrue(k.uid == 7 && "p".equals(k.packageName) && k.platformToken == t && t.equals(i.platformController.getSessionToken()));
        assertEquals("P", c.connectionFuture.value);
        assertFalse(c.released);
        // A second connection result releases the controller instead of reconnecting it.
        upd(11, m);
        assertTrue(c.released);
    }

    // no token: no controller; none pending: not done; token fallback
    @Test public void c4NoResultToken() {
        upd(11, state(null));
        assertNull(i.platformController);
        // The connection is notified, but with no pendingController the future stays incomplete.
        assertTrue(c.connectionNotified && !c.connectionFuture.isDone());
        i = ctl(tok()).impl;
        // A result with no token falls back to the token c was built with.
        upd(11, state(null));
        assertEquals(i.token.data.platformToken, i.connectedToken.platformToken);
    }

    // newer position of the same item
    @Test public void c5NewerPosition() {
        i.sessionBinder = () -> null;
        i.playerInfo = new PlayerInfo(at(1, 1));
        // Same item 1 with a later time 2, and i is connected, so the position is replaced.
        upd(12, at(1, 2));
        assertEquals(2, i.playerInfo.position.eventTimeMs);
    }

    // disconnected; not newer, other item, commands pending
    @Test public void ignoredUpdates() {
        PlayerInfo f = i.playerInfo = new PlayerInfo(at(1, 1));
        // While disconnected, these position, activity and extras updates are all dropped.
        upd(12, at(1, 2));
        upd(13, pi);
        upd(0, new Bundle());
        assertTrue(i.sessionActivity == null && i.sessionExtras == Bundle.EMPTY);
        i.sessionBinder = () -> null;
        // Connected now, but at(1, 1) is not newer and at(2, 2) is another item.
        upd(12, at(1, 1));
        upd(12, at(2, 2));
        // This placeholder only makes pendingCommands non-empty, which is enough to block the next
        // position update.
        i.pendingCommands.put(null, null);
        upd(12, at(1, 2));
        assertSame(f, i.playerInfo);
    }

    // new session activity
    @Test public void c6SessionActivity() {
        i.sessionBinder = () -> null;
        upd(13, pi);
        assertSame(pi, i.sessionActivity);
    }

    // extras re-resolve; listener told of a changed layout only
    @Test public void c7Extras() {
        i.sessionBinder = () -> null;
        i.layoutOriginal = List.of(a, b);
        i.sessionCommands = cmdA;
        Bundle n = new Bundle();
        // Extras re-resolve the stored [a, b] against cmdA, which changes the layout and logs "L".
        // The second extras leave the layout unchanged, so "L" appears once.
        upd(0, n);
        assertSame(n, i.sessionExtras);
        resolved();
        upd(0, new Bundle());
        assertEquals(List.of("L"), log);
    }

    // kind 17 applies items; others accept and send unless released
    @Test public void c8Process() {
        ControllerEntry e = new ControllerEntry(null);
        FixedList l = new FixedList();
        // Kind 17 hands the FixedList to the player as its items.
        new WebCallbackDispatcher(17, l).process(s, e, 0);
        assertSame(l, p.items);
        // The consumer receives s.callback, and the result is logged under seq 5.
        WebCallbackDispatcher w = new WebCallbackDispatcher(1, new WebCallbackDispatcher(1, (CallbackConsumer) log::add));
        assertSame(ImmediateResult.EMPTY, w.process(s, e, 5));
        s.release();
        // After release the call still returns EMPTY, but it neither calls the consumer nor
        // reports a result.
        assertSame(ImmediateResult.EMPTY, w.process(s, e, 6));
        assertEquals(List.of(s.callback, "5:0"), log);
    }

    // posted; plays and completes
    @Test public void c9RequestPlay() {
        PendingFuture f = new PendingFuture();
        // The method name is returned at once while the play request is posted to the main looper,
        // so f is not done yet.
        assertEquals("onPlayRequested", new WebCallbackDispatcher(0, s).requestPlay(new ResultCompleter(f)));
        assertFalse(f.isDone());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.playing && f.isDone());
    }

    // refusal: logged, HandlerTask 4 posted; others only logged
    @Test public void c10Apply() {
        ListeningMediaService v = new ListeningMediaService();
        WebCallbackDispatcher w = new WebCallbackDispatcher(16, v);
        // A generic failure is only logged, and the idle looper shows nothing was posted.
        assertNull(w.apply(new RuntimeException()));
        assertTrue(Shadows.shadowOf(Looper.getMainLooper()).isIdle());
        assertNull(w.apply(new ForegroundServiceStartNotAllowedException("")));
        // The head of the main queue, read reflectively from mMessages, is the task that apply
        // posted.
        HandlerTask t = (HandlerTask) ReflectionHelpers.<Message>getField(Looper.getMainLooper().getQueue(), "mMessages").getCallback();
        assertTrue(t.kind == 4 && t.payload == v && getLogsForTag("MSessionService").size() == 2);
    }

    // kinds 3, 5, 13 (once, callback optional), 14
    @Test public void c11HandlerTasks() {
        c.pending.add(() -> log.add("f"));
        // Kind 3 runs and drains c.pending, which logs "f", and kind 5 releases s.
        new HandlerTask(3, c).run();
        new HandlerTask(5, s).run();
        SessionTracker t = new SessionTracker();
        t.current = s;
        new HandlerTask(14, t).run();
        SessionReference r = new SessionReference(t, log::add, "h"), q = new SessionReference(t, null, null);
        t.references.addAll(List.of(r, q));
        new HandlerTask(13, r).run();
        // A second run on r must not call its callback again, so "h" appears once. q has no
        // callback, yet it is still released and removed.
        new HandlerTask(13, r).run();
        new HandlerTask(13, q).run();
        assertEquals(List.of("f", "h"), log);
        assertTrue(c.pending.isEmpty() && s.isReleased() && t.current == null && t.references.isEmpty() && r.released && q.released);
    }

    // kind 4 waits for the service lock
    @Test public void c11WaitsOnLock() throws Exception {
        ListeningMediaService v = new ListeningMediaService();
        Thread t = new Thread(new HandlerTask(4, v));
        // Holding v.lock keeps the kind-4 task blocked, so it is still alive after 200 ms.
        synchronized (v.lock) {
            t.start();
            t.join(200);
            assertTrue(t.isAlive());
        }
        t.join();
    }
}
