/*
 * Returns the UNSUPPORTED constant when the platform reports offloaded playback unsupported for
 * this format and these attributes; otherwise builds a capability that marks the format supported
 * and carries the caller's opt-in flag.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;

public abstract class OffloadSupport {
    public static OffloadCapability getOffloadMode(AudioFormat format, AudioAttributes audioAttributes, boolean offloadOptInEnabled) {
        boolean offloadPlaybackSupported = AudioManager.isOffloadedPlaybackSupported(format, audioAttributes);

        if (!offloadPlaybackSupported) {
            return OffloadCapability.UNSUPPORTED;
        }

        OffloadCapabilityBuilder builder = new OffloadCapabilityBuilder();
        builder.formatSupported = true;
        builder.optInEnabled = offloadOptInEnabled;

        return builder.build();
    }
}
