/*
 * Passes values between Java and a channel unchanged, except lists, which are copied.
 */
package messenger;

import java.util.ArrayList;
import java.util.List;

/** The in-process codec: lists, strings, numbers and null travel as they are. */
public class Codec {
    public Object encode(Object value) {
        // Non-list values, null included, pass through as they are.
        if (!(value instanceof List)) {
            return value;
        }
        ArrayList<Object> encoded = new ArrayList<>();
        for (Object item : (List<?>) value) {
            // Recursion rebuilds nested lists; for example, [1, [2]] becomes a new list holding 1
            // and a new [2].
            encoded.add(encode(item));
        }
        return encoded;
    }

    public Object decode(Object value) {
        return value;
    }
}
