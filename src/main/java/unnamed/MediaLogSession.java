/*
 * Holds a media metrics LogSessionId; the static initializer only reads LOG_SESSION_ID_NONE and
 * discards it.
 */
package unnamed;

import android.media.metrics.LogSessionId;

public final class MediaLogSession {
    public static final int RESERVED;
    public final LogSessionId sessionId;
    
    static {
        RESERVED = 0;
        LogSessionId none = LogSessionId.LOG_SESSION_ID_NONE;
    }

    public MediaLogSession(LogSessionId logSessionId) {
        this.sessionId = logSessionId;
    }
}
