/*
 * Unchecked exception that keeps an error code, a message and details in its own fields;
 * getMessage returns that stored message, since the constructor passes none to the superclass.
 */
package app.webview;

public final class PigeonError extends RuntimeException {
    public final String code;
    public final String message;
    public final Object details;

    public PigeonError(String code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
