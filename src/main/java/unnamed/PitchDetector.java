package unnamed;

import java.util.Arrays;

/**
 * Filters the input, decimates it by 4 to a 12000 Hz analysis rate, runs a difference-function
 * analysis every 256 decimated samples, and median-smooths the result.
 */
public final class PitchDetector {

    public static final double[] LOW_CUTOFFS  = {0.10, 0.15, 0.20};
    public static final double[] HIGH_CUTOFFS = {0.20, 0.30, 0.40};
    /**
     * Replaced whole by publishSettings. processSample compares references, so changing the fields
     * of a published object in place is never noticed.
     */
    public static volatile CalibrationSettings settings = new CalibrationSettings();
    public static volatile float silenceThresholdDb = -48f;

    private static final int    DECIMATION             = 4;
    /**
     * Must hold the largest analysis span: a 1024 window plus 260 lags plus 1 gives 1285 samples.
     */
    private static final int    MAX_HISTORY_SIZE       = 1286;
    /**
     * Lags run up to 260, so indices 0 to 261 cover a lag and its right neighbour.
     */
    private static final int    CORRELATION_ARRAY_SIZE = 262;
    private static final int    HISTORY_BUFFER_SIZE    = 7;

    // [analysis size class][level class: low(0) / mid(1) / high(2)]
    public static final int[][] SAMPLE_TABLE = {
        {  54,  76,  97 },
        {  61,  78,  99 },
        {  70,  82, 102 }
    };

    /** Publishes a copy of the given settings. */
    public static void publishSettings(CalibrationSettings updated) {
        // A fresh object on every publish is what makes the reference check in processSample
        // reconfigure the filters.
        CalibrationSettings copy = new CalibrationSettings();
        copy.minHz = updated.minHz;
        copy.maxHz = updated.maxHz;
        copy.smoothing = updated.smoothing;
        copy.windowSize = updated.windowSize;
        copy.certainty = updated.certainty;
        copy.octaveCheck = updated.octaveCheck;
        copy.filter = updated.filter;
        copy.lowBoost = updated.lowBoost;
        settings = copy;
    }

    public final BiquadFilter lowPassFilter = new BiquadFilter();
    public final BiquadFilter highPassFilter = new BiquadFilter();
    public final double filterCoeffB0, filterCoeffB2, filterCoeffA1, filterCoeffA2, filterCoeffA3;
    public double inputHistory1  = 0.0;
    public double inputHistory2  = 0.0;
    public double outputHistory1 = 0.0;
    public double outputHistory2 = 0.0;

    public int sampleCounter = 0;

    public double energy;
    public int writeIndex;
    public int decimationCounter             = 0;
    public CalibrationSettings currentSettings = null;

    public boolean useLowPass, useHighPass;
    public final float[]  recentSamples      = new float [MAX_HISTORY_SIZE];
    public final float[]  windowSamples      = new float [MAX_HISTORY_SIZE];
    public final double[] normalizedCorrelation = new double[CORRELATION_ARRAY_SIZE];
    public final double[] rawCorrelation        = new double[CORRELATION_ARRAY_SIZE];

    public final float[]  recentPitches      = new float [HISTORY_BUFFER_SIZE];
    public int    historyIndex               = 0;

    public volatile float  medianPitch;
    public volatile float  dbLevel;
    public volatile float  pitchHz;
    public volatile float  confidenceValue;
    public volatile long   lastUpdateNanos;
    public boolean hasPitch;

    public PitchDetector() {
        Arrays.fill(recentPitches, Float.NaN);
        medianPitch  = Float.NaN;
        dbLevel      = -96f;
        pitchHz      = Float.NaN;
        // low-pass biquad at a sixteenth of the input rate, ahead of the decimation by 4
        double alpha = Math.sin(0.39269908169872414) / 1.4142;
        double cos = Math.cos(0.39269908169872414);
        double a0 = alpha + 1.0;
        double oneMinusCos = 1.0 - cos;
        filterCoeffB0 = oneMinusCos / 2.0 / a0;
        filterCoeffA1 = oneMinusCos / a0;
        filterCoeffB2 = filterCoeffB0;
        filterCoeffA2 = cos * -2.0 / a0;
        filterCoeffA3 = (1.0 - alpha) / a0;
    }

    public static int lookupThreshold(int analysisSize, int cutoffPercentile) {
        // Sizes up to 512 map to row 0 and 1024 or above to row 2. Cutoffs of 3 or less map to
        // column 0 and 7 or more to column 2. For example, (768, 5) gives 78.
        int periodClass = (analysisSize <= 512) ? 0 : (analysisSize >= 1024) ? 2 : 1;
        int percentileClass = (cutoffPercentile <= 3) ? 0 : (cutoffPercentile >= 7) ? 2 : 1;
        return SAMPLE_TABLE[periodClass][percentileClass];
    }

    /** Parabolically interpolated minimum of the raw difference around the given lag. */
    public double interpolateLag(int rawIdx, int minRawIdx, int maxRawIdx) {
        // At either end of the lag range there is no neighbour pair, so the raw value is returned.
        if (rawIdx <= minRawIdx || rawIdx >= maxRawIdx)
            return rawCorrelation[rawIdx];
        double a      = rawCorrelation[rawIdx - 1];
        double b      = rawCorrelation[rawIdx];
        double c      = rawCorrelation[rawIdx + 1];
        double den = a + c - 2.0 * b;
        // A flat or concave triple has no minimum to interpolate.
        if (den <= 1e-15) return b;
        // Vertex value of the parabola through the three points, clamped so it is never negative.
        return Math.max(0.0, b - (a - c) * (a - c) / (den * 8.0));
    }

    public void processSample(float input) {
        // Direct-form biquad applied to every input sample. filterCoeffA1 is the feed-forward term
        // on the previous input, and A2 and A3 are the feedback terms.
        double y = filterCoeffB2 * inputHistory2 + (filterCoeffA1 * inputHistory1 + filterCoeffB0 * input) - filterCoeffA2 * outputHistory1 - filterCoeffA3 * outputHistory2;

        inputHistory2  = inputHistory1;
        inputHistory1  = input;
        outputHistory2 = outputHistory1;
        outputHistory1 = y;

        // Everything below runs on every fourth input sample only.
        if (++sampleCounter < DECIMATION) return;
        sampleCounter = 0;

        CalibrationSettings cfg = settings;

        // reconfigure the filters when the settings change
        if (cfg != currentSettings) {
            currentSettings = cfg;
            // filter 1 enables the first filter and 2 or more enables both. At level 2 the
            // notch sits at 50 Hz; above 2 it sits at 60 Hz.
            useLowPass  = cfg.filter >= 1;
            useHighPass = cfg.filter >= 2;
            // high-pass biquad that removes low frequency rumble
            if (useLowPass) {
                double alpha = Math.sin(0.02356194490192345) / 1.4142;
                double cos = Math.cos(0.02356194490192345);
                double a0 = alpha + 1.0;
                double onePlusCos = cos + 1.0;
                double b0 = onePlusCos / 2.0 / a0;
                lowPassFilter.b0 = b0;
                lowPassFilter.b1 = -onePlusCos / a0;
                lowPassFilter.b2 = b0;
                lowPassFilter.a1 = cos * -2.0 / a0;
                lowPassFilter.a2 = (1.0 - alpha) / a0;
                lowPassFilter.y2 = 0.0;
                lowPassFilter.y1 = 0.0;
                lowPassFilter.x2 = 0.0;
                lowPassFilter.x1 = 0.0;
            }
            // notch at the mains hum frequency
            if (useHighPass) {
                double hiCutoff = cfg.filter == 2 ? 50.0 : 60.0;
                // w0 uses 12000 Hz, the rate after decimation.
                double w0 = hiCutoff * 6.283185307179586 / 12000.0;
                double alpha = Math.sin(w0) / 16.0;
                double cos = Math.cos(w0);
                double a0 = alpha + 1.0;
                double b0 = 1.0 / a0;
                double a1 = cos * -2.0 / a0;
                highPassFilter.b0 = b0;
                highPassFilter.b1 = a1;
                highPassFilter.b2 = b0;
                highPassFilter.a1 = a1;
                highPassFilter.a2 = (1.0 - alpha) / a0;
                highPassFilter.y2 = 0.0;
                highPassFilter.y1 = 0.0;
                highPassFilter.x2 = 0.0;
                highPassFilter.x1 = 0.0;
            }
        }

        if (useLowPass)  y = lowPassFilter.process(y);
        if (useHighPass) y = highPassFilter.process(y);

        recentSamples[writeIndex] = (float) y;
        // Ring buffer: writeIndex always points at the oldest sample, which is the next one to be
        // overwritten.
        writeIndex = (writeIndex + 1) % MAX_HISTORY_SIZE;

        // analyse once every 256 decimated samples
        if (++decimationCounter < 256) return;
        decimationCounter = 0;

        // window size from the configured analysis size
        int windowSize;
        if      (cfg.windowSize <= 512)  windowSize = 512;
        else if (cfg.windowSize <  1024) windowSize = 768;
        else                               windowSize = 1024;

        // Uses integer division. For example, minPitchHz 80 gives lag 150 and maxPitchHz 1000
        // gives 12. minPitchHz below 46 is capped at lag 260, and maxPitchHz below 100 floors at
        // 120.
        int maxRawIdx = Math.min(260, 12000 / Math.max(46, cfg.minHz));
        int minRawIdx = Math.max(2, 12000 / Math.max(100, cfg.maxHz));
        int dataLen   = windowSize + maxRawIdx + 1;
        // Adding the buffer size keeps the index non-negative, since dataLen never exceeds 1285.
        // The copy ends at the newest sample.
        int offset    = (writeIndex - dataLen + MAX_HISTORY_SIZE) % MAX_HISTORY_SIZE;

        for (int i = 0; i < dataLen; i++)
            windowSamples[i] = recentSamples[(offset + i) % MAX_HISTORY_SIZE];

        // loudness measurement over the last 512 samples
        double powerSum = 0.0;
        // windowSize is at least 512, so this start index is never negative.
        for (int i = dataLen - 512; i < dataLen; i++)
            powerSum += (double) (windowSamples[i] * windowSamples[i]);

        double rms = Math.sqrt(powerSum / 512.0);
        // For example, rms 0.01 gives -40 dB; silence is clamped to -96.
        float db = (float) (rms < 1e-9 ? -96.0 : Math.max(-96.0, 20.0 * Math.log10(rms)));
        dbLevel = db;

        // While a pitch is held, the floor drops by 6 dB (for example, -48 becomes -54), so a note
        // fades out later than it starts.
        float effectiveSilenceDb = silenceThresholdDb - (hasPitch ? 6f : 0f);
        boolean belowSilenceFloor = !(db > effectiveSilenceDb);
        // Within lowBoost dB below the floor, analysis still runs, but only low, clear pitches
        // are accepted.
        boolean hysteresisHold =
                belowSilenceFloor
                        && cfg.lowBoost > 0
                        && db > effectiveSilenceDb - cfg.lowBoost;

        float   computedPitchHz = Float.NaN;
        float   computedConfidence = 0f;

        if (!belowSilenceFloor || hysteresisHold) {
            // An out-of-range certainty is clamped to 0..2. Level 1 uses 0.15 for the first dip
            // and 0.30 for the fallback minimum.
            int ci = Math.max(0, Math.min(2, cfg.certainty));
            double rawPeakLo  = LOW_CUTOFFS [ci];
            double rawPeakHi  = HIGH_CUTOFFS[ci];

            // squared difference function
            for (int d = 1; d <= maxRawIdx; d++) {
                // The window ends at the newest sample and is compared with the window d samples
                // earlier. Index base + i + d never passes dataLen - 1.
                int base = dataLen - windowSize - d;
                double sum = 0.0;
                for (int i = 0; i < windowSize; i++) {
                    double diff = windowSamples[base + i] - windowSamples[base + i + d];
                    sum += diff * diff;
                }
                normalizedCorrelation[d] = sum;
                rawCorrelation[d]        = sum;
            }

            // energy of the window
            double e = 0.0;
            for (int i = dataLen - windowSize; i < dataLen; i++)
                e += (double) (windowSamples[i] * windowSamples[i]);
            // Twice the window energy scales the sub-harmonic guard below.
            energy = 2.0 * e;

            // cumulative mean normalized difference
            normalizedCorrelation[0] = 1.0;
            double runningSum = 0.0;
            for (int d = 1; d <= maxRawIdx; d++) {
                runningSum += normalizedCorrelation[d];
                // Each difference is divided by the mean of the differences up to that lag. An
                // all-zero prefix gives 1.0, meaning no periodicity.
                normalizedCorrelation[d] = runningSum > 0.0 ? normalizedCorrelation[d] * d / runningSum : 1.0;
            }

            // first dip below the threshold, followed to its local minimum
            int currentLagChecked = -1;
            for (int d = minRawIdx; d <= maxRawIdx; d++) {
                if (normalizedCorrelation[d] < rawPeakLo) {
                    while (d + 1 <= maxRawIdx && normalizedCorrelation[d + 1] < normalizedCorrelation[d]) d++;
                    currentLagChecked = d;
                    break;
                }
            }
            // if no dip below floor, use global minimum if low enough
            if (currentLagChecked < 0) {
                // Starting at 1.0 means only lags below 1.0 can be chosen.
                double minV = 1.0;
                for (int d = minRawIdx; d <= maxRawIdx; d++) {
                    if (normalizedCorrelation[d] < minV) { minV = normalizedCorrelation[d]; currentLagChecked = d; }
                }
                if (minV > rawPeakHi) currentLagChecked = -1;
            }

            // check whether the doubled lag (one octave lower) fits clearly better
            if (currentLagChecked > 0 && cfg.octaveCheck >= 1 && currentLagChecked >= 30) {
                double guardFrac = cfg.octaveCheck >= 2 ? 0.002 : 0.004;

                int halfLag = currentLagChecked * 2;
                int betterLag = -1;
                // The doubled lag needs two neighbours on each side inside the search range.
                if (halfLag - 2 >= minRawIdx && halfLag + 2 <= maxRawIdx) {
                    betterLag = halfLag;
                    for (int d = halfLag - 2; d <= halfLag + 2; d++)
                        if (rawCorrelation[d] < rawCorrelation[betterLag]) betterLag = d;
                }
                if (betterLag > 0) {
                    double mainRaw = interpolateLag(currentLagChecked, minRawIdx, maxRawIdx);
                    double subRaw  = interpolateLag(betterLag, minRawIdx, maxRawIdx);
                    // use the sub-harmonic if its difference is under half and the gap is large relative to the energy
                    if (subRaw < 0.5 * mainRaw && mainRaw - subRaw > guardFrac * energy)
                        currentLagChecked = betterLag;
                }
            }

            // parabolic interpolation around peak
            if (currentLagChecked > 0) {
                double refined = currentLagChecked;
                if (currentLagChecked > minRawIdx && currentLagChecked < maxRawIdx) {
                    double a      = normalizedCorrelation[currentLagChecked - 1];
                    double b      = normalizedCorrelation[currentLagChecked];
                    double c      = normalizedCorrelation[currentLagChecked + 1];
                    double denom = a + c - 2.0 * b;
                    // Fractional lag taken from the parabola vertex; skipped when the triple is
                    // flat.
                    if (Math.abs(denom) > 1e-12) refined = currentLagChecked + 0.5 * (a - c) / denom;
                }
                // For example, lag 120 gives 100 Hz.
                double f0 = 12000.0 / refined;
                computedConfidence = (float) Math.max(0.0, 1.0 - normalizedCorrelation[currentLagChecked]);

                // below the silence floor only low pitches with a clear dip count
                boolean lagValid  = f0 >= cfg.minHz * 0.97 && f0 <= cfg.maxHz * 1.03;
                boolean strongEnough  = !belowSilenceFloor || (f0 < 180.0 && normalizedCorrelation[currentLagChecked] < rawPeakLo * 0.7);

                if (lagValid && strongEnough) {
                    // Stored as a note number where 69 is 440 Hz; for example, 220 Hz gives 57.
                    computedPitchHz = (float) (69.0 + 12.0 * Math.log(f0 / 440.0) / Math.log(2.0));
                }
            }
        }

        hasPitch = !Float.isNaN(computedPitchHz);
        pitchHz    = computedPitchHz;
        confidenceValue = hasPitch ? computedConfidence : 0f;

        // median smoothing of the pitch
        recentPitches[historyIndex] = computedPitchHz;
        historyIndex = (historyIndex + 1) % recentPitches.length;

        int span;
        if      (cfg.smoothing <= 3) span = 3;
        else if (cfg.smoothing <  7) span = 5;
        else                              span = 7;
        float[] buf   = new float[span];
        int     count = 0;
        for (int k = 1; k <= span; k++) {
            // The double modulo keeps the index non-negative; k = 1 is the frame just stored.
            int ix = ((historyIndex - k) % recentPitches.length + recentPitches.length) % recentPitches.length;
            float v = recentPitches[ix];
            if (!Float.isNaN(v)) buf[count++] = v;
        }

        // require a majority of voiced frames
        if (count * 2 <= span) {
            medianPitch = Float.NaN;
            lastUpdateNanos = System.nanoTime();
            return;
        }

        Arrays.sort(buf, 0, count);

        // median filter
        float volatileValue;
        // Only reachable with span 3. Two notes more than one apart give no pitch.
        if (count == 2) {
            volatileValue = Math.abs(buf[0] - buf[1]) <= 1.0f ? (buf[0] + buf[1]) * 0.5f : Float.NaN;
        } else if (count % 2 == 1) {
            volatileValue = buf[count / 2];
        } else {
            // Even counts of 4 or 6 average the middle pair.
            volatileValue = (buf[count / 2 - 1] + buf[count / 2]) * 0.5f;
        }
        medianPitch = volatileValue;
        lastUpdateNanos = System.nanoTime();
    }

    public void reset() {
        // currentSettings is kept, so filter coefficients survive; only histories and outputs are
        // cleared.
        outputHistory2 = outputHistory1 = inputHistory2 = inputHistory1 = 0.0;
        lowPassFilter.y2 = 0.0;
        lowPassFilter.y1 = 0.0;
        lowPassFilter.x2 = 0.0;
        lowPassFilter.x1 = 0.0;
        highPassFilter.y2 = 0.0;
        highPassFilter.y1 = 0.0;
        highPassFilter.x2 = 0.0;
        highPassFilter.x1 = 0.0;
        sampleCounter   = 0;
        writeIndex        = 0;
        decimationCounter = 0;
        Arrays.fill(recentSamples, 0f);
        Arrays.fill(recentPitches, Float.NaN);
        hasPitch = false;
        medianPitch  = Float.NaN;
        pitchHz      = Float.NaN;
        dbLevel      = -96f;
    }
}
