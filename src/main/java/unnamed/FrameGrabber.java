package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Video frames for thumbnails (API 27 and up).
 */
public final class FrameGrabber {

    /**
     * A frame near the start, scaled to fit 200x200 with its aspect ratio kept; null when none.
     */
    public static Bitmap scaledFrame(MediaMetadataRetriever retriever) {
        return retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 200, 200);
    }
}
