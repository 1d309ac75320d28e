/*
 * When run, delivers a save outcome to a ResultSink, choosing success or error by kind.
 */
package posting;

import channel.ResultSink;

import java.io.File;

/** Posts an outcome to a result: kind 12 the saved file's path, 13 the failure. */
public final class ResultPoster implements Runnable {
    public final int kind;
    public final ResultSink result;
    public final Object value;

    public ResultPoster(int kind, ResultSink result, Object value) {
        this.kind = kind;
        this.result = result;
        this.value = value;
    }

    @Override
    public void run() {
        // Kind 12 needs a File value, and its absolute path is sent.
        if (kind == 12) {
            result.success(((File) value).getAbsolutePath());
        } else if (kind == 13) {
            result.error("SAVE_FRAME_FAILED", ((Throwable) value).getMessage(), null);
        }
    }
}
