package unnamed;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import org.slf4j.ILoggerFactory;
import org.slf4j.helpers.SubstituteLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One type with two modes, chosen by constructor. Calling a method of the other mode fails with a
 * ClassCastException on the casts.
 */
public final class CalibrationSoundPlayer implements ILoggerFactory {

    // AudioTrack when playing a sound, channel map when dispatching channels
    public final Object trackOrChannels;
    // playback Thread when playing a sound, shared queue when dispatching channels
    public final Object worker;
    public volatile boolean stopRequested;

    /**
     * Dispatch mode: channels keyed by name share one queue.
     */
    public CalibrationSoundPlayer() {
        this.stopRequested = false;
        this.trackOrChannels = new ConcurrentHashMap<>();
        this.worker = new LinkedBlockingQueue<>();
    }

    /**
     * Sound mode. The thread is created here but started only by create.
     */
    public CalibrationSoundPlayer(AudioTrack audioTrack, short[] pcm) {
        this.trackOrChannels = audioTrack;
        this.worker = new Thread(new ResultRunnable(this, 21, pcm), "calibration-sound");
    }

    /** Returns a started player, or {@code null} on failure. PCM is mono, 48 kHz. */
    public static CalibrationSoundPlayer create(short[] pcm) {
        final int rate = 48_000;
        // getMinBufferSize may return a negative error code. In that case the 19200-byte floor
        // applies, which is 200 ms of mono 16-bit audio at 48 kHz.
        final int bufBytes = Math.max(
                AudioTrack.getMinBufferSize(
                        rate,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT
                ) * 2,
                19200
        );
        AudioTrack t = null;
        try {
            t = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(rate)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build())
                    .setBufferSizeInBytes(bufBytes)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
        } catch (Throwable e) {
            Log.w("PitchWizard", "AudioTrack.Builder failed", e);
        }
        // Falls back to the stream-type constructor when the builder throws or yields an
        // uninitialized track. A track that still fails is released and null is returned.
        if (t == null || t.getState() != AudioTrack.STATE_INITIALIZED) {
            if (t != null) t.release();
            try {
                t = new AudioTrack(AudioManager.STREAM_MUSIC, rate,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufBytes, AudioTrack.MODE_STREAM);
            } catch (Throwable e) { return null; }
            if (t.getState() != AudioTrack.STATE_INITIALIZED) { t.release(); return null; }
        }
        CalibrationSoundPlayer player = new CalibrationSoundPlayer(t, pcm);
        try {
            // The track starts playing before the thread starts. If play fails, the thread is
            // never started.
            t.play();
        } catch (Throwable e) {
            t.release();
            return null;
        }
        ((Thread) player.worker).start();
        return player;
    }

    /** Stop playback immediately and free the track. */
    public void release() {
        stopRequested = true;
        // Waits at most 400 ms for the thread to see stopRequested. An interrupt is re-asserted
        // rather than swallowed.
        try { ((Thread) worker).join(400); } catch (InterruptedException ignored) { Thread.currentThread().interrupt(); }
        try { ((AudioTrack) trackOrChannels).stop(); } catch (Throwable ignored) {}
        ((AudioTrack) trackOrChannels).release();
    }

    public int getFramesPlayed() {
        // Returns 0 when the track cannot report its position.
        try { return ((AudioTrack) trackOrChannels).getPlaybackHeadPosition(); }
        catch (Throwable t) { return 0; }
    }

    public String describeOutput() {
        String label = "unknown output";
        try {
            AudioDeviceInfo device = ((AudioTrack) trackOrChannels).getRoutedDevice();
            if (device != null)
                label = "output " + device.getType() + " " + device.getProductName();
        } catch (Throwable ignored) {}
        return label;
    }

    @Override
    public synchronized org.slf4j.Logger getLogger(String key) {
        SubstituteLogger dispatcher = (SubstituteLogger) ((Map) trackOrChannels).get(key);
        if (dispatcher == null) {
            dispatcher = new SubstituteLogger(
                    key,
                    (LinkedBlockingQueue) worker,
                    stopRequested
            );
            ((Map) trackOrChannels).put(key, dispatcher);
        }
        return dispatcher;
    }
}
