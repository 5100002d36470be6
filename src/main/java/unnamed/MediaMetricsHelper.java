/*
 * Sets up media metrics for a player and returns the session id to use.
 */
package unnamed;

import android.content.Context;
import android.media.metrics.LogSessionId;
import android.media.metrics.MediaMetricsManager;

public abstract class MediaMetricsHelper {

    public static MetricsSessionId createSession(Context context, z60 player, boolean isAssetList) {
        MediaMetricsManager mediaMetricsManager = (MediaMetricsManager) context.getSystemService(Context.MEDIA_METRICS_SERVICE);
        PlaybackMetricsListener listener;
        // Without the metrics service there is no listener, so a warning is logged and
        // LOG_SESSION_ID_NONE is returned.
        if (mediaMetricsManager == null) {
            listener = null;
        } else {
            listener = new PlaybackMetricsListener(context, mediaMetricsManager.createPlaybackSession());
        }
        if (listener == null) {
            AppLog.warn("ExoPlayerImpl", "MediaMetricsService unavailable.");
            return new MetricsSessionId(LogSessionId.LOG_SESSION_ID_NONE);
        }
        if (isAssetList) {
            ServiceChannel channel = (ServiceChannel) player.r;
            // getClass() throws NullPointerException when player.r is null, before the listener is
            // added.
            channel.getClass();
            channel.listeners.add(listener);
        }
        // The id comes from the created playback session even when isAssetList is false and the
        // listener is never registered.
        return new MetricsSessionId(listener.session.getSessionId());
    }
}
