/*
 * Bridges a done future to a CommandCallback. run reads the outcome and reports either onSuccess
 * with the value or onFailure with a throwable.
 */
package futures;

import callbacks.CommandCallback;
import helpers.CommonUtils;

import java.util.concurrent.ExecutionException;

/** Runs when its future is done and hands the outcome to the callback. */
public final class CallbackListener implements Runnable {
    public final int kind;
    public final ObservableFuture future;
    public final CommandCallback callback;

    public CallbackListener(int kind, ObservableFuture future, CommandCallback callback) {
        this.kind = kind;
        this.future = future;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object value;
        try {
            value = CommonUtils.getDone(future);
        } catch (ExecutionException e) {
            callback.onFailure(e.getCause());
            return;
        } catch (RuntimeException | Error e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess(value);
    }
}
