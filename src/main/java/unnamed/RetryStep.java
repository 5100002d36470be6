package unnamed;

import java.util.ArrayList;

/**
 * One sung note of the wizard (phase 6 lowest, 7 highest, 9 soft), or a replay of a test sound
 * step (phase 3, 4 or 5). kind 0 measures the note on the worker thread, 1 replays the sound at
 * the normal level, 2 a little louder, and 3 reports that too little voice was heard.
 */
public final class RetryStep implements Runnable {
    public final MicCalibrationWizard wizard;
    public final int phase;
    public final int kind;

    public RetryStep(MicCalibrationWizard wizard, int phase, int kind) {
        this.wizard = wizard;
        this.phase = phase;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MicCalibrationWizard.applyListeningSettings(wizard);
                long n0 = PitchTap.samplesSeen, c0 = PitchTap.inputClipped, g0 = PitchTap.gainClipped;
                // 3 seconds of voice, within 12 seconds. Loud frames without a pitch are kept, so
                // they count against the followed share.
                ArrayList<float[]> frames = MicCalibrationWizard.collectPitchFrames(wizard, 3000L, 12000L, true);
                String warning = MicCalibrationWizard.clippingWarning(wizard, n0, c0, g0);
                ArrayList<Float> pitches = new ArrayList<>();
                ArrayList<Float> levels = new ArrayList<>();
                for (float[] frame : frames) {
                    if (!Float.isNaN(frame[0])) {
                        pitches.add(frame[0]);
                        levels.add(frame[1]);
                    }
                }
                if (pitches.size() < 40) {
                    MicCalibrationWizard.postIfActive(wizard, new RetryStep(wizard, phase, 3));
                    return;
                }
                float[] p = MicCalibrationWizard.toFloatArray(pitches);
                float[] l = MicCalibrationWizard.toFloatArray(levels);
                NoteReading reading = new NoteReading();
                reading.note = MicCalibrationWizard.percentile(p, 0.5f);
                // Followed: within a semitone of the held note. Octave off: 10.5 to 13.5
                // semitones away from it.
                int near = 0, octaveOff = 0;
                for (float value : p) {
                    float distance = Math.abs(value - reading.note);
                    if (distance < 1f) near++;
                    else if (Math.abs(distance - 12f) < 1.5f) octaveOff++;
                }
                reading.followRatio = (float) near / frames.size();
                reading.octaveOffRatio = (float) octaveOff / frames.size();
                reading.levelDb = MicCalibrationWizard.percentile(l, 0.5f);
                reading.quietLevelDb = MicCalibrationWizard.percentile(l, 0.1f);
                if (phase == 6) {
                    wizard.rangeLow = reading;
                } else if (phase == 7) {
                    wizard.rangeHigh = reading;
                } else {
                    wizard.lowNoteProbe = reading;
                }
                Logger.log(wizard.activity, "calibration note " + phase + ": " + reading.note + " followed "
                        + reading.followRatio + " octave " + reading.octaveOffRatio + " level " + reading.levelDb
                        + " quiet " + reading.quietLevelDb);
                MicCalibrationWizard.postIfActive(wizard, new MultiTask(this, reading, warning, 5));
                return;
            }
            case 1:
                MicCalibrationWizard.playStep(0.35f, phase, wizard);
                return;
            case 2:
                MicCalibrationWizard.playStep(0.6f, phase, wizard);
                return;
            default:
                wizard.setStatus(0xFFFF9800, "Not enough voice was heard. Sing at your normal volume, close to the "
                        + "microphone, until the bar is full.");
                wizard.setButtons("TRY AGAIN",
                        wizard.wrapTask(new CalibrationRunnable(wizard, phase == 6 ? 2 : phase == 7 ? 3 : 5)),
                        "BACK", wizard.stepAction(wizard.backStep(phase)), null, null);
                return;
        }
    }
}
