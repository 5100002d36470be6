/*
 * Plays a synthesized calibration signal through CalibrationSoundPlayer while the host's monitor
 * is muted, listens through the microphone, and turns what it hears into host settings. The click
 * mode installs a RawSampleSink on PitchTap.rawSink before playback and removes it before
 * releasing the player, then finds each click in the captured samples with a 700 Hz Goertzel
 * filter. The two tone modes instead poll PitchTap.detector for fresh estimates while the sound
 * plays. Readings are reduced with medians and median absolute deviations, written into host
 * fields, and a result runnable is posted; too few usable readings post a ResultRunnable carrying
 * a code and any playback error instead.
 */
package unnamed;

import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Runs one calibration pass on a worker thread: mode 0 plays a single tone, mode 1 a seven-note
 * sweep, and any other value measures click latency. Each result is handed back to the host
 * through postIfActive.
 */
public final class CalibrationTask2 implements Runnable {
    public final int mode;

    public final MicCalibrationWizard host;

    /**
     * Output gain multiplied into every synthesized sample; clicks peak at volume × 32767, and
     * sweep notes scale it further by register.
     */
    public final float volume;

    public CalibrationTask2(float volume, int mode, MicCalibrationWizard host) {
        this.mode = mode;
        this.host = host;
        this.volume = volume;
    }

    @Override
    public final void run() {
        switch (mode) {
            default:
                // Click latency: up to two rounds of eight 700 Hz clicks, stopping early once
                // the measured delays agree closely enough.
                ArrayList<Float> all = new ArrayList<>();
                // Muted before any click is played and unmuted only after the last round has
                // finished.
                host.setMonitorMuted(true);
                String toneError = null;
                // A second round runs only when the first leaves the jitter check unmet; an
                // interrupt ends the loop before another round starts.
                for (int round = 0; round < 2 && !Thread.currentThread().isInterrupted(); round++) {
                    ArrayList<Float> roundDelays = new ArrayList<>();
                    {
                        float volume = this.volume;
                        host.getClass();
                        // 264000 samples is 5.5 s at the 48000 Hz rate used by all the timing
                        // arithmetic below; samples outside the clicks stay zero, so the gaps are
                        // silence.
                        short[] buffer = new short[264000];
                        for (int click = 0; click < 8; click++) {
                            // 0x4b00 = 19200 and 0x7080 = 28800, so clicks start at 0.4 s and then
                            // every 0.6 s; click 7 begins at sample 220800 and its 1440 samples
                            // (30 ms) end at 222240, inside the buffer.
                            int start = (click * 0x7080) + 0x4b00;
                            for (int i = 0; i < 1440; i++) {
                                double position = i;
                                // Hann window: 0 at i = 0, 1 at i = 720 and falling back toward 0
                                // at the end, so each burst starts and stops without an abrupt
                                // step.
                                double hann = 0.5 - 0.5 * Math.cos((Math.PI * 2d) * position / 1440d);
                                int sample = (int) (Math.sin(position * (Math.PI * 2d * 700) / 48000)
                                        * (volume * 32767f * hann));
                                buffer[start + i] = (short) sample;
                            }
                        }

                        // Room for 384000 captured samples, 8 s at 48 kHz, more than the 6.1 s the
                        // playback loop waits.
                        float[] levels = new float[384000];
                        long[] times = new long[384000];
                        // The raw sink fills levels and times with captured samples and
                        // advances cursor[0].
                        int[] cursor = {0};
                        // Installed before the player is created so capture is already running
                        // when the first sample plays.
                        PitchTap.rawSink = new RawSampleSink(cursor, levels, times, 0);
                        CalibrationSoundPlayer audio =
                                CalibrationSoundPlayer.create(buffer);
                        // Opening the output failed: the sink is removed again and the error ends
                        // the round loop below.
                        if (audio == null) {
                            PitchTap.rawSink = null;
                            toneError = "Crescendo could not open the speakers for the clicks.";
                        } else playback: {
                            // Expected time of each click's first sample, on the System.nanoTime
                            // clock that AudioTimestamp.nanoTime also uses.
                            long[] events = new long[8];
                            boolean stamped = false;
                            try {
                                long startNanos = System.nanoTime();
                                AudioTimestamp timestamp = new AudioTimestamp();
                                long startedAt = SystemClock.uptimeMillis();
                                // 264000 × 1000 / 48000 = 5500 ms of audio plus 600 ms slack, so
                                // the loop waits 6100 ms unless interrupted.
                                long playMs = 264000L * 1000 / 48000 + 600;
                                while (SystemClock.uptimeMillis() - startedAt < playMs
                                        && !Thread.currentThread().isInterrupted()) {
                                    // Schedule the clicks from the first usable playback timestamp.
                                    if (!stamped
                                            && ((AudioTrack) audio.trackOrChannels).getTimestamp(timestamp)
                                            && timestamp.framePosition > 0) {
                                        for (int click = 0; click < 8; click++) {
                                            long frame = 0x7080L * click + 0x4b00;
                                            // Projects from the stamped frame: with framePosition
                                            // 4800 at time T, click 0 (frame 19200) lands at T +
                                            // 14400 / 48000 s = T + 300 ms.
                                            events[click] = timestamp.nanoTime
                                                    + (long) ((frame - timestamp.framePosition)
                                                    * 1e9 / 48000);
                                        }
                                        stamped = true;
                                    }
                                    // Progress across both rounds: round 0 fills 0 to 0.5 and
                                    // round 1 fills 0.5 to 1; 3050 ms into round 1 gives (1 + 0.5)
                                    // / 2 = 0.75.
                                    host.levelMeter.bar2Level = (round
                                            + (float) (SystemClock.uptimeMillis() - startedAt) / playMs)
                                            / 2;
                                    // Polls every 20 ms, which also sets how finely the 6100 ms
                                    // deadline is observed.
                                    MicCalibrationWizard.sleep(20);
                                }
                                // Without a timestamp, estimate from when playback was started.
                                if (!stamped) {
                                    // Assumes the first sample played at startNanos, so any output
                                    // delay before playback shows up inside the measured delays.
                                    for (int click = 0; click < 8; click++) {
                                        events[click] = startNanos + (long) ((0x4b00
                                                + 0x7080L * click) * 1e9 / 48000);
                                    }
                                }
                            } finally {
                                // Runs even when the loop throws, so the sink never outlives this
                                // round's arrays.
                                PitchTap.rawSink = null;
                                Logger.log(host.activity, "calibration clicks: played "
                                        + audio.getFramesPlayed() + " of 264000 frames to "
                                        + audio.describeOutput());
                                // Taken before release(); zero frames means no click reached the
                                // output, so the capture holds nothing to analyse.
                                boolean captureSilent = audio.getFramesPlayed() == 0;
                                audio.release();

                                if (captureSilent) {
                                    // Leaving here also drops any exception from the playback loop.
                                    toneError = "The box did not play the clicks. Check that the TV is not muted.";
                                    break playback;
                                }
                            }

                            int scanned;
                            // Number of samples the sink has written so far, read under the cursor
                            // array's monitor.
                            synchronized (cursor) { scanned = cursor[0]; }
                            // 96-sample analysis windows in 48-sample hops.
                            int blockCount = Math.max(0, (scanned - 96) / 48);
                            // Fewer than 100 windows means under 4896 captured samples; the round
                            // then adds no delays but is not treated as an error.
                            if (blockCount >= 100) {
                                // Goertzel energy at 700 Hz per window, stamped with the capture time.
                                double[] burstEnergy = new double[blockCount];
                                long[] windowStart = new long[blockCount];
                                {
                                    final int windowSize = 96;
                                    // Goertzel recurrence coefficient 2·cos(2π·700/48000) tunes
                                    // each window to the 700 Hz click frequency.
                                    double coefficient =
                                            2d * Math.cos(2d * Math.PI * 700 / 48000);
                                    for (int bin = 0; bin < blockCount; bin++) {
                                        double previous = 0;
                                        double before = 0;
                                        int base = bin * 48;
                                        for (int sample = 0; sample < windowSize; sample++) {
                                            double next = levels[base + sample]
                                                    + coefficient * previous - before;
                                            before = previous;
                                            previous = next;
                                        }
                                        // Squared magnitude of the 700 Hz component from the last
                                        // two recurrence states: s1² + s2² − c·s1·s2.
                                        burstEnergy[bin] = previous * previous
                                                + before * before
                                                - coefficient * previous * before;
                                        // Stamp is the capture time of the sample 48 into the
                                        // window, its midpoint.
                                        windowStart[bin] = times[base + 48];
                                    }
                                }
                                double[] sorted = burstEnergy.clone();
                                Arrays.sort(sorted);
                                // Median window energy serves as the noise floor: eight 30 ms
                                // clicks cover under 5% of the 5.5 s, so most windows hold only
                                // background. The 1e-10 floor keeps both thresholds above zero in
                                // digital silence.
                                double baseline = Math.max(sorted[blockCount / 2], 1e-10);
                                for (int click = 0; click < 8; click++) {
                                    // Look for each click within 500 ms after its expected time.
                                    long clickNanos = events[click];
                                    // Neighbouring search spans do not overlap, since 500 ms is
                                    // shorter than the 600 ms click spacing.
                                    long windowEnd = clickNanos + 500000000L;
                                    double peak = 0;
                                    for (int bin = 0; bin < blockCount; bin++) {
                                        if (windowStart[bin] >= clickNanos
                                                && windowStart[bin] < windowEnd) {
                                            peak = Math.max(peak, burstEnergy[bin]);
                                        }
                                    }
                                    if (peak < 25 * baseline) {
                                        // Not heard above the noise floor.
                                        continue;
                                    }
                                    // Take the first window past the threshold and interpolate the
                                    // crossing time between it and the window before.
                                    double threshold = Math.max(15 * baseline, peak * 0.3);
                                    // Threshold is the larger of 15× the floor and 30% of the
                                    // peak; starting at bin 1 keeps bin − 1 valid. Example: floor
                                    // 1 and peak 100 give threshold 30; energies 10 then 50 give
                                    // half = (30 − 10) / (50 − 10) = 0.5, placing the crossing
                                    // midway between the two window stamps.
                                    for (int bin = 1; bin < blockCount; bin++) {
                                        if (windowStart[bin] < clickNanos || windowStart[bin] >= windowEnd) continue;
                                        if (burstEnergy[bin] >= threshold) {
                                            // Equal energies would divide by zero, so the crossing
                                            // is then taken at the earlier stamp.
                                            double half = burstEnergy[bin] == burstEnergy[bin - 1]
                                                    ? 0
                                                    : (threshold - burstEnergy[bin - 1])
                                                    / (burstEnergy[bin] - burstEnergy[bin - 1]);
                                            // Clamped to [0, 1] so the crossing stays between the
                                            // two stamps.
                                            half = Math.max(0, Math.min(1, half));
                                            double crossingNanos = windowStart[bin - 1]
                                                    + half * (windowStart[bin] - windowStart[bin - 1]);
                                            // Delay in milliseconds from the expected play time to
                                            // the interpolated crossing.
                                            roundDelays.add((float) ((crossingNanos
                                                    - clickNanos) / 1e6));
                                            break;
                                        }
                                    }
                                }
                                Logger.log(host.activity,
                                        "calibration clicks round " + (round + 1) + ": "
                                                + roundDelays
                                                + (stamped ? "" : " (estimated, no timestamp)"));
                            }
                            toneError = null;
                        }

                        // Delays from every round are pooled for the jitter check and the final
                        // statistics.
                        all.addAll(roundDelays);
                        // A speaker error ends measuring; the delays pooled so far are still
                        // evaluated below.
                        if (toneError != null) break;
                        {
                            // Stop after the first round when enough delays agree.
                            float[] collected = MicCalibrationWizard.toFloatArray(all);
                            // 1.48 × MAD estimates the standard deviation of normally spread data;
                            // fewer than 6 pooled delays count as infinite jitter, forcing a
                            // second round.
                            float roundJitter = collected.length < 6
                                    ? Float.POSITIVE_INFINITY
                                    : 1.48f * MicCalibrationWizard.medianAbsoluteDeviation(collected);
                            // 12 ms or less of estimated jitter is enough to skip the second
                            // round.
                            if (roundJitter <= 12f) break;
                        }
                    }
                }
                host.tonePlot.animate = false;

                host.setMonitorMuted(false);
                float[] mics = MicCalibrationWizard.toFloatArray(all);
                // Drop delays far from the median before taking the final values.
                if (mics.length >= 3) {
                    // Rough center for the outlier fence; with fewer than 3 delays this filtering
                    // is skipped and the at-least-5 check below fails anyway.
                    float rough = MicCalibrationWizard.percentile(mics, 0.5f);
                    // Fence is max(15 ms, 4.44 × MAD), about three robust standard deviations but
                    // never narrower than 15 ms. Example: median 120 with MAD 2 gives max(15,
                    // 8.88) = 15, keeping 130 and dropping 140.
                    float fence = Math.max(15, 4.44f * MicCalibrationWizard.medianAbsoluteDeviation(mics));
                    ArrayList<Float> core = new ArrayList<>();
                    for (float value : mics) {
                        if (Math.abs(value - rough) <= fence) core.add(value);
                    }
                    mics = MicCalibrationWizard.toFloatArray(core);
                }
                // Fewer than 5 delays after filtering posts failure code 20 with toneError, which
                // is null when playback itself worked.
                if (mics.length < 5) {
                    MicCalibrationWizard.postIfActive(host, new ResultRunnable(this, 20, toneError));
                    return;
                }
                float center = MicCalibrationWizard.percentile(mics, 0.5f);
                // Offset in whole ms is the median filtered delay; jitter below is 1.48 × MAD of
                // those same delays.
                host.timingOffset = Math.round(center);
                host.timingJitter = Math.round(1.48f * MicCalibrationWizard.medianAbsoluteDeviation(mics));
                int clicksHeard = mics.length;

                // Success path: passes the unrounded median and the number of clicks kept after
                // filtering.
                MicCalibrationWizard.postIfActive(host, new ClickResultTask(this, center, clicksHeard));
                return;
            case 0:
                // Single 220 Hz tone, compared against MIDI note 57.
                MicCalibrationWizard.applyListeningSettings(host);
                int toneSamples = 96000;
                // 220 Hz is MIDI note 57, since 440 × 2^((57 − 69) / 12) = 220, which is why
                // readings are compared with 57 below.
                double frequency = 220;
                short[] pulse = MicCalibrationWizard.synthesizeTone(frequency, volume, toneSamples);
                host.setMonitorMuted(true);
                String err = null;
                CalibrationSoundPlayer player = CalibrationSoundPlayer.create(pulse);
                ArrayList<Float> reading = new ArrayList<>();
                if (player == null) {
                    err = "Crescendo could not open the speakers for the test sound.";
                } else try {
                    PitchDetector detector = PitchTap.detector;
                    // Remembering the detector's last update time means only estimates made after
                    // this point are taken.
                    long seen = detector.lastUpdateNanos;
                    long start = SystemClock.uptimeMillis();
                    long pulseDurationMs = 2200;
                    boolean playerPlaying = false;
                    while (SystemClock.uptimeMillis() - start < pulseDurationMs
                            && !Thread.currentThread().isInterrupted()) {
                        long elapsed = SystemClock.uptimeMillis() - start;
                        // After 700 ms, check once that frames were actually played.
                        if (!playerPlaying && elapsed > 700) {
                            // The playerPlaying flag makes this log and check run once, at the
                            // first poll after 700 ms.
                            Logger.log(host.activity,
                                    "calibration tone: played " + player.getFramesPlayed()
                                            + " frames to " + player.describeOutput());
                            if (player.getFramesPlayed() == 0) {
                                host.getClass();
                                err = "The box did not play the test sound ("
                                        + player.describeOutput()
                                        + "). Check that the TV is not muted and that no other app is using the speakers.";
                                // Stops listening; the finally block still releases the player,
                                // and err later goes out with failure code 18.
                                break;
                            }
                            playerPlaying = true;
                        }
                        // A changed lastUpdateNanos marks a fresh estimate since the previous
                        // poll.
                        if (detector.lastUpdateNanos != seen) {
                            seen = detector.lastUpdateNanos;
                            // pitchHz is treated as a MIDI note number here: it is compared with
                            // 57 and differences are scaled by 100 to get cents.
                            float pitch = detector.pitchHz;
                            // Only readings between 500 ms and 1900 ms count.
                            if (elapsed > 500 && elapsed < pulseDurationMs - 300
                                    && !Float.isNaN(pitch)) {
                                reading.add(pitch);
                            }
                        }
                        // Progress bar runs from 0 to 1 over the 2200 ms listen.
                        host.levelMeter.bar2Level = (float) elapsed / pulseDurationMs;
                        MicCalibrationWizard.sleep(8);
                    }
                } finally { player.release(); }
                host.setMonitorMuted(false);
                host.tonePlot.animate = false;
                ArrayList<Float> others = new ArrayList<>();
                // Keeps only readings whose GuideChannel.wrapOctave cents offset from the tone is
                // under 250; the rest are dropped before counting.
                for (float value : MicCalibrationWizard.toFloatArray(reading)) {
                    if (Math.abs(GuideChannel.wrapOctave((value - 57) * 100d)) < 250) {
                        others.add(value);
                    }
                }
                reading = others;
                // At least 12 kept readings are required; otherwise failure code 18 is posted with
                // err, null if playback worked.
                if (reading.size() < 12) {
                    MicCalibrationWizard.postIfActive(host, new ResultRunnable(this, 18, err));
                    return;
                }
                float median = MicCalibrationWizard.percentile(
                        MicCalibrationWizard.toFloatArray(reading), 0.5f);
                double centsOff = GuideChannel.wrapOctave((median - 57) * 100d);
                // Interquartile range in note units × 50, i.e. half the IQR in cents: quartiles
                // 56.9 and 57.1 give 0.2 × 50 = 10.
                float spreadCents = (MicCalibrationWizard.percentile(
                        MicCalibrationWizard.toFloatArray(reading), 0.75f)
                        - MicCalibrationWizard.percentile(
                        MicCalibrationWizard.toFloatArray(reading), 0.25f))
                        * 50f;
                // Correction is the negated offset rounded to whole cents; offsets under 4 cents
                // give no correction and the rest are limited to ±300, so 12 cents sharp gives
                // −12.
                int counter = (int) Math.round(-centsOff);
                counter = Math.abs(counter) < 4 ? 0 : counter;
                host.pitchCorrectionCents = PitchSettings.clamp(counter, -300, 300);
                // Built from the stored correction, so a clamped value is the one reported.
                String inTune = host.pitchCorrectionCents == 0
                        ? String.format(Locale.US,
                        "In tune: the microphone heard the tone within %.0f cents. No correction needed.",
                        Math.abs(centsOff))
                        : String.format(Locale.US,
                        "The microphone hears %.0f cents %s. Crescendo will correct by %+d cents.",
                        Math.abs(centsOff), centsOff > 0 ? "sharp" : "flat",
                        host.pitchCorrectionCents);
                // Success path: posts the message together with the spread in cents.
                MicCalibrationWizard.postIfActive(host, new CaptureTask(this, inTune, spreadCents, 1));
                return;
            case 1:
                // Sweep of seven notes, each 86400 samples long, 98400 samples apart.
                MicCalibrationWizard.applyListeningSettings(host);
                // Note n occupies samples 98400n + 9600 up to 98400n + 96000: 9600 silent samples
                // lead in, 12000 separate consecutive notes, and 12000 follow the last note (6 ×
                // 98400 + 96000 = 686400 of 698400).
                short[] samples = new short[698400];
                float renderVolume;
                for (int note = 0; note < 7; note++) {
                    double element = MicCalibrationWizard.TONE_MIDI_NOTES[note];
                    // Equal-tempered frequency of the MIDI note; note 69 gives 440 Hz.
                    double pitchHz = 440 * Math.pow(2, (element - 69) / 12);
                    renderVolume = volume;
                    int currentMidi = MicCalibrationWizard.TONE_MIDI_NOTES[note];
                    // Higher notes are rendered quieter: × 0.65 from MIDI 74 up, × 0.8 from 69 to
                    // 73, full volume below.
                    float noteVolume = currentMidi >= 74 ? 0.65f : currentMidi >= 69 ? 0.8f : 1f;
                    short[] tone = MicCalibrationWizard.synthesizeTone(pitchHz, renderVolume * noteVolume, 86400);
                    System.arraycopy(tone, 0, samples, note * 98400 + 9600, 86400);
                }
                host.setMonitorMuted(true);
                String err2 = null;
                ArrayList<float[]> capture = new ArrayList<>();
                CalibrationSoundPlayer sweepPlayer = CalibrationSoundPlayer.create(samples);
                // 698400 × 1000 / 48000 = 14550 ms of audio plus 500 ms, so listening lasts 15050
                // ms.
                long sweepTimeoutMs = 698400L * 1000 / 48000 + 500;
                if (sweepPlayer == null) {
                    err2 = "Crescendo could not open the speakers for the test sound.";
                } else try {
                    PitchDetector detector = PitchTap.detector;
                    long seen = detector.lastUpdateNanos;
                    long startTime = SystemClock.uptimeMillis();
                    boolean playerPlaying = false;
                    while (SystemClock.uptimeMillis() - startTime < sweepTimeoutMs
                            && !Thread.currentThread().isInterrupted()) {
                        long elapsed = SystemClock.uptimeMillis() - startTime;
                        // Same one-time check at 700 ms as in the single-tone mode; silent output
                        // sets err2 and stops listening.
                        if (!playerPlaying && elapsed > 700) {
                            Logger.log(host.activity,
                                    "calibration sweep: played " + sweepPlayer.getFramesPlayed()
                                            + " frames to " + sweepPlayer.describeOutput());
                            if (sweepPlayer.getFramesPlayed() == 0) {
                                host.getClass();
                                err2 = "The box did not play the test sound ("
                                        + sweepPlayer.describeOutput()
                                        + "). Check that the TV is not muted and that no other app is using the speakers.";
                                break;
                            }
                            playerPlaying = true;
                        }
                        if (detector.lastUpdateNanos != seen) {
                            seen = detector.lastUpdateNanos;
                            float pitch = detector.pitchHz;
                            // Keep every reading with its time; NaN readings count as misses.
                            capture.add(new float[]{elapsed, pitch});
                        }
                        // Progress over the full 15050 ms listen.
                        host.levelMeter.bar2Level = (float) elapsed / sweepTimeoutMs;
                        MicCalibrationWizard.sleep(8);
                    }
                } finally { sweepPlayer.release(); }
                host.setMonitorMuted(false);
                host.tonePlot.animate = false;

                int trustedNotes = 0;
                ArrayList<Float> offs = new ArrayList<>();
                // Per note: MIDI pitch, share of readings within 250 cents, median cents, octave share.
                float[][] tones = new float[7][];
                for (int i = 0; i < 7; i++) {
                    float midi = MicCalibrationWizard.TONE_MIDI_NOTES[i];
                    long noteOffset = i * 98400L;
                    // Windows skip the first 450 ms and last 150 ms of each note: note 0 plays 200
                    // to 2000 ms, giving 650 to 1850 ms; note 1 plays 2250 to 4050 ms, giving 2700
                    // to 3900 ms.
                    long noteStart = (9600L + noteOffset) * 1000 / 48000 + 450;
                    long noteEnd = (noteOffset + 96000L) * 1000 / 48000 - 150;
                    ArrayList<Float> centsInWindow2 = new ArrayList<>();
                    int won = 0;
                    int octaveWins = 0;
                    int total = 0;
                    // Every captured entry is scanned for each note; total counts each in-window
                    // reading, NaN included.
                    for (float[] sample : capture) {
                        if (sample[0] >= noteStart && sample[0] < noteEnd) {
                            total++;
                            if (!Float.isNaN(sample[1])) {
                                // Deviation from the note in cents: a reading 0.1 above the note
                                // gives 10 cents.
                                float currentCents = (sample[1] - midi) * 100;
                                if (Math.abs(currentCents) < 250) {
                                    won++;
                                    centsInWindow2.add(currentCents);
                                } else if (Math.abs(Math.abs(currentCents) - 1200) < 250) {
                                    octaveWins++;
                                }
                            }
                        }
                    }
                    float hitShare = total == 0 ? 0 : (float) won / total;
                    // A note needs at least 8 in-range readings for a median; otherwise its cents
                    // are NaN.
                    float cents = centsInWindow2.size() < 8 ? Float.NaN
                            : MicCalibrationWizard.percentile(MicCalibrationWizard.toFloatArray(centsInWindow2), 0.5f);
                    tones[i] = new float[]{midi, hitShare, cents,
                            total == 0 ? 0 : (float) octaveWins / total};
                    // A trusted note needs hits in half or more of its in-window readings plus a
                    // median; only trusted notes feed the overall correction.
                    if (hitShare >= 0.5
                            && !Float.isNaN(cents)) {
                        trustedNotes++;
                        offs.add(cents);
                    }
                }
                // Fewer than 3 trusted notes posts failure code 19 with err2.
                if (trustedNotes < 3) {
                    MicCalibrationWizard.postIfActive(host, new ResultRunnable(this, 19, err2));
                    return;
                }
                // Stored as computed, including rows whose cents are NaN.
                host.toneResults = tones;
                float median2 = MicCalibrationWizard.percentile(
                        MicCalibrationWizard.toFloatArray(offs), 0.5f);
                // Overall correction comes from the median of trusted notes' cents, with the same
                // 4-cent dead zone and ±300 limit as the single tone.
                int counterOffset = Math.round(-median2);
                host.pitchCorrectionCents = Math.abs(counterOffset) < 4 ? 0
                        : PitchSettings.clamp(counterOffset, -300, 300);

                // Per-register offsets relative to the overall median, from every other note.
                host.registerOffsets = new int[4];
                for (int register = 0; register < 4; register++) {
                    // Registers use notes 0, 2, 4 and 6; an untrusted note leaves its register at
                    // 0.
                    float registerCents = tones[register * 2][2];
                    if (tones[register * 2][1] < 0.5 || Float.isNaN(registerCents)) {
                        continue;
                    }
                    // Offset relative to the overall median, limited to ±100: a note at +20 cents
                    // with a median of +8 gets −12.
                    int registerOffset = Math.round(-(registerCents - median2));
                    host.registerOffsets[register] = Math.abs(registerOffset) < 4 ? 0
                            : PitchSettings.clamp(registerOffset, -100, 100);
                }
                Logger.log(host.activity, "calibration sweep: "
                        + MicCalibrationWizard.formatTones(tones) + " -> trim " + host.pitchCorrectionCents
                        + " registers " + Arrays.toString(host.registerOffsets));
                // True when at least one of the seven notes was not trusted.
                boolean trustedNotes2 = trustedNotes < 7;
                MicCalibrationWizard.postIfActive(host, new SweepResultTask(this, trustedNotes2));
                return;
        }
    }
}
