package unnamed;

import java.io.IOException;

/** An HTTP response with a status the download cannot use; statusCode decides whether to retry. */
public final class HttpStatusException extends IOException {
    public final int statusCode;

    public HttpStatusException(int statusCode) {
        super("HTTP " + statusCode);
        this.statusCode = statusCode;
    }
}
