/*
 * A network error exception that carries an error code and a type. Every constructor passes its
 * code through remapErrorCode, so code 2000 with type 1 is stored as 2001. fromIOException sorts
 * an IOException into a code and returns either this class or CleartextNotPermittedException.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

public class NetworkErrorException extends ErrorBaseException {
    /**
     * Constructors without a type argument store 1.
     */
    public final int type;

    public NetworkErrorException() {
        super(remapErrorCode(2008, 1));
        this.type = 1;
    }

    // Code 2000 with type 1 becomes 2001; every other code passes through unchanged.
    public static int remapErrorCode(int errorCode, int type) {
        return (errorCode == 2000 && type == 1) ? 2001 : errorCode;
    }

    public static NetworkErrorException fromIOException(IOException exception, int type) {
        int errorCode;
        String message = exception.getMessage();
        // SocketTimeoutException extends InterruptedIOException, so it must be tested first to get
        // 2002 rather than 1004.
        if (exception instanceof SocketTimeoutException) {
            errorCode = 2002;
        } else if (exception instanceof InterruptedIOException) {
            errorCode = 1004;
        } else if (message == null || !DisplayUtils.toLowerCase(message).matches("cleartext.*not permitted.*")) {
            errorCode = 2001;
        } else {
            errorCode = 2007;
        }
        // Only code 2007 changes the class, and the type argument is dropped for it.
        return errorCode == 2007 ? new CleartextNotPermittedException("Cleartext HTTP traffic not permitted. See https://developer.android.com/guide/topics/media/issues/cleartext-not-permitted", exception, 2007) : new NetworkErrorException(exception, errorCode, type);
    }

    public NetworkErrorException(String message, int errorCode) {
        super(message, remapErrorCode(errorCode, 1));
        this.type = 1;
    }

    public NetworkErrorException(IOException exception, int errorCode, int type) {
        super(remapErrorCode(errorCode, type), exception);
        this.type = type;
    }

    public NetworkErrorException(String message, IOException exception, int errorCode) {
        super(remapErrorCode(errorCode, 1), message, exception);
        this.type = 1;
    }
}
