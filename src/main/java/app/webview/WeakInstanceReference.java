/*
 * A weak reference registered with a queue, so its collection can be observed by polling that
 * queue.
 */
package app.webview;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/** The weak entry of an instance that the InstanceManager holds. */
public class WeakInstanceReference extends WeakReference<Object> {
    public WeakInstanceReference(Object instance, ReferenceQueue<Object> queue) {
        super(instance, queue);
    }
}
