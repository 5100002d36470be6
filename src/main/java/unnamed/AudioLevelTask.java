/*
 * Runs in one of two modes chosen by `type`. Mode 0 refreshes the monitor's UI and reposts itself
 * on the monitor's handler, so each run schedules the next one 100 ms later. Any other mode blocks
 * the current thread in a microphone test loop. The loop reads 16-bit mono PCM at 48 kHz and
 * writes raw peak, RMS and after-gain peak levels in dBFS into shared fields on `MicLevelMonitor`.
 * It can also play the amplified audio back and keeps status and route text up to date. The loop
 * runs while `monitor.active` stays true, and the finally block always releases the audio objects
 * and resets the shared levels.
 */
package unnamed;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;

import java.util.Locale;

public final class AudioLevelTask implements Runnable {

    private static final int SAMPLE_RATE = 48000;
    private static final int CHANNEL_IN = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Byte count used as a lower bound for both the record and playback buffers: 7680 bytes is
     * 3840 16-bit samples, or 80 ms of mono audio at 48 kHz.
     */
    private static final int BUFFER_SIZE = 7680;

    /** 0 refreshes the UI every 100 ms; any other value runs the microphone test. */
    public final int type;
    /**
     * Shared state object: this task reads its flags (`active`, `playbackEnabled`) and writes the
     * level, status and route fields from the audio thread.
     */
    public final MicLevelMonitor monitor;

    public AudioLevelTask(MicLevelMonitor monitor, int type) {
        this.type = type;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                monitor.refreshUi();
                monitor.handler.postDelayed(this, 100L);
                return;
            default: {
            // Priority applies to whichever thread calls `run`, which stays inside the read loop
            // until `monitor.active` turns false.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
            Context appContext = monitor.activity.getApplicationContext();
            AudioRecord recorder = null;
            AudioTrack monitorTrack = null;
            try {
                int source = MivoTroUtil.getMicAudioSource(appContext);
                // The stored gain is a percentage, so 150 becomes a 1.5x multiplier.
                float inputGain = MivoTroUtil.getMicInputGain(appContext) / 100f;
                int masterPercent = appContext.getSharedPreferences("mic_settings", Context.MODE_PRIVATE).getInt("mic_master_volume", 100);
                // Playback gain scales the master percentage into a 0 to 2.5 range at 100, e.g. 40
                // percent gives 0.4 * 2.5 = 1.0.
                float monitorGain = masterPercent / 100f * 2.5f;
                AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);

                int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_IN, AUDIO_FORMAT);
                // A zero or negative result is an error code; returning still runs the finally
                // block, which keeps this message because it is neither "Listening" nor
                // "Starting...".
                if (minBuffer <= 0) {
                    monitor.statusMessage = "getMinBufferSize failed: " + minBuffer;
                    return;
                }
                recorder = new AudioRecord(source, SAMPLE_RATE, CHANNEL_IN, AUDIO_FORMAT,
                        Math.max(minBuffer, BUFFER_SIZE));
                // A recorder that failed to initialize is still non-null, so the finally block
                // calls `stop()` on it; that call is wrapped so a throw does not skip `release()`.
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    monitor.statusMessage = "AudioRecord init failed for source "
                            + MivoTroUtil.audioSourceName(source);
                    return;
                }
                // The preferred input device is set before `startRecording`, so the recording
                // opens on it when the device is found; a null result leaves the system default.
                AudioDeviceInfo routedDevice = MivoTroUtil.findSelectedDevice(appContext, am);
                if (routedDevice != null) {
                    recorder.setPreferredDevice(routedDevice);
                }

                if (monitor.playbackEnabled) {
                    int trackMin = AudioTrack.getMinBufferSize(SAMPLE_RATE,
                            AudioFormat.CHANNEL_OUT_MONO, AUDIO_FORMAT);
                    monitorTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            SAMPLE_RATE,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AUDIO_FORMAT,
                            Math.max(trackMin, BUFFER_SIZE),
                            AudioTrack.MODE_STREAM);
                    // A playback track that fails to initialize is released and dropped, so the
                    // test continues with levels only and the log reports playback false.
                    if (monitorTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        monitorTrack.play();
                    } else {
                        monitorTrack.release();
                        monitorTrack = null;
                    }
                }

                recorder.startRecording();
                monitor.statusMessage = "Listening";
                Logger.log(appContext, "test started: source "
                        + MivoTroUtil.audioSourceName(source)
                        + ", input "
                        + (routedDevice == null
                        ? "system default"
                        : MivoTroUtil.describeAudioDevice(routedDevice))
                        + ", gain x"
                        + inputGain
                        + ", playback "
                        + (monitorTrack != null));

                // 960 samples is 20 ms at 48 kHz, so each loop iteration measures and plays back
                // one 20 ms block.
                short[] buffer = new short[960];
                long lastDebugLog = System.currentTimeMillis();
                long lastRouteUpdate = 0;
                while (monitor.active) {
                    // Negative return values are error codes that end the test; a zero-length read
                    // is skipped so the level math never divides by zero.
                    int read = recorder.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        monitor.statusMessage = "read error " + read;
                        break;
                    }
                    if (read == 0) {
                        continue;
                    }

                    long sumSq = 0;
                    int peak = 0;
                    int adjustedPeak = 0;
                    boolean isClipping = false;
                    // One pass computes raw stats, applies input gain with clamping and, when
                    // playback is on, overwrites `buffer[i]` with the playback sample. This is
                    // safe for the stats because `s` is read before the write.
                    for (int i = 0; i < read; i++) {
                        int s = buffer[i];
                        int abs = Math.abs(s);
                        if (abs > peak) {
                            peak = abs;
                        }
                        // The widening cast keeps the running sum exact: over 960 full-scale
                        // samples it reaches about 960 * 32768² ≈ 1.03e12, well past the int
                        // range.
                        sumSq += (long) s * s;

                        // Example: s = 20000 with a 2.0 gain gives 40000, which is clamped to
                        // 32767 and flags clipping.
                        int amped = Math.round(s * inputGain);
                        if (amped > Short.MAX_VALUE) {
                            amped = Short.MAX_VALUE;
                            isClipping = true;
                        } else if (amped < Short.MIN_VALUE) {
                            amped = Short.MIN_VALUE;
                            isClipping = true;
                        }
                        int ampedAbs = Math.abs(amped);
                        if (ampedAbs > adjustedPeak) {
                            adjustedPeak = ampedAbs;
                        }
                        if (monitorTrack != null) {
                            // Playback gain is applied on top of the already clamped input-gain
                            // sample, e.g. 10000 * 2.5 = 25000, then clamped again without
                            // flagging clipping.
                            int monitorSample = Math.round(amped * monitorGain);
                            if (monitorSample > Short.MAX_VALUE) {
                                monitorSample = Short.MAX_VALUE;
                            } else if (monitorSample < Short.MIN_VALUE) {
                                monitorSample = Short.MIN_VALUE;
                            }
                            buffer[i] = (short) monitorSample;
                        }
                    }
                    monitor.rawPeakDb = MicLevelMonitor.toDbfs(peak);
                    // RMS is the square root of the mean square over the samples actually read;
                    // `read` is positive here.
                    monitor.rmsDb = MicLevelMonitor.toDbfs(Math.sqrt(sumSq / (double) read));
                    monitor.afterGainPeakDb = MicLevelMonitor.toDbfs(adjustedPeak);
                    // Hold the highest raw peak seen so far.
                    if (monitor.rawPeakDb > monitor.gainHoldDb) {
                        monitor.gainHoldDb = monitor.rawPeakDb;
                    }
                    if (isClipping) {
                        // Clipping stamps `lastSpeechTime` 800 ms in the future rather than at the
                        // current time.
                        monitor.lastSpeechTime = System.currentTimeMillis() + 800;
                    }
                    if (monitorTrack != null) {
                        monitorTrack.write(buffer, 0, read);
                    }

                    long now = System.currentTimeMillis();
                    // Route text refreshes at most every 500 ms; `lastRouteUpdate` starts at 0 so
                    // the first block updates it immediately.
                    if (now - lastRouteUpdate > 500) {
                        String routedName;
                        // `AudioRecord.getRoutedDevice` is only available from API 24.
                        if (Build.VERSION.SDK_INT < 24) {
                            routedName = "unknown (needs Android 7)";
                        } else {
                            AudioDeviceInfo routed = recorder.getRoutedDevice();
                            routedName = routed == null
                                    ? "unknown"
                                    : MivoTroUtil.describeAudioDevice(routed);
                        }
                        monitor.routeInfo = routedName;
                        lastRouteUpdate = now;
                    }
                    // Logs at most once a second; the debug-setting lookup only runs once the
                    // interval has elapsed, because `&&` short-circuits.
                    if (now - lastDebugLog >= 1000 && MivoTroUtil.isMicDebugEnabled(appContext)) {
                        Logger.log(appContext, String.format(Locale.US,
                                "test level raw peak %.1f rms %.1f dBFS | after gain peak %.1f | routed %s",
                                monitor.rawPeakDb,
                                monitor.rmsDb,
                                monitor.afterGainPeakDb,
                                monitor.routeInfo));
                        lastDebugLog = now;
                    }
                }
            } catch (Throwable t) {
                // Throwable is caught so any failure, including errors from audio APIs, ends the
                // test with a visible status instead of escaping the thread.
                monitor.statusMessage = "Error: " + t;
                Logger.log(appContext, "test failed: " + t);
            } finally {
                if (recorder != null) {
                    try {
                        // `stop()` can throw on a recorder that never started recording, so it is
                        // isolated to guarantee `release()` runs.
                        recorder.stop();
                    } catch (Throwable ignored) {
                    }
                    recorder.release();
                }
                if (monitorTrack != null) {
                    try {
                        monitorTrack.stop();
                    } catch (Throwable ignored) {
                    }
                    monitorTrack.release();
                }
                // Runs on every exit path: early return, read error, exception or `active` being
                // cleared. The levels are reset to -96 dBFS as a floor.
                monitor.active = false;
                monitor.afterGainPeakDb = -96.0f;
                monitor.rmsDb = -96.0f;
                monitor.rawPeakDb = -96.0f;
                // Only the normal running states become "Stopped", so error messages from earlier
                // steps stay visible.
                if (monitor.statusMessage.equals("Listening")
                        || monitor.statusMessage.equals("Starting...")) {
                    monitor.statusMessage = "Stopped";
                }
                Logger.log(appContext, "test stopped");
            }
            }
        }
    }
}
