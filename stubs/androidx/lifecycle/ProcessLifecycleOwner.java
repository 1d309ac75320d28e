// Stand-in for androidx.lifecycle.ProcessLifecycleOwner with its activity counters and pause and stop
// flags open to the library; the served class keeps them private.
package androidx.lifecycle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    public final LifecycleRegistry registry = LifecycleRegistry.createUnsafe(this);
    /**
     * No method here moves these counters, unlike the library class.
     */
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
