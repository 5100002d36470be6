/*
 * Runs one step of the microphone calibration wizard, and kind chooses the step. Kinds 0 and 1
 * measure: they poll the shared PitchDetector or collect pitch frames for a few seconds and store
 * derived values on the owning MicCalibrationWizard. They then post a follow-up through
 * postIfActive: a CalibrationTask when too little data arrived, otherwise a ResultRunnable with a
 * message. Kind 7 writes the gathered values to the score_settings preferences, kind 8 clears
 * them, and the remaining kinds forward to a wizard method. The measuring kinds block their
 * calling thread for seconds.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public final class CalibrationRunnable implements Runnable
{
    public final int kind;
    public final MicCalibrationWizard owner;

    public CalibrationRunnable(MicCalibrationWizard owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        switch (kind)
        {
            case 0:
                MicCalibrationWizard.applyListeningSettings(owner);
                // The threshold is a static field shared by every detector user, and this step
                // does not restore it afterwards.
                PitchDetector.silenceThresholdDb = -70f;
                boolean tap = owner.calibrationLevel == 2;
                // The complete level (2) listens for 5000 ms and also measures mains hum. The
                // other levels listen for 2000 ms.
                long rd = tap ? 5000L : 2000L;
                // Layout as read back below: entries 2k and 2k+1 hold the two Goertzel state
                // values for tone k, entry 8 holds an accumulated power, and entry 9 holds the
                // block count.
                final double[] goertzel = new double[10];
                final double[] toneFreq = {50.0, 60.0, 100.0, 120.0};
                final double[] toneCoef = new double[4];
                // Goertzel coefficient 2cos(2πf/48000) for the mains tones and their second
                // harmonics, assuming 48 kHz input. For 50 Hz it is about 1.99996.
                for (int pk = 0; pk < 4; pk++)
                    toneCoef[pk] = 2.0 * Math.cos(2.0 * Math.PI * toneFreq[pk] / 48000);
                if (tap)
                    PitchTap.rawSink = new RawSampleSink(this, goertzel, toneCoef, 26);
                ArrayList lv = new ArrayList();
                int windows = 0;
                int confWindows = 0;
                PitchDetector det = PitchTap.detector;
                long prevStamp = det.lastUpdateNanos;
                long dst = SystemClock.uptimeMillis();
                // A window counts only when lastUpdateNanos has changed, so 8 ms polling never
                // counts one detector update twice. An interrupt ends the loop early with whatever
                // was gathered.
                while (SystemClock.uptimeMillis() - dst < rd && !Thread.currentThread().isInterrupted())
                {
                    if (det.lastUpdateNanos != prevStamp)
                    {
                        prevStamp = det.lastUpdateNanos;
                        lv.add(det.dbLevel);
                        windows++;
                        if (!Float.isNaN(det.pitchHz) && det.confidenceValue > 0.85f)
                            confWindows++;
                    }
                    // The progress bar fill is the elapsed fraction. For example, 1000 ms into a
                    // 2000 ms take gives 0.5.
                    owner.levelMeter.bar2Level = (float) (SystemClock.uptimeMillis() - dst) / rd;
                    MicCalibrationWizard.sleep(8L);
                }
                PitchTap.rawSink = null;
                float[] f = MicCalibrationWizard.toFloatArray(lv);
                // Fewer than 20 windows posts CalibrationTask 3 and leaves noiseFloorDb and
                // pitchStability unchanged.
                if (f.length < 20)
                {
                    MicCalibrationWizard.postIfActive(owner, new CalibrationTask(3, this));
                    return;
                }
                // Uses the 90th percentile of window levels, so a few loud windows do not lift the
                // floor.
                owner.noiseFloorDb = MicCalibrationWizard.percentile(f, 0.9f);
                // This is the fraction of windows that were tonal. For example, 3 of 40 gives
                // 0.075, which is above the 0.05 warning limit used further down.
                owner.pitchStability = (float) confWindows / Math.max(1, windows);
                String hf = "";
                if (tap)
                {
                    double[] mag = new double[4];
                    double totalPower;
                    synchronized (goertzel)
                    {
                        double blocks = Math.max(1.0, goertzel[9]);
                        totalPower = Math.sqrt(goertzel[8] / blocks);
                        for (int pk = 0; pk < 4; pk++)
                        {
                            double re = goertzel[2 * pk], im = goertzel[2 * pk + 1];
                            // Computes the Goertzel power s1² + s2² − coef·s1·s2, clamped at zero
                            // so rounding cannot feed sqrt a negative number. The result is then
                            // doubled and divided by the block count.
                            mag[pk] = 2.0 * Math.sqrt(Math.max(0.0, re * re + im * im
                                    - toneCoef[pk] * re * im)) / blocks;
                        }
                    }
                    // Second harmonics count half: h50 is 50 Hz plus half of 100 Hz, and h60 is 60
                    // Hz plus half of 120 Hz.
                    double h50 = mag[0] + 0.5 * mag[2], h60 = mag[1] + 0.5 * mag[3];
                    double hum50Db = Math.log10(Math.max(h50, h60) + 1e-12) * 20.0;
                    // Hum is reported only when the stronger sum exceeds 0.3·1.414 times the RMS
                    // and sits above −75 dBFS, and ties go to 60 Hz. Example: h50 0.01, h60 0.002
                    // and RMS 0.02 give a bar of 0.00848 and a level of −40 dBFS, so the result is
                    // 50 Hz.
                    owner.humFrequency = Math.max(h50, h60) > 0.3 * totalPower * 1.414 && hum50Db > -75.0
                            ? (h60 >= h50 ? 60 : 50) : 0;
                    hf = owner.humFrequency == 0 ? " No mains hum."
                            : String.format(Locale.US,
                            " Mains hum at %d Hz (%.0f dBFS): the hum filter will remove it.", owner.humFrequency,
                            Math.log10(Math.max(h50, h60)) * 20.0);
                    Logger.log(owner.activity, String.format(Locale.US,
                            "calibration room: noise %.1f dBFS, tonal %.1f%%, hum 50 %.1f / 60 %.1f / 100 %.1f / 120 %.1f dBFS, rms %.1f",
                            owner.noiseFloorDb, owner.pitchStability * 100f, MicCalibrationWizard.toDb(mag[0]), MicCalibrationWizard.toDb(mag[1]),
                            MicCalibrationWizard.toDb(mag[2]), MicCalibrationWizard.toDb(mag[3]), MicCalibrationWizard.toDb(totalPower)));
                }
                hf += owner.pitchStability > 0.05f ? String.format(Locale.US,
                        " The room has a steady tone (%.0f%% of the quiet time read as a note): a fan, the TV or a whine. Turn it off if you can.",
                        owner.pitchStability * 100f) : "";
                MicCalibrationWizard.postIfActive(owner, new ResultRunnable(this, 14, hf));
                return;

            case 1:
                MicCalibrationWizard.applyListeningSettings(owner);
                // Counters are snapshotted first, so clippingWarning reports only clipping during this
                // take.
                final long n0 = PitchTap.samplesSeen, c0 = PitchTap.inputClipped, g0 = PitchTap.gainClipped;
                final long dl1 = owner.calibrationLevel == 2 ? 3000L : 2000L;
                ArrayList s = MicCalibrationWizard.collectPitchFrames(owner, dl1, 10000L, false);
                final String cm = MicCalibrationWizard.clippingWarning(owner, n0, c0, g0);
                // Each frame is a float[] with a MIDI note at [0] and a level at [1]. Fewer than
                // 40 frames posts CalibrationTask 6 instead of results.
                if (s.size() < 40)
                {
                    MicCalibrationWizard.postIfActive(owner, new CalibrationTask(6, this));
                    return;
                }
                float[] p = new float[s.size()], cf = new float[s.size()];
                for (int i = 0; i < p.length; i++)
                {
                    p[i] = ((float[]) s.get(i))[0];
                    cf[i] = ((float[]) s.get(i))[1];
                }
                float midi = MicCalibrationWizard.percentile(p, 0.5f);
                owner.noteValue = midi;
                // The interquartile spread in semitones times 50 gives half the spread in cents. A
                // 0.4 semitone spread gives 20.
                owner.centsTolerance = (MicCalibrationWizard.percentile(p, 0.75f) - MicCalibrationWizard.percentile(p, 0.25f)) * 50f;
                // The lower quartile of frame levels is a level that three quarters of the sung
                // frames reach.
                float loud = MicCalibrationWizard.percentile(cf, 0.25f);
                owner.ceilingDb = loud;
                float nf = !Float.isNaN(owner.noiseFloorDb) ? owner.noiseFloorDb : -70f;
                // The gate starts at the midpoint, is raised to at least 6 dB above the floor,
                // then cut to at most 6 dB below the singing level, then clamped to −70..−30. The
                // cut comes last, so it wins when the gap is under 12 dB. Example: floor −50 and
                // level −45 give −47, raised to −44, then cut to −51.
                int sug = Math.round((nf + loud) / 2f);
                sug = Math.max(sug, Math.round(nf + 6f));
                sug = Math.min(sug, Math.round(loud - 6f));
                owner.savedSensitivity = PitchSettings.clamp(sug, -70, -30);
                // Converts the MIDI note to Hz using note 69 = 440 Hz. Anything above 392 Hz
                // selects range index 2, so note 69 gives 2 and note 60 (about 262 Hz) gives 0.
                double hz = 440.0 * Math.pow(2.0, (midi - 69) / 12.0);
                owner.voiceRangeIndex = hz > 392.0 ? 2 : 0;
                MicCalibrationWizard.postIfActive(owner, new ResultRunnable(this, 15, cm));
                return;
            case 2:
                MicCalibrationWizard.startNote(owner, 6);
                return;
            case 3:
                MicCalibrationWizard.startNote(owner, 7);
                return;

            case 4:
                MicCalibrationWizard.startSlide(owner, false);
                return;

            case 5:
                MicCalibrationWizard.startNote(owner, 9);
                return;

            case 6:
                MicCalibrationWizard.startSlide(owner, true);
                return;
            case 7:
                // Level 2 with a proposal saves the full tuned set. Every other case saves only
                // the measured gate and voice range, skipping null fields.
                SharedPreferences.Editor edt = owner.activity.getSharedPreferences("score_settings", Context.MODE_PRIVATE).edit();
                if (owner.calibrationLevel == 2 && owner.proposal != null)
                {
                    // voiceLowIndex is −1 after a reset, so the custom range and window are
                    // written only once a range was found. Window 512 maps to 0, 768 to 1, and any
                    // other size to 2.
                    if (owner.voiceLowIndex >= 0)
                    {
                        edt.putInt("pitch_voice_range", 4)
                                .putInt("pitch_custom_low_note", owner.voiceLowIndex)
                                .putInt("pitch_custom_high_note", owner.voiceHighIndex)
                                .putInt("pitch_window", owner.proposal.windowSize == 512 ? 0 : owner.proposal.windowSize == 768 ? 1 : 2);
                    }
                    // lowBoost is stored in steps of 6 by integer division, so 12 becomes 2 and 7
                    // becomes 1.
                    edt.putInt("pitch_low_boost", owner.proposal.lowBoost / 6)
                            .putInt("pitch_certainty", owner.proposal.certainty)
                            .putInt("pitch_octave_check", owner.proposal.octaveCheck)
                            .putInt("pitch_filter", owner.proposal.filter)
                            .putInt("pitch_gate_db", owner.gateDb)
                            .putInt("pitch_smoothing", owner.smoothingLevel);
                    if (owner.registerOffsets != null)
                        for (int r = 0; r < 4; r++)
                            edt.putInt(PitchSettings.registerPrefKeys[r], owner.registerOffsets[r]);
                }
                else
                {
                    if (owner.savedSensitivity != null)
                        edt.putInt("pitch_gate_db", owner.savedSensitivity);
                    if (owner.voiceRangeIndex != null)
                        edt.putInt("pitch_voice_range", owner.voiceRangeIndex);
                }
                if (owner.pitchCorrectionCents != null)
                    edt.putInt("pitch_trim_cents", owner.pitchCorrectionCents);
                edt.apply();
                if (owner.timingOffset != null)
                    PitchSettings.saveOffset(owner.activity, owner.computeOffset());
                Logger.log(owner.activity, "calibration saved (" + (owner.calibrationLevel == 2 ? "complete"
                        : owner.calibrationLevel == 1 ? "full" : "quick") + "): "
                        + (owner.proposal != null ? owner.proposal + ", gate " + owner.gateDb : "gate " + owner.savedSensitivity + " range " + owner.voiceRangeIndex)
                        + ", trim " + owner.pitchCorrectionCents
                        + (owner.registerOffsets != null ? ", registers " + Arrays.toString(owner.registerOffsets) : "")
                        + ", offset " + (owner.timingOffset != null ? owner.computeOffset() : null));
                Toast.makeText(owner.activity, "Calibration saved", Toast.LENGTH_SHORT).show();
                owner.dialog.dismiss();
                return;
            case 8:
                owner.humFrequency = null;
                owner.smoothingLevel = null;
                owner.gateDb = null;
                owner.timingOffset = null;
                owner.voiceRangeIndex = null;
                owner.savedSensitivity = null;
                owner.timingJitter = null;
                owner.pitchCorrectionCents = null;
                // NaN rather than zero marks these values as unmeasured, and kind 1 tests
                // noiseFloorDb for NaN.
                owner.pitchStability = owner.centsTolerance = owner.noteValue = owner.ceilingDb = owner.noiseFloorDb = Float.NaN;
                owner.toneResults = null;
                owner.registerOffsets = null;
                owner.lowNoteProbe = null;
                owner.rangeHigh = null;
                owner.rangeLow = null;
                owner.checkResult = null;
                owner.slideResult = null;
                owner.proposal = null;
                owner.voiceHighIndex = owner.voiceLowIndex = -1;
                owner.peakGainClip = owner.peakInputClip = 0f;
                owner.showStep(0);
                return;
            case 9:
                MicCalibrationWizard.startRoomListening(owner);
                return;

            case 10:
                MicCalibrationWizard.startSteadyNote(owner);
                return;

            case 11:
                owner.playHum(0.35f);
                return;
            case 12:
                owner.playTones(0.35f);
                return;
            default:
                owner.playClicks(0.35f);
                return;
        }
    }
}
