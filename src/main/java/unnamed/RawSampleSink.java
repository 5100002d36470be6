package unnamed;

import java.nio.ShortBuffer;

/**
 * Receives the raw microphone samples (16-bit, 48 kHz) that PitchTap feeds while the wizard
 * measures. kind 26 runs Goertzel filters for mains hum (second: double[10] state, locked while
 * written; third: double[4] coefficients); any other kind records the samples with their capture
 * time (first: int[1] cursor, locked while written; second: float[] samples; third: long[] times).
 */
public final class RawSampleSink {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public RawSampleSink(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    /** count samples of buffer, the last of which arrived at nowNanos. */
    public final void onSamples(ShortBuffer buffer, int count, long nowNanos) {
        if (kind == 26) {
            double[] state = (double[]) second;
            double[] coefficients = (double[]) third;
            synchronized (state) {
                for (int i = 0; i < count; i++) {
                    double x = buffer.get(i) / 32768.0;
                    // Slots 2k and 2k+1 hold the last two filter states of tone k, slot 8 the sum
                    // of squares and slot 9 the number of samples.
                    for (int k = 0; k < coefficients.length; k++) {
                        double next = x + coefficients[k] * state[2 * k] - state[2 * k + 1];
                        state[2 * k + 1] = state[2 * k];
                        state[2 * k] = next;
                    }
                    state[8] += x * x;
                    state[9] += 1.0;
                }
            }
        } else {
            int[] cursor = (int[]) first;
            float[] samples = (float[]) second;
            long[] times = (long[]) third;
            synchronized (cursor) {
                for (int i = 0; i < count && cursor[0] < samples.length; i++) {
                    samples[cursor[0]] = buffer.get(i) / 32768f;
                    // Sample i of count was captured (count - 1 - i) sample periods before the last.
                    times[cursor[0]] = nowNanos - (count - 1 - i) * 1_000_000_000L / 48000;
                    cursor[0]++;
                }
            }
        }
    }
}
