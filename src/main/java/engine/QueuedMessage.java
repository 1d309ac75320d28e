/*
 * Carries a target, a type and content to deliver, plus a processed flag.
 */
package engine;

/** A message for a target, marked processed once it has been handled. */
public class QueuedMessage {
    public final Target target;
    public final int type;
    public final Object content;
    public boolean processed;

    public QueuedMessage(Target target, int type, Object content) {
        this.target = target;
        this.type = type;
        this.content = content;
    }

    public void markProcessed(boolean delivered) {
        // The flag is set whatever delivered says.
        processed = true;
    }

    /** What a message is delivered to. */
    public interface Target {
        /**
         * Failures are reported as the checked PlaybackFailure.
         */
        void handleMessage(int type, Object content) throws PlaybackFailure;
    }
}
