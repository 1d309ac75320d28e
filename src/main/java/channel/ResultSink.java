/*
 * The two outcomes of a call: success carries a result, and error carries a code, message and
 * details.
 */
package channel;

/** The result of a method call from Dart. */
public interface ResultSink {
    void success(Object result);

    void error(String code, String message, Object details);
}
