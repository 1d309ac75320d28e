/*
 * One method that receives the released reference's handle object.
 */
package dispatch;

/** Told when a session reference is released. */
public interface ReleaseCallback {
    void onRelease(Object handle);
}
