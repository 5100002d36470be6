package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

/**
 * Follows audio devices coming and going. kind 2: the target is a MicCapture, whose record is
 * pointed at the selected input again.
 */
public final class RoutingCallback extends AudioDeviceCallback {
    public final int kind;
    public final Object target;

    public RoutingCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        MicCapture.refreshInputDevice((MicCapture) target, "added");
    }

    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        MicCapture.refreshInputDevice((MicCapture) target, "removed");
    }
}
