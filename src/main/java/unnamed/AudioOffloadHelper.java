/*
 * Asks the platform whether an audio format with given attributes can be played through offload,
 * and packs the answer into an AudioOffloadSupport, carrying the caller's offload request flag
 * along.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;

public abstract class AudioOffloadHelper {
    public static AudioOffloadSupport getOffloadSupport(AudioFormat audioFormat, AudioAttributes audioAttributes, boolean isOffloadRequested) {
        boolean isOffloadSupported;
        int support = AudioManager.getPlaybackOffloadSupport(audioFormat, audioAttributes);
        // A result of 0 returns the shared NONE value without building anything.
        if (support == 0) {
            return AudioOffloadSupport.NONE;
        }
        AudioOffloadSupportBuilder builder = new AudioOffloadSupportBuilder();

        // Only a result of 2 on SDK_INT above 32 sets speedChangeSupported; a result of 1 leaves
        // it false.
        if (MathUtil.SDK_INT > 32 && support == 2) {
            isOffloadSupported = true;
        } else {
            isOffloadSupported = false;
        }

        builder.formatSupported = true;
        builder.speedChangeSupported = isOffloadSupported;
        builder.offloadRequested = isOffloadRequested;
        return builder.build();
    }
}
