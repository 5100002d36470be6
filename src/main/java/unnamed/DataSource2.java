/*
 * Base class for data sources that report transfer progress to their listeners, each cast to
 * TransferSession and updated while locked on that session. transferStarted stores the DataSpec
 * and opens a request on each session. bytesTransferred adds bytes to the current interval.
 * transferEnded folds that interval into running totals, takes a bitrate sample, notifies, and
 * closes the request. The stored spec is set by transferStarted and cleared by transferEnded, so
 * the other reporting calls rely on a start coming first. Sessions are left untouched when enabled
 * is false or the spec has flag bit 0x8 set.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public abstract class DataSource2 implements DataSource {
    /**
     * When false, the reporting loops still visit every listener but change no session state.
     */
    public final boolean enabled;
    public final ArrayList<TransferListener> listeners;
    /**
     * Number of distinct listeners added; the reporting loops use it as their bound instead of the
     * list size.
     */
    public int count;
    public DataSpec transferSpec;

    public DataSource2(final boolean enabled) {
        super();
        this.enabled = enabled;
        this.listeners = new ArrayList<TransferListener>(1);
    }

    @Override
    public final void addListener(final TransferListener listener) {
        // Calling a method on a null listener throws NullPointerException, so null is rejected
        // before it is stored.
        listener.getClass();
        final ArrayList<TransferListener> listeners = this.listeners;
        // A listener already present is ignored, so count keeps matching the list size.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            ++this.count;
        }
    }

    @Override
    public Map getResponseHeaders() {
        return Collections.emptyMap();
    }

    public final void bytesTransferred(final int bytes) {
        final DataSpec transferSpec = this.transferSpec;
        final int sdkInt = MediaUtil.SDK_INT;
        for (int i = 0; i < this.count; ++i) {
            final TransferListener transferListener = this.listeners.get(i);
            final boolean enabled = this.enabled;
            // Every listener must be a TransferSession; any other implementation throws
            // ClassCastException here.
            final TransferSession transferSession = (TransferSession) transferListener;
            synchronized (transferSession) {
                final ImmutableLists lists = TransferSession.lists;
                if (enabled && (transferSpec.flags & 0x8) != 0x8) {
                    final TransferSession transferSession2 = transferSession;
                    transferSession2.bytesInInterval += (long)bytes;
                }
            }
        }
    }

    public final void transferEnded() {
        final DataSpec transferSpec = this.transferSpec;
        final int sdkInt = MediaUtil.SDK_INT;
        for (int i = 0; i < this.count; ++i) {
            final TransferListener transferListener = this.listeners.get(i);
            final boolean enabled = this.enabled;
            final TransferSession transferSession = (TransferSession) transferListener;
            synchronized (transferSession) {
                final ImmutableLists lists = TransferSession.lists;
                if (enabled && (transferSpec.flags & 0x8) != 0x8) {
                    // An end without a matching open request fails this check instead of driving
                    // openRequests negative.
                    Assertions.checkState(transferSession.openRequests > 0);
                    ((DeviceClock) transferSession.clock).getClass();
                    final long nowElapsed = SystemClock.elapsedRealtime();
                    final int sampleElapsedMs = (int)(nowElapsed - transferSession.startTime);
                    final TransferSession transferSession2 = transferSession;
                    transferSession2.elapsedTotal += (long)sampleElapsedMs;
                    final TransferSession transferSession3 = transferSession;
                    transferSession3.bytesTotal += transferSession.bytesInInterval;
                    // With zero elapsed milliseconds no sample is taken, and startTime and
                    // bytesInInterval stay as they are.
                    if (sampleElapsedMs > 0) {
                        // The sample weight is the square root of the bytes, and the value is bits
                        // per second: 250000 bytes over 500 ms gives weight 500 and 250000 * 8000
                        // / 500 = 4000000.
                        transferSession.sampler.addSample((int)Math.sqrt(transferSession.bytesInInterval), transferSession.bytesInInterval * 8000.0f / sampleElapsedMs);
                        // The estimate is refreshed only once at least 2000 ms or 524288 bytes
                        // (512 KiB) have been seen in total; before that, the previous
                        // bitrateEstimate is passed on.
                        if (transferSession.elapsedTotal >= 2000L || transferSession.bytesTotal >= 524288L) {
                            transferSession.bitrateEstimate = (long)transferSession.sampler.getEstimate();
                        }
                        transferSession.notifyTransfer(sampleElapsedMs, transferSession.bytesInInterval, transferSession.bitrateEstimate);
                        // The next interval starts at this end time with a zero byte count.
                        transferSession.startTime = nowElapsed;
                        transferSession.bytesInInterval = 0L;
                    }
                    --transferSession.openRequests;
                }
            }
        }
        this.transferSpec = null;
    }

    public final void transferInitializing() {
        for (int i = 0; i < this.count; ++i) {
            // Only null-checks each listener; no session state changes here.
            this.listeners.get(i).getClass();
        }
    }

    public final void transferStarted(final DataSpec transferSpec) {
        this.transferSpec = transferSpec;
        for (int i = 0; i < this.count; ++i) {
            final TransferListener transferListener = this.listeners.get(i);
            final boolean enabled = this.enabled;
            final TransferSession transferSession = (TransferSession) transferListener;
            synchronized (transferSession) {
                final ImmutableLists lists = TransferSession.lists;
                if (enabled && (transferSpec.flags & 0x8) != 0x8) {
                    // The clock starts only when the first request opens, so overlapping transfers
                    // on one session share a single interval.
                    if (transferSession.openRequests == 0) {
                        ((DeviceClock) transferSession.clock).getClass();
                        transferSession.startTime = SystemClock.elapsedRealtime();
                    }
                    ++transferSession.openRequests;
                }
            }
        }
    }
}
