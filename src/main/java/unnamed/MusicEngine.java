package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;

/**
 * Soundboard playback. previewPad plays one pad's sound at the soundboard volume, stopping the
 * previous preview first.
 */
public final class MusicEngine {
    public static MediaPlayer previewPlayer;

    /** Returns false when the pad has no sound file or it cannot be played. */
    public static synchronized boolean previewPad(Context context, int padIndex) {
        String path = AppUtils.getPadPath(context, padIndex);
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        if (previewPlayer != null) {
            previewPlayer.release();
            previewPlayer = null;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            float volume = AppUtils.getVolume(context) / 100.0f;
            player.setVolume(volume, volume);
            player.prepare();
            player.start();
            previewPlayer = player;
            return true;
        } catch (Exception e) {
            Log.w("MusicEngine", "cannot play pad " + padIndex + ": " + path, e);
            player.release();
            return false;
        }
    }
}
