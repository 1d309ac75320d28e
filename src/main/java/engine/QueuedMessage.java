package engine;

/** A message for a target, marked processed once it has been handled. */
public class QueuedMessage {
    public final Target target;
    public final int type;
    public final Object content;
    public boolean processed;
    public boolean delivered;

    public QueuedMessage(Target target, int type, Object content) {
        this.target = target;
        this.type = type;
        this.content = content;
    }

    public synchronized void markProcessed(boolean delivered) {
        this.delivered |= delivered;
        processed = true;
        notifyAll();
    }

    /** What a message is delivered to. */
    public interface Target {
        void handleMessage(int type, Object content) throws PlaybackFailure;
    }
}
