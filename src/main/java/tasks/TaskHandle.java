/*
 * Holds the Function0 that runs as the task's work; its result type is left open.
 */
package tasks;

import kotlin.jvm.functions.Function0;

/** A task whose work is the delegate. */
public class TaskHandle {
    public final Function0<?> delegate;

    public TaskHandle(Function0<?> delegate) {
        this.delegate = delegate;
    }
}
