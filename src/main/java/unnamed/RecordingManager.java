package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.mivotro.android.KTVAppApplication;
import com.un4seen.bass.BASS;

/**
 * Starts and stops the microphone capture of the karaoke engine, by the Mic Capture Engine
 * setting: 0 AudioRecord when a USB audio input is present, 1 AudioRecord always, 2 the BASS
 * recorder only. An AudioRecord capture is returned as CAPTURE_HANDLE and kept in activeCapture;
 * a BASS capture as its record channel. Readers of activeCapture lock this class.
 */
public final class RecordingManager {
    // Stands for the AudioRecord capture ("MIC" and 1); BASS record handles never take this value.
    public static final int CAPTURE_HANDLE = 1296646913;

    public static MicCapture activeCapture;

    /** Returns the capture handle, or 0 when the microphone could not be opened. */
    public static synchronized int startCapture(BASS.RECORDPROC proc) {
        Context context = KTVAppApplication.instance;
        int mode = MivoTroUtil.getMicCaptureMode(context);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mode == 1 || (mode == 0 && MivoTroUtil.findUsbDevice(audioManager) != null)) {
            MicCapture capture = new MicCapture(context, proc);
            if (capture.start()) {
                activeCapture = capture;
                Logger.log(context, "capture started with AudioRecord");
                return CAPTURE_HANDLE;
            }
            // AudioRecord failed: the BASS recorder is tried next.
            Logger.log(context, "AudioRecord capture failed, using the BASS recorder");
        }
        return BASS.BASS_RecordStart(48000, 1, 0, proc, null);
    }

    public static void stopCapture(int handle) {
        if (handle != CAPTURE_HANDLE) {
            BASS.BASS_ChannelStop(handle);
            return;
        }
        MicCapture capture;
        synchronized (RecordingManager.class) {
            capture = activeCapture;
            activeCapture = null;
        }
        // Stopped outside the lock: stop() may wait up to a second for the capture thread.
        if (capture != null) {
            capture.stop();
        }
    }
}
