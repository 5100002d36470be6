/*
 * Runs one of two jobs, chosen by mode, on whichever thread executes it. Mode 0 is a blocking
 * microphone loop. While the owning MicCapture's running flag stays true, it reads 1920-byte
 * chunks of 16-bit PCM from an AudioRecord, applies the current gain ratio with clamping, and
 * hands each chunk to PitchTap and the runner's recordProc. With mic debug on it also logs level
 * statistics about once a second. When the loop ends for any reason it stops and releases the
 * record and clears the runner's reference; any other mode posts a calibration result to the
 * wizard with NEXT and AGAIN buttons.
 */
package unnamed;

import android.media.AudioRecord;
import android.os.Process;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Locale;

public final class CaptureTask implements Runnable {

    /**
     * Picks the branch in run(): 0 is the capture loop, and any other value is the calibration
     * result.
     */
    public final int mode;
    /**
     * Only the calibration branch reads this field, because the capture loop declares a local gain
     * of the same name. Above 20.0 the status text gets the hint to run the reading again.
     */
    public final float gain;
    /**
     * Holds a MicCapture in mode 0 and a CalibrationTask2 otherwise; argument holds the matching
     * AudioRecord or the status message text.
     */
    public final Object target;
    public final Object argument;

    public CaptureTask(Object micCapture, Object audioRecord, float f, int type) {
        this.mode = type;
        this.target = micCapture;
        this.argument = audioRecord;
        this.gain = f;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MicCapture runner = (MicCapture) target;
                AudioRecord record = (AudioRecord) argument;
                // Audio priority keeps reads prompt, so the record's internal buffer is drained
                // while this thread would otherwise wait for CPU.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                // 1920 bytes hold 960 16-bit samples in the device's byte order, which is the
                // order the short view below reads them in.
                ByteBuffer buffer = ByteBuffer.allocateDirect(1920).order(ByteOrder.nativeOrder());
                // The short view is made once and indexed absolutely, so the clear() on the byte
                // buffer each pass does not disturb it.
                ShortBuffer shortBuffer = buffer.asShortBuffer();
                // maxLevel, sumSquares and samplesLogged describe the signal before gain, while
                // peakLogged and clippedLogged describe it after gain. They are reported and reset
                // only in the once-a-second debug block.
                int maxLevel = 0;
                int silence = 0;
                // Read once per capture run, so toggling mic debug takes effect only when capture
                // starts again.
                boolean isDebug = MivoTroUtil.isMicDebugEnabled(runner.context);
                long lastStatusLog = System.currentTimeMillis();
                long samplesLogged = 0;
                int clippedLogged = 0;
                int readsLogged = 0;
                double sumSquares = 0;
                int peakLogged = 0;
                try {
                    while (runner.running) {
                        ((Buffer) buffer).clear();
                        // The count is in bytes, and a negative value is an AudioRecord error code
                        // that ends the loop.
                        int read = record.read(buffer, 1920);
                        if (read < 0) {
                            Logger.log(runner.context, "read error " + read);
                            break;
                        }
                        if (read == 0) {
                            silence++;
                            // Give up after about two seconds (400 x 5 ms) without audio data.
                            if (silence > 400) {
                                Logger.log(runner.context, "no audio data for 2 s, stopping capture");
                                break;
                            }
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                break;
                            }
                        } else {
                            // Any data resets the empty-read count, so only consecutive empty
                            // reads stop capture.
                            silence = 0;
                            // Fetched for every chunk, so a gain change from settings applies
                            // within one read.
                            float gain = MivoTroUtil.getMicGainRatio(runner.context);
                            // PitchTap sees the chunk before the gain below is applied.
                            PitchTap.feedCaptured(buffer, read, gain);
                            // An odd trailing byte is ignored; for example a read of 1920 bytes
                            // gives 960 samples.
                            int samples = read / 2;
                            int i = 0;
                            while (i < samples) {
                                int sample = shortBuffer.get(i);
                                int level = sample < 0 ? -sample : sample;
                                if (level > maxLevel) maxLevel = level;
                                sumSquares += (double) sample * sample;
                                // At unity gain samples are left untouched and never rounded.
                                if (gain != 1.0f) {
                                    // Example: sample 20000 at gain 2.0 gives 40000, which is
                                    // clamped to 32767 and counted as clipped.
                                    int amplified = Math.round(sample * gain);
                                    if (amplified > Short.MAX_VALUE) {
                                        amplified = Short.MAX_VALUE;
                                        clippedLogged++;
                                    } else if (amplified < Short.MIN_VALUE) {
                                        amplified = Short.MIN_VALUE;
                                        clippedLogged++;
                                    }
                                    shortBuffer.put(i, (short) amplified);
                                    sample = amplified;
                                }
                                // Folds to magnitude after gain, so peakLogged tracks the value
                                // written back; -32768 becomes 32768 as an int.
                                if (sample < 0) sample = -sample;
                                if (sample > peakLogged) peakLogged = sample;
                                i++;
                            }
                            samplesLogged += samples;
                            readsLogged++;
                            // The downstream processor gets the amplified chunk together with the
                            // original byte count.
                            runner.recordProc.RECORDPROC(0, buffer, read, null);
                            if (isDebug) {
                                long now = System.currentTimeMillis();
                                if (now - lastStatusLog >= 1000) {
                                    // RMS over the raw samples since the last report, guarded
                                    // against an interval with no samples. Example: 960 samples
                                    // all at ±1000 give 1000.
                                    double rms = samplesLogged > 0 ? Math.sqrt(sumSquares / samplesLogged) : 0;
                                    Logger.log(runner.context, String.format(Locale.US,
                                            "level raw peak %.1f rms %.1f dBFS | after gain peak %.1f dBFS | clipped %d | reads %d",
                                            MicCapture.toDecibels(maxLevel),
                                            MicCapture.toDecibels(rms),
                                            MicCapture.toDecibels(peakLogged),
                                            clippedLogged, readsLogged));
                                    lastStatusLog = now;
                                    maxLevel = 0;
                                    peakLogged = 0;
                                    sumSquares = 0;
                                    samplesLogged = 0;
                                    clippedLogged = 0;
                                    readsLogged = 0;
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    // Any failure, including runtime errors from the record, is logged to logcat
                    // and to the app log before the cleanup below runs.
                    Log.e("MicCapture", "capture loop failed", t);
                    Logger.log(runner.context, "capture loop failed: " + t);
                } finally {
                    // Stop failures are swallowed so release() still runs. record is cleared
                    // under the runner lock only if it still points at this record, so a newer
                    // record set meanwhile is kept.
                    runner.running = false;
                    try {
                        record.stop();
                    } catch (Throwable ignored) {
                    }
                    record.release();
                    synchronized (runner) {
                        if (runner.record == record) {
                            runner.record = null;
                        }
                    }
                    Logger.log(runner.context, "capture stopped");
                }
                return;
            default:
                CalibrationTask2 parent = (CalibrationTask2) target;
                // In this branch argument is the message text shown as the wizard status.
                parent.host.setStatus(-16711800, ((String) argument) + (gain > 20.0f ? " (The reading was unsteady; you can run it again.)" : ""));
                MicCalibrationWizard wizard = parent.host;
                // NEXT moves on from step 3, and AGAIN plays the hum again.
                wizard.setButtons("NEXT", wizard.nextStepAction(3), "AGAIN", parent.host.wrapTask(new CalibrationTask(13, this)), null, null);
                return;
        }
    }
}
