package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Shared state of voice search. A recognizer started again right after a session ended may still
 * find the microphone busy, so a new start waits until RESTART_GAP_MS have passed since the end.
 */
public final class SpeechHelper {
    public static final long RESTART_GAP_MS = 500L;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static long lastStopTime = 0L;

    /** Milliseconds a new recognition must still wait; 0 when it may start now. */
    public static long getRetryDelay() {
        if (lastStopTime == 0L) {
            return 0L;
        }
        return Math.max(0L, lastStopTime + RESTART_GAP_MS - SystemClock.uptimeMillis());
    }

    /** Marks the end of a voice session. */
    public static void stopVoiceInput(Context context) {
        lastStopTime = SystemClock.uptimeMillis();
    }

    /** Marks the end of a voice session whose recognizer is being destroyed. */
    public static void releaseSpeechHelper(Context context) {
        stopVoiceInput(context);
    }

    public static void showRecognitionUnavailable(Context context) {
        Toast.makeText(context, "Voice search not available on this device", Toast.LENGTH_SHORT).show();
    }

    /** The platform offered recognition but no recognizer could be created. */
    public static void showMissing(Context context) {
        showRecognitionUnavailable(context);
    }
}
