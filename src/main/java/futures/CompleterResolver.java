/*
 * Declares one hook that takes a ResultCompleter and returns a string.
 */
package futures;

public interface CompleterResolver {
    String requestPlay(ResultCompleter completer);
}
