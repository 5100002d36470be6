/*
 * Abstract checked exception base whose constructors pass a message, a cause, or both to
 * Exception.
 */
package unnamed;

public abstract class ScanException extends Exception {
    public ScanException(String message) {
        super(message);
    }

    public ScanException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScanException(Throwable cause) {
        super(cause);
    }
}
