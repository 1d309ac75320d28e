/*
 * Holds a lock object and a Handler bound to the main looper, both created with the instance.
 */
package com.focubili.app;

import android.os.Handler;
import android.os.Looper;

/** The app's media service: its lock and its main thread handler. */
public class ListeningMediaService {
    public final Object lock = new Object();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
}
