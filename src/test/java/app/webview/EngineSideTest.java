/*
 * Runs HandlerTask kinds against lifecycle, frame and engine objects under Robolectric and checks
 * what they change. pause builds a fresh ProcessLifecycleOwner in RESUMED, records each lifecycle
 * event, presets the started and resumed counters, runs kind 15 and returns the resulting state.
 * The tests then read the recorded events and the pauseSent and stopSent flags. Frame tests
 * advance the main looper's clock so that scheduled frame callbacks fire.
 */
package app.webview;

import static androidx.lifecycle.Lifecycle.Event.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Choreographer;
import androidx.lifecycle.Lifecycle.State;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ProcessLifecycleOwner;
import display.*;
import engineinit.FlutterLoaderTask;
import io.flutter.embedding.engine.FlutterJNI;
import io.flutter.plugin.platform.q_2;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import render.FrameScheduler;
import surfaces.SurfaceListener;

@RunWith(RobolectricTestRunner.class)
public class EngineSideTest {
    ProcessLifecycleOwner o;
    List<Object> ev = new ArrayList<>();

    /**
     * The expected rule: a zero resumed count leads to ON_PAUSE, and only when the started count
     * is also zero does ON_STOP follow. With (0, 1) nothing is sent.
     */
    State pause(int started, int resumed) {
        o = new ProcessLifecycleOwner();
        o.registry.setCurrentState(State.RESUMED);
        o.registry.addObserver((LifecycleEventObserver) (s, e) -> ev.add(e));
        // Adding an observer to a RESUMED registry replays the catch-up events up to ON_RESUME.
        // Clearing afterwards keeps only what kind 15 produces.
        ev.clear();
        // The flags are reset so that a second pause call in the same test does not see the first
        // call's flags.
        o.pauseSent = o.stopSent = false;
        o.startedCounter = started;
        o.resumedCounter = resumed;
        run(15, o);
        return o.registry.getCurrentState();
    }

    static void run(int kind, Object payload) {
        new HandlerTask(kind, payload).run();
    }

    // nothing started or resumed: paused, then stopped
    @Test
    public void pausesThenStopsTheProcess() {
        assertEquals(State.CREATED, pause(0, 0));
        assertEquals(List.of(ON_PAUSE, ON_STOP), ev);
        assertTrue(o.pauseSent && o.stopSent);
    }

    // branches: started only pauses; a resumed activity keeps it resumed
    @Test
    public void stopsOnlyWhenNothingStarted() {
        assertEquals(State.STARTED, pause(1, 0));
        assertEquals(List.of(ON_PAUSE), ev);
        assertTrue(o.pauseSent && !o.stopSent);
        assertEquals(State.RESUMED, pause(0, 1));
        assertEquals(List.of(), ev);
        assertFalse(o.pauseSent || o.stopSent);
    }

    // the frame callback and the vsync callback run on the next frame
    @Test
    public void schedulesFrameAndVsyncCallbacks() {
        long[] frame = {0};
        VsyncListener v = new VsyncListener(Choreographer.getInstance());
        run(18, new FrameScheduler(t -> frame[0] = t));
        run(22, v);
        // Neither callback has run yet, so both values are still zero and their sum is 0.
        assertEquals(0, frame[0] + v.frameTimeNanos);
        // Advancing the main looper by 20 ms lets the next frame fire. Both callbacks must then
        // see the same frame time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(frame[0] > 0);
        assertEquals(frame[0], v.frameTimeNanos);
    }

    // kinds 19, 20, 21, 26 and the default act on the engine side's objects
    @Test
    public void actsOnTheEngineStandIns() {
        q_2 views = new q_2();
        SurfaceRenderer r = new SurfaceRenderer();
        FrameCounter c = new FrameCounter();
        c.pendingFrames = 2;
        FlutterJNI jni = new FlutterJNI();
        run(19, views);
        run(20, r);
        run(21, c);
        run(26, new SurfaceListener() {});
        // Kind 99 takes the default branch, which the test expects to prefetch fonts through the
        // given FlutterJNI.
        run(99, new FlutterLoaderTask(new FlutterLoaderTask.Loader(jni)));
        // Kind 19 leaves false in q_2's lastValue, kind 20 cancels the renderer's frame callback,
        // and kind 21 takes one pending frame off the counter, going from 2 to 1.
        assertEquals(false, views.lastValue);
        assertTrue(r.frameCallback.isCanceled());
        assertEquals(1, c.pendingFrames);
        assertTrue(jni.fontManagerPrefetched);
        // A null payload for kind 26 throws NullPointerException instead of being skipped.
        assertThrows(NullPointerException.class, () -> run(26, null));
    }
}
