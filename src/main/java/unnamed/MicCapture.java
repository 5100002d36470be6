package unnamed;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.un4seen.bass.BASS;

/**
 * Mic recording: captures mono 16-bit PCM at 48 kHz on its own thread and follows the selected
 * input device while recording.
 */
public final class MicCapture
{
    public final Context context;
    public final AudioManager audioManager;
    public final BASS.RECORDPROC recordProc;
    /**
     * Device callbacks registered in start() are delivered on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The capture thread; joined by {@link #stop()}. */
    public Thread captureThread;
    /** Follows input device changes while recording. */
    public RoutingCallback deviceCallback;

    public AudioRecord record;

    /** Whether the mic is currently open; {@code volatile} so other threads can read it. */
    public volatile boolean running;

    /**
     * Creates a new MicCapture that hands the captured audio to {@code recordProc}.
     */
    public MicCapture(Context context, BASS.RECORDPROC recordProc)
    {
        // Only the application context is kept, not the caller's context.
        this.context = context.getApplicationContext();
        this.recordProc = recordProc;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Re-applies the selected input device to a running record and logs where it now routes. */
    public static void refreshInputDevice(final MicCapture capture, final String reason)
    {
        // Same monitor as start() and stop(), so record and running cannot change halfway through.
        synchronized (capture)
        {
            final AudioRecord record = capture.record;
            if (record != null && capture.running)
            {
                record.setPreferredDevice(MivoTroUtil.findSelectedDevice(capture.context, capture.audioManager));
                Logger.log(capture.context, "input device " + reason + ", now " + describeRoutedDevice(record));
            }
        }
    }

    /** Converts a 16-bit sample level to dB full scale, floored at -96 dB. */
    public static double toDecibels(final double level)
    {
        // Full scale is 32768: 32768 gives 0 dB, 16384 about -6.02 dB, 1 about -90.3 dB. Levels
        // below 1 give -96.
        return !(level < 1.0) ? Math.max(-96.0, Math.log10(level / 32768.0) * 20.0) : -96.0;
    }

    /** Describes the device the record is currently routed to. */
    public static String describeRoutedDevice(final AudioRecord record)
    {
        // AudioRecord.getRoutedDevice needs API 24.
        if (Build.VERSION.SDK_INT < 24)
        {
            return "unknown input (API 23)";
        }
        final AudioDeviceInfo routedDevice = record.getRoutedDevice();
        return routedDevice == null ? "unknown input"
                : MivoTroUtil.describeAudioDevice(routedDevice) + " id=" + routedDevice.getId();
    }

    /** Lists the available input devices, separated by "; ". */
    public final String listInputDevices()
    {
        final StringBuilder builder = new StringBuilder();
        for (final AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS))
        {
            if (builder.length() > 0)
            {
                builder.append("; ");
            }
            builder.append(MivoTroUtil.describeAudioDevice(info));
            builder.append(" id=");
            builder.append(info.getId());
        }
        return builder.length() == 0 ? "(none)" : builder.toString();
    }

    /** Opens the mic and starts the capture thread; returns whether the mic is running. */
    public final synchronized boolean start()
    {
        // Calling start() again while running keeps the existing record and thread.
        if (running) return true;
        final int source = MivoTroUtil.getMicAudioSource(context);
        final int master = MivoTroUtil.getMicInputGain(context);
        // 48 kHz, mono (16), 16-bit PCM (2)
        final int bufferBytes = AudioRecord.getMinBufferSize(48000, 16, 2);

        Logger.log(context, "start: source=" + MivoTroUtil.audioSourceName(source)
                + " rate=48000"
                + " inputGain=" + master + "% master="
                + context.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getInt("mic_master_volume", 100) + "%"
                + " minBuf=" + bufferBytes
                + " chosenInput=" + ((MivoTroUtil.getMicInputKey(context).isEmpty())
                ? "automatic" : MivoTroUtil.getMicInputKey(context)));
        Logger.log(context, "inputs: " + this.listInputDevices());

        // getMinBufferSize reports errors as negative values.
        if (bufferBytes <= 0)
        {
            Logger.log(context, "getMinBufferSize failed: " + bufferBytes);
            return false;
        }

        final AudioRecord record;
        try
        {
            // Twice the larger of the minimum and 7680 bytes.
            final int bufferSize = Math.max(bufferBytes, 7680) * 2;
            record = new AudioRecord(source, 48000, 16, 2, bufferSize);
        }
        catch (java.lang.IllegalArgumentException e)
        {
            Logger.log(context, "AudioRecord rejected source " + source + ": " + e.getMessage());
            return false;
        }
        // Every failure path releases the record and returns false with record and running left
        // untouched.
        if (record.getState() != AudioRecord.STATE_INITIALIZED)
        {
            Logger.log(context, "AudioRecord init failed (is RECORD_AUDIO granted?)");
            record.release();
            return false;
        }

        // Choose the user-selected input; without one, the system decides.
        final AudioDeviceInfo selected = MivoTroUtil.findSelectedDevice(context, audioManager);
        if (selected != null)
        {
            // A rejected preference is only logged; recording goes ahead on the system's choice.
            final boolean preferred = record.setPreferredDevice(selected);
            Logger.log(context, "setPreferredDevice(" + MivoTroUtil.describeAudioDevice(selected) + ") -> " + preferred);
        }
        else Logger.log(context, "no input selected, the system chooses");

        try
        {
            record.startRecording();
        }
        catch (final IllegalStateException e)
        {
            Logger.log(context, "startRecording failed: " + e);
            record.release();
            return false;
        }
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
        {
            Logger.log(context, "AudioRecord did not start");
            record.release();
            return false;
        }
        Logger.log(context, "capturing from " + describeRoutedDevice(record));
        // Published only after recording is confirmed, because refreshInputDevice acts on any
        // record while running is true.
        this.record = record;
        running = true;

        // Follow input device changes while recording.
        deviceCallback = new RoutingCallback(2, this);
        audioManager.registerAudioDeviceCallback(deviceCallback, mainHandler);

        MivoTroUtil.cachedMicGain = master;

        // Gain percent becomes a factor: 100 gives 1.0f, 150 gives 1.5f.
        final CaptureTask loop = new CaptureTask(this, record, master / 100.0f, 0);
        (captureThread = new Thread(loop, "mic-capture")).start();
        return true;
    }

    /** Stops recording and waits up to a second for the capture thread to exit. */
    public final void stop()
    {
        final Thread thread;
        // State is cleared under the lock, but the join runs outside it, so other synchronized
        // calls are not held up to a second.
        synchronized (this)
        {
            // Cleared first so refreshInputDevice stops touching the record.
            running = false;
            if (deviceCallback != null)
            {
                audioManager.unregisterAudioDeviceCallback(deviceCallback);
                deviceCallback = null;
            }
            thread = captureThread;
            captureThread = null;
        }
        // When called from the capture thread itself, joining could only wait out the timeout, so
        // it is skipped.
        if (thread == null || thread == Thread.currentThread()) return;
        try
        {
            // Returns after 1000 ms even if the thread is still running.
            thread.join(1000);
        }
        catch (final InterruptedException e)
        {
            // Restores the interrupt flag for the caller.
            Thread.currentThread().interrupt();
        }
    }
}
