/*
 * A checked IOException subtype whose three constructors pass a message, a cause, or both to
 * IOException.
 */
package unnamed;

import java.io.IOException;

public final class ConfigException extends IOException {
    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConfigException(Throwable cause) {
        super(cause);
    }
}
