/*
 * Immutable result code sent back for one controller request.
 */
package session;

/** The result sent for a controller's request: 0 for success. */
public final class ResultTask {
    public final int resultCode;

    public ResultTask(int resultCode) {
        this.resultCode = resultCode;
    }
}
