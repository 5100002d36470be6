/*
 * A ju that passes expectedId and cause straight to its super constructor.
 */
package unnamed;

public final class StatusException extends ju {
    public StatusException(int expectedId, Throwable cause) {
        super(expectedId, cause);
    }
}
