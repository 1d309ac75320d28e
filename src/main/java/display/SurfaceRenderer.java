/*
 * Each renderer gets its own CancellationSignal, created with the instance.
 */
package display;

import android.os.CancellationSignal;

/** Renders to a surface; frameCallback cancels the frame it waits for. */
public class SurfaceRenderer {
    public final CancellationSignal frameCallback = new CancellationSignal();
}
