/*
 * Exercises playback pieces through CallbackTask, HandlerTask and WebCallbackDispatcher kinds
 * under Robolectric. It covers queue tracking in the analytics hub, source events, player listener
 * calls, frame counters, queued messages, audio session ids, delayed stops, audio track release
 * and idle handling. Most checks record what reaches a listener into got, directly or through rec,
 * which wraps its arguments in one immutable list. Work posted to the main Handler runs only when
 * idle drains its looper, so assertions before and after idle see different states.
 */
package engine;

import static java.util.List.of;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import analytics.*;
import android.media.*;
import android.os.*;
import android.util.Pair;
import app.webview.*;
import audio.*;
import common.*;
import dispatch.*;
import events.*;
import exo.*;
import immutable.*;
import java.util.*;
import java.util.concurrent.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import payload.*;
import playback.*;
import player.*;
import source.*;
import text.*;
import tracking.*;

@RunWith(RobolectricTestRunner.class)
public class PlaybackEngineTest {
    List<Object> got = new ArrayList<>();
    StatsListener stats = got::add;
    /**
     * r is never put in a queue, so it can only show up as the reading period passed in.
     */
    PeriodId a = new PeriodId("a"), b = new PeriodId("b"), r = new PeriodId("r");
    Handler main = new Handler(Looper.getMainLooper());
    PlayerHandle ph = new PlayerHandle();
    AnalyticsHub hub = new AnalyticsHub(ph);
    PeriodQueueTracker qt = hub.queueTracker;

    void rec(Object... x) { got.add(of(x)); }

    void idle() { shadowOf(main.getLooper()).idle(); }

    @Test public void d1TracksQueue() {
        ph.timeline = new FrozenList(new PeriodInfo("a"), new PeriodInfo("b"));
        ph.currentPeriodIndex = 1;
        FrozenList q = new FrozenList(a, b);
        // Kind 7 with queue [a, b] and r: the player is at index 1, whose uid is b, so b becomes
        // current. a, the first entry, becomes playing, r becomes reading, and the timeline is
        // taken from the player.
        new CallbackTask(new PlayerAnalyticsBridge(hub), q, r, 7).run();
        assertEquals(of(q, a, r, b, ph.timeline), of(qt.queue, qt.playingPeriod, qt.readingPeriod, qt.currentPeriod, qt.timeline));
    }

    @Test public void d1EmptyQueueKeepsPeriods() {
        qt.playingPeriod = qt.readingPeriod = qt.currentPeriod = a;
        // With an empty queue, the three periods keep a instead of taking r.
        new CallbackTask(new PlayerAnalyticsBridge(hub), new FrozenList(), r, 7).run();
        assertEquals(of(of(), a, a, a), of(qt.queue, qt.playingPeriod, qt.readingPeriod, qt.currentPeriod));
    }

    @Test public void d2SourceEventsReachListener() {
        SourceEventListener l = new SourceEventListener() {
            public void onSourceError(int w, PeriodId p, Exception e) { rec(w, p, e); }
            public void onSourceData(int w, PeriodId p, LoadData d) { rec(w, p, d); }
            public void onSourceEvent(int w, PeriodId p, EventPayload e) { rec(w, p, e); }
        };
        // Each relay call unpacks w into index 3 and period a before calling the listener through
        // the Owner.
        SourceEventRelay s = new SourceEventRelay(new SourceEventRelay.Owner(l));
        DispatchContext c = new DispatchContext(4, b);
        Object w = Pair.create(3, a), e = new Exception(), d = new LoadData(), v = new EventPayload();
        // Kinds 8, 9 and 10 reach onSourceError, onSourceData and onSourceEvent. Kinds 12 and 13
        // take index 4 and period b from the DispatchContext instead.
        new CallbackTask(s, w, e, 8).run();
        new CallbackTask(s, w, d, 9).run();
        new CallbackTask(s, w, v, 10).run();
        new CallbackTask(c, l, e, 12).run();
        new CallbackTask(c, l, v, 13).run();
        assertEquals(of(of(3, a, e), of(3, a, d), of(3, a, v), of(4, b, e), of(4, b, v)), got);
    }

    @Test public void d3PlayerListener() {
        PlayerListener l = new PlayerListener() {
            public void onTextCues(TextCues c) { got.add(c); }
            public void onMediaMetadataChanged(MediaMetadata m) { got.add(m); }
            public void onPlaybackSpeedChanged(PlaybackSpeed s) { got.add(s); }
        };
        Object c = new TextCues(), s = new PlaybackSpeed();
        MediaMetadata m = new MediaMetadata.Builder().build();
        // Kinds 22 to 24 call onTextCues, onMediaMetadataChanged and onPlaybackSpeedChanged. Kind
        // 23 takes the metadata out of the StateHolder's Info.
        new WebCallbackDispatcher(22, c).invoke(l);
        new WebCallbackDispatcher(23, new StateHolder(new StateHolder.Info(m))).invoke(l);
        new WebCallbackDispatcher(24, s).invoke(l);
        assertEquals(of(c, m, s), got);
    }

    @Test public void d4FramesAddUp() {
        FrameCounters f = new FrameCounters();
        f.droppedFrames = 2;
        f.renderedFrames = 5;
        FrameStats s = new FrameStats();
        WebCallbackDispatcher k = new WebCallbackDispatcher(stats, f);
        // After the three invocations, s must hold 4 dropped and 10 rendered frames, twice f's
        // counts of 2 and 5.
        k.invoke(s);
        k.invoke(s);
        new WebCallbackDispatcher(stats, f, 0L).invoke(s);
        assertEquals(of(4, 10), of(s.droppedFrames, s.renderedFrames));
    }

    @Test public void d5EventsUntilReleased() {
        // stats is registered on the hub, so every event sent through the hub's listeners lands in
        // got.
        hub.listeners.listeners.add(stats);
        PlayerComponents pc = new PlayerComponents(hub);
        // Kind 7 on the components, kind 9 on the hub, then the two-argument task; only 13 and 26
        // may reach got, in that order.
        new HandlerTask(7, pc).run();
        new HandlerTask(9, hub).run();
        new HandlerTask(pc, 0).run();
        assertEquals(of(13, 26), got);
    }

    @Test public void d6DeliversAndMarksProcessed() {
        // rec is the message's target, called with 5 and a.
        QueuedMessage m = new QueuedMessage(this::rec, 5, a);
        new HandlerTask(null, m).run();
        assertEquals(of(of(of(5, a)), true), of(got, m.processed));
    }

    @Test public void d6FailureLoggedAndRethrown() {
        PlaybackFailure f = new PlaybackFailure("f");
        QueuedMessage m = new QueuedMessage((t, c) -> { throw f; }, 5, a);
        // f arrives wrapped in a RuntimeException, yet the message is still marked processed and f
        // is logged under the tag read below.
        assertSame(f, assertThrows(RuntimeException.class, new HandlerTask(null, m)::run).getCause());
        assertTrue(m.processed);
        assertSame(f, ShadowLog.getLogsForTag("ExoPlayerImplInternal").get(0).throwable);
    }

    // Robolectric's AudioManager gives ids 1, 2, ... per test
    ThreadedValue sessionId(int id) {
        // Builds a player whose session id starts at id, with renderers 1 and 2 recording each
        // message, runs kind 6, and returns the id holder.
        LooperHandler h = new LooperHandler(main);
        PlayerImpl p = new PlayerImpl(RuntimeEnvironment.getApplication(), new ThreadedValue(h, h, id));
        p.renderers.put(1, (t, c) -> rec(1, t, c));
        p.renderers.put(2, (t, c) -> rec(2, t, c));
        new HandlerTask(6, p).run();
        return p.audioSessionIdState;
    }

    @Test public void d7NewSessionIdSent() {
        ThreadedValue s = sessionId(0);
        assertEquals(0, s.ownerValue);
        idle();
        // The new id 1 is set on the playback side at once. The owner side and the renderer
        // messages, type 10 with id 1, follow only after idle.
        assertEquals(of(1, 1, of(of(1, 10, 1), of(2, 10, 1))), of(s.playbackValue, s.ownerValue, got));
    }

    @Test public void d7UnchangedSessionIdSendsNothing() {
        // Starting at 1 matches the first id handed out, so nothing is sent, even after the looper
        // runs.
        sessionId(1);
        assertEquals(of(), got);
    }

    @Test public void d8DelayedStopWhileActiveOnly() {
        DelayedStop.Engine e = new DelayedStop.Engine();
        DelayedStop s = new DelayedStop(new DelayedStop.Host(e));
        e.loading = true;
        // While not active, kind 1 leaves state 0 and loading untouched. Once active, it sets
        // state 3 and clears loading.
        new HandlerTask(1, s).run();
        assertEquals(0, e.state);
        s.flags.active = true;
        new HandlerTask(1, s).run();
        assertEquals(of(3, false), of(e.state, e.loading));
    }

    AudioTrack track() {
        AudioTrack t = new AudioTrack.Builder().build();
        t.write(new byte[8], 0, 8);
        return t;
    }

    ThreadBoundNotifier notifier() {
        ThreadBoundNotifier n = new ThreadBoundNotifier();
        n.listeners.add(stats);
        return n;
    }

    @Test public void d9ReleasesOffMain() throws Exception {
        AudioTrack t = track();
        ExecutorService x;
        synchronized (AudioTrackReleaser.releaseLock) { // x is read before the task ends
            AudioTrackReleaser.release(t, main, notifier());
            // Reading releaseExecutor inside the lock captures it before it becomes null, which
            // the later check expects.
            x = AudioTrackReleaser.releaseExecutor;
        }
        // The executor must shut down once its single release is done; 9 seconds only bounds the
        // wait.
        assertTrue(x.awaitTermination(9, TimeUnit.SECONDS));
        // After release the track is uninitialized, no release is pending and the executor is
        // gone. got stays empty until the main looper runs.
        assertEquals(of(0, AudioTrack.STATE_UNINITIALIZED, 0, true, of()), of(t.getPlaybackHeadPosition(),
                t.getState(), AudioTrackReleaser.pendingReleaseCount, AudioTrackReleaser.releaseExecutor == null, got));
        idle();
        // The notifier's event 4 was posted to main, so it appears only after idle.
        assertEquals(of(4), got);
    }

    /**
     * Builds a PositionTracker over a fresh AudioOutput, sets the given idle time and runs kind 12
     * on it.
     */
    PositionTracker idleFor(long us) {
        PositionTracker p = new PositionTracker(new PositionTracker.Owner(new AudioOutput()));
        p.idleTimeUs = us;
        new HandlerTask(12, p).run();
        return p;
    }

    @Test public void d10RestartsTrackResetsIdleSink() {
        AudioTrack t = track();
        // Kind 10 restarts the written track: its head goes back to 0 and it plays.
        new HandlerTask(10, new TrackRestarter(t)).run();
        // An idle time of 300000 marks the sink for reset and sets the idle time back to 0.
        PositionTracker p = idleFor(300000);
        assertEquals(of(0, AudioTrack.PLAYSTATE_PLAYING, true, 0L),
                of(t.getPlaybackHeadPosition(), t.getPlayState(), p.owner.sink.needsReset, p.idleTimeUs));
    }

    @Test public void d10NothingBelowLimitOrOffThread() throws Exception {
        // One below 300000 leaves both the sink and the idle time unchanged.
        PositionTracker p = idleFor(299999);
        // Kind 11 run off the main thread delivers nothing to the notifier's listener.
        Thread th = new Thread(new HandlerTask(11, notifier()));
        th.start();
        th.join();
        assertEquals(of(false, 299999L, of()), of(p.owner.sink.needsReset, p.idleTimeUs, got));
    }
}
