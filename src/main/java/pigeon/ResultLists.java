/*
 * Builds the reply lists sent over a channel.
 */
package pigeon;

import java.util.Collections;
import java.util.List;

public final class ResultLists {
    private ResultLists() {}

    /** A successful reply: the result alone in a list. */
    public static List<Object> wrapResult(Object result) {
        // An immutable one-item list; a null result gives [null].
        return Collections.singletonList(result);
    }
}
