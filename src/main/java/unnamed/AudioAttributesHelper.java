package unnamed;

import android.media.AudioAttributes;

public abstract class AudioAttributesHelper {
    /**
     * Forwards to AudioAttributesApi and passes usage through unchecked.
     */
    public static void setUsage(AudioAttributes.Builder builder, int usage) {
        AudioAttributesApi.setUsage(builder,usage);
    }
}
