/*
 * Records a preferred output device on an audio sink and applies it at once: a null device clears
 * the preference, otherwise the device is wrapped and stored, then handed to the routing listener
 * and the live audio track when each exists.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioTrack;

public abstract class AudioDeviceUtil {
  public static void setPreferredAudioDevice(
      AudioSink audioSink, Object object) {
    AudioDeviceWrapper audioDeviceWrapper;
    AudioDeviceInfo audioDeviceInfo = (AudioDeviceInfo) object;
    if (audioDeviceInfo == null) {
      audioDeviceWrapper = null;
    } else {
      audioSink.getClass();
      audioDeviceWrapper = new AudioDeviceWrapper(audioDeviceInfo);
    }
    // Precondition: the sink must be an AudioPlayer, or this cast throws ClassCastException.
    AudioPlayer defaultAudioSink = (AudioPlayer) audioSink;
    defaultAudioSink.preferredDevice = audioDeviceWrapper;
    AudioDeviceListener routingListener =
        defaultAudioSink.routingListener;
    if (routingListener != null) {
      routingListener.setPreferredDevice(audioDeviceInfo);
    }
    AudioTrack audioTrack = defaultAudioSink.audioTrack;
    if (audioTrack != null) {
      AudioTrackHelper.applyPreferredDevice(audioTrack, defaultAudioSink.preferredDevice);
    }
  }
}
