/*
 * Measures for eight seconds how steadily the pitch detector follows a voice, after applying
 * either the calibration's proposal and gate (median mode) or its listening settings. run() polls
 * PitchTap.detector and handles each new frame once. It drives the calibration's
 * levelMeter.bar2Level as a progress bar, stores FollowStats in checkResult or slideResult, and
 * posts the result back through postIfActive. It blocks its thread for the whole window.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;

public final class FollowStep implements Runnable {
    public final MicCalibrationWizard calibration;
    public final boolean medianMode;
    public final int kind;

    public FollowStep(MicCalibrationWizard calibration, boolean medianMode, int kind) {
        this.calibration = calibration;
        this.medianMode = medianMode;
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.medianMode) {
            PitchDetector.publishSettings(this.calibration.proposal);
            PitchDetector.silenceThresholdDb = this.calibration.gateDb.intValue();
        } else {
            MicCalibrationWizard.applyListeningSettings(this.calibration);
        }
        PitchDetector detector = PitchTap.detector;
        // Noise floor plus 6 dB, with -70 dB assumed when no floor was measured (NaN): a floor of
        // -55 gives -49.
        float threshold = (Float.isNaN(this.calibration.noiseFloorDb) ? -70.0f : this.calibration.noiseFloorDb) + 6.0f;
        long lastUpdate = detector.lastUpdateNanos;
        long startMillis = SystemClock.uptimeMillis();
        ArrayList pitches = new ArrayList<>();
        // 99 keeps the first pitched frame from counting as a jump.
        int framesSincePitch = 99;
        float lastPitch = Float.NaN;
        int activeFrames = 0;
        int pitchedFrames = 0;
        int jumps = 0;
        // sample the detector for eight seconds
        while (SystemClock.uptimeMillis() - startMillis < 8000L && !Thread.currentThread().isInterrupted()) {
            if (detector.lastUpdateNanos != lastUpdate) {
                lastUpdate = detector.lastUpdateNanos;
                float pitch;
                if (this.medianMode) {
                    pitch = detector.medianPitch;
                } else {
                    pitch = detector.pitchHz;
                }
                if (detector.dbLevel > threshold || !Float.isNaN(pitch)) {
                    activeFrames++;
                }
                if (!Float.isNaN(pitch)) {
                    pitchedFrames++;
                    pitches.add(Float.valueOf(pitch));
                    // A jump is a change above 7.0 between pitched frames at most two unpitched
                    // frames apart: 220, NaN, 235 counts one.
                    if (!Float.isNaN(lastPitch) && framesSincePitch <= 2 && Math.abs(pitch - lastPitch) > 7.0f) {
                        jumps++;
                    }
                    lastPitch = pitch;
                    framesSincePitch = 0;
                } else {
                    framesSincePitch++;
                }
            }
            this.calibration.levelMeter.bar2Level = (float) (SystemClock.uptimeMillis() - startMillis) / 8000L;
            MicCalibrationWizard.sleep(8L);
        }
        // Under 30 pitched frames nothing is stored, and CalibrationTask kind 11 is posted
        // instead.
        if (pitchedFrames < 30) {
            MicCalibrationWizard.postIfActive(this.calibration, new CalibrationTask(11, this));
            return;
        }
        FollowStats followStats = new FollowStats();
        // Pitched frames always count as active too, so the ratio stays within 0..1: 120 of 150
        // gives 0.8.
        followStats.followed = Math.min(1.0f, (float) pitchedFrames / Math.max(1, activeFrames));
        // 4 jumps in the 8-second window give 0.5 per second.
        followStats.octaveJumpsPerSecond = jumps / (8000L / 1000.0f);
        float[] values = MicCalibrationWizard.toFloatArray(pitches);
        followStats.lowNote = MicCalibrationWizard.percentile(values, 0.05f);
        followStats.highNote = MicCalibrationWizard.percentile(values, 0.95f);
        if (this.medianMode) {
            this.calibration.checkResult = followStats;
        } else {
            this.calibration.slideResult = followStats;
        }
        MicCalibrationWizard.postIfActive(this.calibration, new ResultRunnable(this, 17, followStats));
    }
}
