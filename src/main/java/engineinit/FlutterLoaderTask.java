/*
 * Holds a Loader, which in turn holds the FlutterJNI handle that the engine's native calls go
 * through.
 */
package engineinit;

import io.flutter.embedding.engine.FlutterJNI;

/** Work of the engine's loader. */
public class FlutterLoaderTask {
    public final Loader loader;

    public FlutterLoaderTask(Loader loader) {
        this.loader = loader;
    }

    public static final class Loader {
        public final FlutterJNI flutterJni;

        public Loader(FlutterJNI flutterJni) {
            this.flutterJni = flutterJni;
        }
    }
}
