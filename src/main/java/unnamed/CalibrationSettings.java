package unnamed;

/**
 * Settings of the pitch detector, built from score_settings by PitchSettings.createConfig and
 * published whole by PitchDetector.publishSettings. The initial values are the stored defaults:
 * voice range Automatic, Balanced smoothing, Extended window, Normal certainty and octave check,
 * rumble filter and +6 dB low-note sensitivity.
 */
public final class CalibrationSettings {
    // Voice range in Hz.
    public int minHz = 65;
    public int maxHz = 1100;
    // Median length over the pitch track: 3, 5 or 7.
    public int smoothing = 5;
    // Analysis window in samples: 512, 768 or 1024.
    public int windowSize = 768;
    // Pitch certainty 0 strict, 1 normal, 2 relaxed.
    public int certainty = 1;
    // Octave check 0 off, 1 normal, 2 strong.
    public int octaveCheck = 1;
    // 0 off, 1 rumble, 2 rumble and 50 Hz hum, 3 rumble and 60 Hz hum.
    public int filter = 1;
    // Low-note sensitivity: how many dB below the gate a clear note still counts (0, 6 or 12).
    public int lowBoost = 6;
}
