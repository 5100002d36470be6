/*
 * Subclass of BaseException that adds no behaviour; it passes a message and an optional cause
 * through.
 */
package unnamed;

public final class LoadException extends BaseException {
  public LoadException(String message) {
    super(message);
  }

  public LoadException(String message, Throwable cause) {
    super(message, cause);
  }
}
