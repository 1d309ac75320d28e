/*
 * Tests future chaining through CallbackTask kinds 2 and 3, HandlerTask kinds that drive counters
 * and queues, and PendingFuture's completion rules. c3 runs kind 3 to link an input future through
 * an AsyncTransform to a fresh output future. cause unwraps the failure of a done future. h runs a
 * HandlerTask kind at once. runner posts its follow-ups into posted, so each test decides when
 * they run.
 */
package futures;

import static helpers.CommonUtils.*;
import static org.junit.Assert.*;

import app.webview.*;
import deferred.StartupQueue;
import deferreditems.QueuedItem;
import java.util.*;
import messenger.DeferredAction;
import org.junit.Test;
import posting.PendingCounter;
import serial.SequentialRunner;
import session.CommandResult;
import tasks.TaskHandle;

public class FuturesAndQueuesTest {
    List<Object> log = new ArrayList<>();
    List<Runnable> posted = new ArrayList<>();
    SequentialRunner runner = new SequentialRunner(posted::add);
    RuntimeException boom = new RuntimeException();

    Throwable cause(PendingFuture f) {
        // Returns null for a successful future, otherwise the cause of the exception that getDone
        // throws.
        try { getDone(f); return null; } catch (Exception e) { return e.getCause(); }
    }

    PendingFuture c3(ObservableFuture in, AsyncTransform t) {
        PendingFuture o = new PendingFuture();
        new CallbackTask(in, o, t, 3).run();
        return o;
    }

    void h(int k, Object p) { new HandlerTask(k, p).run(); }

    @Test
    public void c2RunsActionThenSets() throws Exception {
        PendingFuture f = new PendingFuture();
        Object r = new CommandResult(0);
        // The action runs before the result is set: it records isDone as false, and then the
        // future holds r.
        new CallbackTask(f, (QueuedRunnable) () -> log.add(f.isDone()), r, 2).run();
        assertEquals(List.of(false), log);
        assertSame(r, getDone(f));
    }

    @Test // throwing action; cancelled future
    public void c2ThrowingOrCancelled() {
        PendingFuture f = new PendingFuture(), c = new PendingFuture();
        // A throwing action fails the future with boom, and an already cancelled future skips its
        // action.
        new CallbackTask(f, (QueuedRunnable) () -> { throw boom; }, null, 2).run();
        c.cancel(true);
        new CallbackTask(c, (QueuedRunnable) () -> log.add(1), null, 2).run();
        assertSame(boom, cause(f));
        assertTrue(c.isCancelled() && log.isEmpty());
    }

    @Test
    public void c3FollowsTransformed() throws Exception {
        // The output follows the future the transform returns. It stays pending until l is set and
        // then holds log.
        PendingFuture l = new PendingFuture(), out = c3(immediate("in"), v -> { log.add(v); return l; });
        assertFalse(out.isDone());
        l.set(log);
        assertSame(log, getDone(out));
        assertEquals(List.of("in"), log);
    }

    @Test // failed or cancelled input; throwing transform
    public void c3FailedCancelledOrThrowing() {
        PendingFuture a = new PendingFuture(), b = new PendingFuture();
        Error e = new Error();
        a.setException(e);
        b.cancel(false);
        AsyncTransform t = v -> { throw boom; };
        // A failed input's Error reaches the output instead of the transform's boom. A cancelled
        // input cancels the output, and a throwing transform fails it with boom.
        assertSame(e, cause(c3(a, t)));
        assertTrue(c3(b, t).isCancelled());
        assertSame(boom, cause(c3(immediate(1), t)));
    }

    @Test
    public void h16FinishesAtZero() {
        // Each kind 16 takes one off pending. Reaching zero marks the counter completed with no
        // failure.
        PendingCounter c = new PendingCounter(2);
        h(16, c);
        assertFalse(c.completed);
        h(16, c);
        assertTrue(c.completed && c.failure == null);
    }

    @Test // below zero; completed counter
    public void h16BelowZeroOrCompleted() {
        PendingCounter a = new PendingCounter(0), b = new PendingCounter(1);
        b.completed = true;
        // From 0 the counter would go below zero, so an IllegalStateException is stored. A
        // completed counter stays at 1.
        h(16, a);
        h(16, b);
        assertTrue(a.failure instanceof IllegalStateException && !a.completed && b.pending == 1);
    }

    @Test
    public void h24RunsUntilStopReason() {
        StartupQueue q = new StartupQueue();
        for (String s : List.of("a", "b", "c"))
            q.pending.add(new QueuedItem(() -> { log.add(s); if (s.equals("b")) q.stopReason = s; }));
        h(24, q);
        assertEquals(List.of("a", "b"), log);
        // Running the remaining item directly shows that c was left queued, not dropped.
        q.pending.remove(0).action.run();
        assertTrue(q.pending.isEmpty() && log.size() == 3);
    }

    @Test
    public void h25RunsOneAndReposts() {
        runner.queue.add(() -> log.add(1));
        runner.queue.add(() -> log.add(2));
        // Kind 25 runs one item and posts itself for the next, so the second item runs only when
        // posted is drained.
        h(25, runner);
        assertEquals(List.of(1), log);
        posted.remove(0).run();
        assertTrue(log.size() == 2 && posted.isEmpty());
    }

    @Test // throwing item
    public void h25ThrowingItem() {
        runner.queue.add(() -> { throw boom; });
        runner.queue.add(() -> log.add(2));
        // The exception escapes, yet a follow-up has been posted, so the next item still runs.
        assertThrows(RuntimeException.class, () -> h(25, runner));
        posted.get(0).run();
        assertEquals(List.of(2), log);
    }

    @Test
    public void h17AndH23RunTheAction() {
        // Kind 17 runs a DeferredAction, and kind 23 invokes a TaskHandle's delegate.
        h(17, (DeferredAction) () -> log.add(17));
        h(23, new TaskHandle(() -> log.add(23)));
        assertEquals(List.of(17, 23), log);
    }

    @Test // BaseFuture: one completion; late listener; setFuture follows failure/cancel
    public void baseFutureRules() {
        PendingFuture f = new PendingFuture(), g = new PendingFuture(), k = new PendingFuture();
        f.set(1);
        // Once set, further calls to set, setException and cancel all return false.
        assertFalse(f.set(2) || f.setException(boom) || f.cancel(true));
        // A listener added after completion runs at once on SameThreadExecutor and sees 1.
        f.addListener(() -> log.add(f.value), SameThreadExecutor.INSTANCE);
        // Both outputs follow the futures their transforms return. When g fails and k is
        // cancelled, the outputs take the same outcomes.
        PendingFuture o = c3(f, v -> g), p = c3(f, v -> k);
        g.setException(boom);
        k.cancel(false);
        assertEquals(List.of(1), log);
        assertSame(boom, cause(o));
        assertTrue(p.isCancelled());
    }
}
