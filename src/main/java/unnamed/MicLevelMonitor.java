/*
 * Runs a microphone test panel. start checks the permission and looks for another active capture,
 * then launches a "mic-test" thread running AudioLevelTask(this, 1). stop clears active and waits
 * briefly for that thread. The volatile fields carry status text and level readings between
 * threads. refreshUi formats them into the view fields, which must be assigned before it runs, as
 * must context before createLabel.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivotro.android.SettingsActivity;

import java.util.Locale;

public final class MicLevelMonitor {
    public final Activity activity;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Context context;

    /**
     * When false, refreshUi shows "Start", zeroes the level bar and blanks the readouts and the
     * hint.
     */
    public volatile boolean active;
    public volatile boolean capturing;
    // Set by the playback checkbox; the capture worker plays the microphone through when true.
    public volatile boolean playbackEnabled;
    public Thread worker;
    public TextView deviceText;
    public TextView statusText;
    public ProgressBar levelBar;
    public TextView levelText;
    public TextView hintText;
    public Button toggleButton;
    public volatile String statusMessage = "Stopped";
    public volatile String routeInfo = "-";
    /**
     * -96 dBFS is the silence floor that toDbfs also returns, so the readings start as silent.
     */
    public volatile float rawPeakDb = -96f;
    public volatile float rmsDb = -96f;
    public volatile float afterGainPeakDb = -96f;
    public volatile float gainHoldDb = -96f;
    /**
     * refreshUi treats this as a deadline: CLIPPING is shown while the current time is still
     * before it.
     */
    public volatile long lastSpeechTime;
    public volatile long startTime;

    public MicLevelMonitor(SettingsActivity activity) {
        this.activity = activity;
    }

    public final AudioLevelTask updater = new AudioLevelTask(this, 0);

    /**
     * Converts dp to pixels with the screen density; for example, at density 2.75, dp(4) =
     * round(11.0) = 11 px.
     */
    public final int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    public final TextView createLabel(int textSizeSp, boolean strong) {
        // Uses the context field rather than activity, so context must already be set.
        TextView view = new TextView(context);
        view.setTextSize(textSizeSp);
        if (strong) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        view.setPadding(0, dp(4), 0, dp(4));
        return view;
    }

    public final void refreshUi() {
        Context ctx = activity;
        String source = MivoTroUtil.audioSourceName(MivoTroUtil.getMicAudioSource(ctx));
        AudioDeviceInfo selected = MivoTroUtil.findSelectedDevice(ctx, (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
        SharedPreferences prefs = ctx.getSharedPreferences("mic_settings", Context.MODE_PRIVATE);
        int masterPct = prefs.getInt("mic_master_volume", 100);
        String micName = selected == null ? "system default" : MivoTroUtil.describeAudioDevice(selected);
        int gain = MivoTroUtil.getMicInputGain(ctx);
        // The percentage scales a base factor of 2.5; for example, 80% gives 2.0 and is shown as
        // "x2.0".
        float masterMultiplier = 2.5f * (masterPct / 100f);
        deviceText.setText("Source "
                + source
                + "   Input: "
                + micName
                + "\nInput gain "
                + MivoTroUtil.formatGain(gain)
                + "   Mic Master Volume "
                + masterPct
                + "% (live sound x"
                + String.format(Locale.US, "%.1f", masterMultiplier)
                + ")");

        toggleButton.setText(active ? "Stop" : "Start");
        statusText.setText(statusMessage + (active ? "\nRouted to: " + routeInfo : ""));
        // Maps rms from -60..0 dBFS onto 0..100. For example, -30 dBFS gives (30 / 60) * 100 = 50.
        // Anything below -60 is clamped to 0, and an inactive monitor always shows 0.
        int bar = active ? Math.max(0, Math.min(100, Math.round((rmsDb + 60f) / 60f * 100f))) : 0;
        levelBar.setProgress(bar);
        boolean async = System.currentTimeMillis() < lastSpeechTime;
        levelText.setText(active
                ? String.format(Locale.US, "raw peak %6.1f dBFS   rms %6.1f dBFS\nafter gain peak %6.1f dBFS%s", rawPeakDb, rmsDb, afterGainPeakDb, async ? "   CLIPPING" : "")
                : "");

        // The checks run in order: the first 1.5 s after start only prompt the user to speak, then
        // gainHoldDb below -60 means no signal, and below -40 means a very quiet one.
        if (!active) {
            hintText.setText("");
        } else if (System.currentTimeMillis() - startTime < 1500) {
            hintText.setText("Speak into the microphone...");
        } else if (gainHoldDb < -60f) {
            hintText.setText("No sound reaches the app. Check the microphone, the Mic Input setting and the gain.");
        } else if (gainHoldDb < -40f) {
            hintText.setText("Very quiet signal. Raise Mic Input Gain.");
        } else {
            hintText.setText("Signal OK.");
        }
    }

    /**
     * Calling start while already active does nothing. Without RECORD_AUDIO it only sets a message
     * and requests the permission with request code 1, so the user has to press Start again once
     * it is granted.
     */
    public final void start() {
        if (active) {
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            statusMessage = "Microphone permission is not granted. Allow it, then press Start again.";
            activity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 1);
            return;
        }
        boolean collidingSessions;
        // The running capture is read under the RecordingManager class monitor, and start refuses
        // to open a second microphone session while it runs.
        synchronized (RecordingManager.class) {
            collidingSessions = RecordingManager.activeCapture != null && RecordingManager.activeCapture.running;
        }
        if (collidingSessions) {
            statusMessage = "MivoTro's microphone is running. Close the player first, then press Start.";
            return;
        }
        // gainHoldDb and startTime are reset before active is set, so the hint logic does not
        // judge the new session by values left from the last one.
        gainHoldDb = -96f;
        startTime = System.currentTimeMillis();
        active = true;
        statusMessage = "Starting...";
        worker = new Thread(new AudioLevelTask(this, 1), "mic-test");
        worker.start();
    }

    /**
     * active is cleared first, and worker is detached before any waiting.
     */
    public final void stop() {
        active = false;
        Thread local = worker;
        worker = null;
        // There is no thread to wait for, or stop is running on the worker itself, where a join
        // would just wait out the whole timeout.
        if (local == null || local == Thread.currentThread()) {
            return;
        }
        try {
            // Waits at most 1000 ms; if the wait is interrupted, the interrupt flag is restored
            // for the caller.
            local.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Converts a sample amplitude to dBFS against 16-bit full scale (32768); for example, 16384
     * gives 20 * log10(0.5) ≈ -6.0 dBFS. Amplitudes below 1 return the -96 floor.
     */
    public static float toDbfs(double amplitude) {
        if (amplitude < 1.0) {
            return -96f;
        }
        return (float) Math.max(-96.0, 20.0 * Math.log10(amplitude / 32768.0));
    }
}
