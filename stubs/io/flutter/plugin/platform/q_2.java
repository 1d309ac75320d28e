// Stand-in for the Flutter engine's platform views class q_2 (host code, not part of this library):
// it only records the calls that the library makes on it.
package io.flutter.plugin.platform;

public class q_2 {
    public Boolean lastValue;

    public void d(boolean value) {
        lastValue = value;
    }
}
