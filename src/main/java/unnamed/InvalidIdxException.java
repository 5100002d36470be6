package unnamed;

import java.io.IOException;

/**
 * An index file the native check refuses as unofficial or modified.
 */
public final class InvalidIdxException extends IOException {
    public InvalidIdxException(String message) {
        super(message);
    }
}
