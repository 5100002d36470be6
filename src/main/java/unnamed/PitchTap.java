/*
 * Feeds microphone PCM into a shared PitchDetector, in one of two ways. It can act as a BASS
 * RECORDPROC wrapped around an app recording callback, or it can run its own MicCapture whose tap
 * has no inner proc. The 16-bit samples are scaled by a gain into floats, fed to the detector
 * under its lock, and added to volatile sample and clipping tallies. An optional RawSampleSink
 * sees the raw shorts first. beforeAppCapture stops the own capture before the app records, and
 * afterAppStop clears the flag. feedCaptured records its thread, so RECORDPROC calls arriving on
 * that thread skip feeding.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.mivotro.android.KTVAppApplication;
import com.un4seen.bass.BASS;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public final class PitchTap implements BASS.RECORDPROC {
    private static final String TAG = "PitchTap";

    static final PitchDetector detector = new PitchDetector();
    static volatile boolean active;
    static volatile boolean calibrating;
    static volatile RawSampleSink rawSink;
    /**
     * Holds the System.nanoTime of the latest feed call. It is updated even when the tap is
     * inactive or the buffer is empty.
     */
    static volatile long lastBuffer;
    static volatile long samplesSeen;
    /**
     * Counts raw samples at or beyond ±32700, before any gain is applied.
     */
    static volatile long inputClipped;
    /**
     * Counts scaled samples at or beyond ±1.0, after the gain is applied.
     */
    static volatile long gainClipped;
    /**
     * When set, wrapped taps scale what the detector sees and also rewrite the buffer in place
     * before the inner proc runs.
     */
    static volatile boolean gainInTap;
    static volatile boolean appCaptureRunning;
    static volatile Thread captureThread;

    private static MicCapture own;

    private final BASS.RECORDPROC inner;
    /**
     * Cached so that wrapping the same proc again returns the same tap. Wrapping a different proc
     * replaces the cache.
     */
    private static PitchTap lastWrapper;

    private PitchTap(BASS.RECORDPROC inner) {
        this.inner = inner;
    }

    public static void beforeAppCapture() {
        stopOwnCapture();
        appCaptureRunning = true;
    }

    public static void afterAppStop() {
        appCaptureRunning = false;
    }

    public static synchronized boolean ownCaptureRunning() {
        return own != null && own.running;
    }

    public static synchronized boolean startOwnCapture(Context context) {
        // Repeated starts while the capture is running reuse the existing capture. A failed start
        // leaves own null, so the next call tries again.
        if (own != null && own.running) return true;
        try {
            // inner null: never chains to a recording proc, just feeds the tap.
            own = new MicCapture(context, new PitchTap(null));
            boolean ok = own.start();
            Logger.log(context, "pitch guide: own microphone capture " + (ok ? "started" : "did not start"));
            if (!ok) {
                own = null;
            }
            return ok;
        } catch (Throwable t) {
            Log.w(TAG, "own capture failed", t);
            own = null;
            return false;
        }
    }

    public static synchronized void stopOwnCapture() {
        if (own != null) {
            own.stop();
            own = null;
        }
    }

    public static synchronized BASS.RECORDPROC wrap(BASS.RECORDPROC proc) {
        // Null or already-wrapped procs come back unchanged, so a tap is never nested inside
        // another tap.
        if (proc == null || proc instanceof PitchTap) return proc;
        if (lastWrapper == null || lastWrapper.inner != proc) {
            lastWrapper = new PitchTap(proc);
        }
        return lastWrapper;
    }

    public static void feedCaptured(ByteBuffer buf, int bytes, float gain) {
        captureThread = Thread.currentThread();
        try {
            feed(buf, bytes, gain);
        } catch (Throwable t) {
            Log.w(TAG, "pitch feed failed", t);
        }
    }

    private static void feed(ByteBuffer buf, int bytes, float gain) {
        long now = lastBuffer = System.nanoTime();
        if (!active && !calibrating) return;
        if (buf == null || bytes <= 0) return;
        // duplicate() leaves the caller's buffer position untouched. The sample count is capped by
        // both bytes and capacity, so 4096 bytes gives 2048 shorts.
        ShortBuffer s = buf.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
        int samples = Math.min(bytes / 2, s.capacity());
        RawSampleSink raw = rawSink;
        if (raw != null) raw.onSamples(s, samples, now);
        long clipped = 0;
        long gainClipCount = 0;
        // Example: a gain of 2 makes norm 1/16384, so a sample of 16384 maps to 1.0 and counts as
        // gain-clipped.
        float norm = gain / 32768f;
        synchronized (detector) {
            for (int i = 0; i < samples; i++) {
                short value = s.get(i);
                // counts samples near full scale before and after the gain is applied
                if (value >= 32700 || value <= -32700) clipped++;
                float f = value * norm;
                if (f >= 1f || f <= -1f) gainClipCount++;
                detector.processSample(f);
            }
        }
        samplesSeen += samples;
        if (clipped > 0) inputClipped += clipped;
        if (gainClipCount > 0) gainClipped += gainClipCount;
    }

    private static void applyGain(ByteBuffer buf, int bytes) {
        float gain = MivoTroUtil.getMicGainRatio(KTVAppApplication.instance);
        if (gain == 1f || buf == null) return;
        ShortBuffer s = buf.duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
        int samples = Math.min(bytes / 2, s.capacity());
        for (int i = 0; i < samples; i++) {
            // The value is rounded and clamped to 16 bits. For example, 20000 at a gain of 2 gives
            // 40000, which is written as 32767.
            int v = Math.round(s.get(i) * gain);
            if (v > 32767) v = 32767;
            else if (v < -32768) v = -32768;
            s.put(i, (short) v);
        }
    }

    @Override
    public boolean RECORDPROC(int handle, ByteBuffer buffer, int length, Object user) {
        // A call through a wrapped proc marks the app capture as running.
        if (inner != null) appCaptureRunning = true;
        try {
            if (Thread.currentThread() != captureThread) {
                float gain = inner != null && gainInTap
                        ? MivoTroUtil.getMicGainRatio(KTVAppApplication.instance)
                        : 1f;
                feed(buffer, length, gain);
                if (inner != null && gainInTap) applyGain(buffer, length);
            }
        } catch (Throwable t) {
            Log.w(TAG, "pitch feed failed", t);
        }
        // Own-capture taps, which have no inner proc, return true. Wrapped taps return whatever
        // the inner proc returns, even when feeding failed.
        return inner == null || inner.RECORDPROC(handle, buffer, length, user);
    }
}
