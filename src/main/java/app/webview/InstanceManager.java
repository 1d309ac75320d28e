/*
 * Keeps three maps in step, and add fills all three together: identifier to weak reference, weak
 * reference back to identifier, and identifier to strong instance. Each weak reference is
 * registered with referenceQueue, so collected instances can be found later. The constructor
 * schedules cleanupRunnable on the main looper after cleanupInterval milliseconds. identifierOf
 * and containsInstance both read only the reverse map.
 */
package app.webview;

import android.os.Handler;
import android.os.Looper;

import channel.FinalizationListener;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps identifiers shared with Dart to native instances. Each instance is held weakly and, until
 * Dart lets go of it, strongly; the cleanup task tells Dart about every collected instance.
 */
public class InstanceManager {
    public boolean hasFinalizationListenerStopped;
    /**
     * add passes this queue to every WeakInstanceReference, so a reference is enqueued here once
     * its instance is collected.
     */
    public final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    /**
     * The handler is bound to the main looper, so the cleanup task runs on the main thread
     * whichever thread builds the manager.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final HandlerTask cleanupRunnable = new HandlerTask(0, this);
    /**
     * The delay in milliseconds before the first cleanup run; the constructor reads it once.
     */
    public long cleanupInterval = 3000L;
    public final HashMap<WeakInstanceReference, Long> weakReferencesToIdentifiers = new HashMap<>();
    public final HashMap<Long, WeakInstanceReference> weakInstances = new HashMap<>();
    public final HashMap<Long, Object> strongInstances = new HashMap<>();
    public final FinalizationListener finalizationListener;

    public InstanceManager(FinalizationListener finalizationListener) {
        this.finalizationListener = finalizationListener;
        handler.postDelayed(cleanupRunnable, cleanupInterval);
    }

    /** Registers the instance under an identifier that Dart chose: at least 0 and not in use. */
    public void add(long identifier, Object instance) {
        // Identifiers come from Dart, so a negative or duplicate one is rejected before any map
        // changes. For example, adding 5 twice throws on the second call and leaves the first
        // entry intact.
        if (identifier < 0 || weakInstances.containsKey(identifier)) {
            throw new IllegalArgumentException("Identifier must be >= 0 and not in use: " + identifier);
        }
        WeakInstanceReference reference = new WeakInstanceReference(instance, referenceQueue);
        weakInstances.put(identifier, reference);
        weakReferencesToIdentifiers.put(reference, identifier);
        // The strong entry keeps the instance reachable, so its weak reference cannot clear while
        // this entry is present.
        strongInstances.put(identifier, instance);
    }

    public boolean containsInstance(Object instance) {
        return identifierOf(instance) != null;
    }

    /** The identifier of a held instance, or null. */
    public Long identifierOf(Object instance) {
        // This is a linear scan that compares referents by identity, so its cost grows with the
        // number of held instances.
        for (Map.Entry<WeakInstanceReference, Long> entry : weakReferencesToIdentifiers.entrySet()) {
            // A null instance never matches, not even a cleared reference whose get() returns
            // null.
            if (instance != null && entry.getKey().get() == instance) {
                return entry.getValue();
            }
        }
        return null;
    }
}
