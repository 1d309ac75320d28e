// Stand-in for androidx.lifecycle.ProcessLifecycleOwner as the app's shrunk build names its fields
// (q registry, l started and m resumed activity counters, n pause and o stop flags); the served
// class has other names.
package androidx.lifecycle;

public class ProcessLifecycleOwner implements LifecycleOwner {
    public final LifecycleRegistry q = LifecycleRegistry.createUnsafe(this);
    public int l;
    public int m;
    public boolean n = true;
    public boolean o = true;

    @Override
    public Lifecycle getLifecycle() {
        return q;
    }
}
