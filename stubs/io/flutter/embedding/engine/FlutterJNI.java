// Stand-in for the Flutter engine's FlutterJNI (the host's native engine, not part of this library):
// it only records the calls that the library makes on it.
package io.flutter.embedding.engine;

public class FlutterJNI {
    public boolean fontManagerPrefetched;

    public void prefetchDefaultFontManager() {
        // Only sets a flag, whereas the engine's method calls into native code.
        fontManagerPrefetched = true;
    }
}
