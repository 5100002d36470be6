package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import com.mivotro.android.AudioPlayerActivity;
import com.mivotro.android.VideoPlayerActivity;

/**
 * Player events for the media players: kind 0 an AudioPlayerActivity, kind 1 a
 * VideoPlayerActivity. Both keep the play/pause buttons in step with the player and show the
 * details of each new queue item.
 */
public final class ListenerBridge implements Player.Listener {
    public final Object target;
    public final int kind;

    public ListenerBridge(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        if (kind == 0) {
            ((AudioPlayerActivity) target).updatePlayPauseVisibility(isPlaying);
        }
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        if (kind == 1) {
            ((VideoPlayerActivity) target).updatePlayPauseVisibility(playWhenReady);
        }
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
        if (kind == 1) {
            ((VideoPlayerActivity) target).updateTitle(mediaItem);
        } else if (mediaItem != null && mediaItem.localConfiguration != null) {
            String path = mediaItem.localConfiguration.uri.getPath();
            if (path != null) {
                ((AudioPlayerActivity) target).loadMetadata(path);
            }
        }
    }
}
