package unnamed;

import android.media.MediaDrmResetException;

/* Utilities for handling {@link MediaDrmResetException}. */
public abstract class MediaDrmResetUtil {

  /**
   * Returns whether the given throwable is a {@link MediaDrmResetException}.
   */
  public static boolean isMediaDrmReset(Throwable throwable) {
    // Returns false for null, because instanceof never matches null.
    return throwable instanceof MediaDrmResetException;
  }
}
