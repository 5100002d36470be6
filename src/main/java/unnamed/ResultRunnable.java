/*
 * Runs one result or feedback action of the microphone calibration wizard, chosen by kind. owner
 * and argument are cast to the types that kind fixes, so a mismatched pair throws
 * ClassCastException. Result cases set a status line whose colour is green for a good result and
 * orange otherwise. They also set a NEXT or FINISH button for the following step and an AGAIN
 * button that reruns the step through a new CalibrationRunnable passed through wrapTask. Kind 21
 * writes PCM to an AudioTrack in chunks until it is done or asked to stop.
 */
package unnamed;

import android.media.AudioTrack;
import android.util.Log;

import java.util.Locale;

/**
 * kind fixes the types of owner and argument: 13 runs a wizard step on the worker thread (wizard,
 * Runnable); 14 and 15 show the room check and the held note (CalibrationRunnable, warning text);
 * 17 shows a slide or check (FollowStep, FollowStats); 18, 19 and 20 report a hum, tones or
 * clicks that were not heard (CalibrationTask2, error text); 21 feeds a test sound to its track
 * (CalibrationSoundPlayer, short[] PCM). All but 13 and 21 run on the main thread.
 */
public final class ResultRunnable implements Runnable {
    public final Object owner;
    public final int kind;
    public final Object argument;

    public ResultRunnable(Object owner, int kind, Object argument) {
        this.owner = owner;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 13: {
                MicCalibrationWizard wizard = (MicCalibrationWizard) owner;
                // Any Throwable from the step is caught and logged, so a failing step does not
                // escape run on the worker thread.
                try {
                    ((Runnable) argument).run();
                } catch (Throwable t) {
                    Log.w("PitchWizard", "calibration step failed", t);
                    Logger.log(wizard.activity, "calibration step failed: " + t);
                }
                return;
            }
            case 14: {
                MicCalibrationWizard wizard = ((CalibrationRunnable) owner).owner;
                // The noise floor is shown with no decimals, so -62.4 reads "-62"; the argument
                // text is appended after the sentence.
                wizard.setStatus(0xFF00FF88, String.format(Locale.US, "Room noise %.0f dBFS.", wizard.noiseFloorDb)
                        + argument);
                // Step 1 decides between FINISH and NEXT, and AGAIN reruns CalibrationRunnable
                // kind 9.
                wizard.setButtons(wizard.isLastStep(1) ? "FINISH" : "NEXT", wizard.nextStepAction(1),
                        "AGAIN", wizard.wrapTask(new CalibrationRunnable(wizard, 9)), null, null);
                return;
            }
            case 15: {
                MicCalibrationWizard wizard = ((CalibrationRunnable) owner).owner;
                String warning = (String) argument;
                // A null warning keeps the status green; otherwise it turns orange and the warning
                // is appended.
                wizard.setStatus(warning == null ? 0xFF00FF88 : 0xFFFF9800, String.format(Locale.US,
                        "Your note: %s, held within \u00B1%.0f cents. Sounds quieter than %d dBFS will be ignored.",
                        NoteNames.noteName(wizard.noteValue), wizard.centsTolerance, wizard.savedSensitivity)
                        + (warning == null ? "" : warning));
                wizard.setButtons(wizard.isLastStep(2) ? "FINISH" : "NEXT", wizard.nextStepAction(2),
                        "AGAIN", wizard.wrapTask(new CalibrationRunnable(wizard, 10)), null, null);
                return;
            }
            case 17: {
                FollowStep step = (FollowStep) owner;
                MicCalibrationWizard wizard = step.calibration;
                FollowStats stats = (FollowStats) argument;
                // Both limits must hold: 0.90 followed with 0.2 jumps a second is good, while 0.90
                // with 0.4 is shown in orange.
                boolean good = stats.followed >= 0.85f && stats.octaveJumpsPerSecond <= 0.30f;
                wizard.setStatus(good ? 0xFF00FF88 : 0xFFFF9800, String.format(Locale.US,
                        "Followed %.0f%% of your singing, from %s to %s, %.1f octave jumps a second.",
                        stats.followed * 100f, NoteNames.noteName(stats.lowNote), NoteNames.noteName(stats.highNote),
                        stats.octaveJumpsPerSecond));
                // The step's own kind decides whether it is the last, and AGAIN reruns kind 6 in
                // median mode and kind 4 otherwise.
                wizard.setButtons(wizard.isLastStep(step.kind) ? "FINISH" : "NEXT", wizard.nextStepAction(step.kind),
                        "AGAIN", wizard.wrapTask(new CalibrationRunnable(wizard, step.medianMode ? 6 : 4)), null, null);
                return;
            }
            case 18:
                // Cases 18 to 20 differ only in the step number and the name of the sound passed
                // to showPlaybackResult.
                MicCalibrationWizard.showPlaybackResult(((CalibrationTask2) owner).host, 3, (String) argument, 0f,
                        "the hum", null);
                return;
            case 19:
                MicCalibrationWizard.showPlaybackResult(((CalibrationTask2) owner).host, 5, (String) argument, 0f,
                        "the tones", null);
                return;
            case 20:
                MicCalibrationWizard.showPlaybackResult(((CalibrationTask2) owner).host, 4, (String) argument, 0f,
                        "the clicks", null);
                return;
            default: {
                CalibrationSoundPlayer player = (CalibrationSoundPlayer) owner;
                // For this kind trackOrChannels holds an AudioTrack.
                AudioTrack track = (AudioTrack) player.trackOrChannels;
                short[] pcm = (short[]) argument;
                // Blocking writes of 100 ms each, until the sound is queued or release() asks to stop.
                int offset = 0;
                // stopRequested is checked only between chunks, so a stop takes effect after at
                // most one more write.
                while (offset < pcm.length && !player.stopRequested) {
                    // Chunks are capped at 4800 samples, so 10000 samples are written as 4800,
                    // 4800 and 400.
                    int written = track.write(pcm, offset, Math.min(4800, pcm.length - offset));
                    // A zero or negative result ends the loop, and the rest of the sound is not
                    // written.
                    if (written <= 0) {
                        break;
                    }
                    offset += written;
                }
                return;
            }
        }
    }
}
