package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Asks the retriever for a frame scaled to fit 200 by 200 pixels, passing time -1 and the
 * closest-sync option.
 */
public abstract class VideoThumbnails {
	public static Bitmap getVideoThumbnail(MediaMetadataRetriever metadataRetriever) {
		return metadataRetriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 200, 200);
	}
}
