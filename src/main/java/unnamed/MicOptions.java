package unnamed;

import android.media.MediaRecorder;

/**
 * Choices of the microphone settings. The capture engine is stored by position in
 * mic_settings/mic_capture_mode, the audio source by its MediaRecorder code in mic_audio_source,
 * and the gain shortcut buttons set mic_input_gain in percent.
 */
public final class MicOptions {
    public static final String[] CAPTURE_ENGINE_NAMES = {
            "Automatic (AudioRecord when a USB audio input is present)",
            "AudioRecord always",
            "Legacy BASS recorder only"};

    public static final int[] AUDIO_SOURCE_CODES = {
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.CAMCORDER,
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.VOICE_COMMUNICATION};

    public static final String[] AUDIO_SOURCE_NAMES = {
            "MIC (recommended)", "CAMCORDER", "DEFAULT", "VOICE_COMMUNICATION"};

    // x0.25 to x16, each double the one before; all lie on the 25% grid of the gain seek bar.
    public static final int[] GAIN_STEPS = {25, 50, 100, 200, 400, 800, 1600};
}
