/*
 * Wraps another MediaPeriod and limits it to the window from startUs to endUs, where an endUs of
 * Long.MIN_VALUE means no end limit. Most calls pass straight to source, but load and buffer
 * positions at or past endUs are reported as Long.MIN_VALUE, seek tolerances are narrowed to the
 * window, and returned positions are checked to lie inside it. selectTracks unwraps the
 * ClippingSampleStream wrappers it is given, lets source select on the child streams and wraps the
 * results again. prepare must run first, since it stores the callback that source events are
 * forwarded to with this period as their origin. pendingResetPositionUs holds a position that
 * readDiscontinuity reports once; the value -9223372036854775807L marks that none is pending.
 */
package unnamed;

public final class ClippingMediaPeriod implements MediaPeriod, MediaEventListener {
    public final MediaPeriod source;
    public MediaEventListener callback;
    /**
     * One entry per stream slot from the last selectTracks, null where no stream is selected;
     * seekToUs reaches the wrappers through this array.
     */
    public ClippingSampleStream[] wrappers;
    public long startUs;
    public long endUs;
    public TimedError pendingError;
    public long pendingResetPositionUs;

    public ClippingMediaPeriod(MediaPeriod source, boolean isMuted, long startUs, long endUs) {
        this.source = source;
        this.wrappers = new ClippingSampleStream[0];
        // A reset at startUs is pending from the start only when the flag is true; otherwise the
        // field starts at the no-reset marker.
        this.pendingResetPositionUs = isMuted ? startUs : -9223372036854775807L;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    @Override
    public final boolean isLoading() {
        return this.source.isLoading();
    }

    @Override
    public final void onPlayerEvent(SequenceableLoader source) {
        // Re-reports to the stored callback with this period as the source; callback is null until
        // prepare has run.
        this.callback.onPlayerEvent(this);
    }

    @Override
    public final TrackGroupCollection getTrackGroups() {
        return this.source.getTrackGroups();
    }

    @Override
    public final boolean continueLoading(LoadingInfo info) {
        return this.source.continueLoading(info);
    }

    @Override
    public final void onPlayerError(MediaPeriod handler) {
        // Suppressed while pendingError is set; maybeThrowPrepareError throws that error instead.
        if (this.pendingError == null) {
            this.callback.onPlayerError(this);
        }
    }

    @Override
    public final long getNextLoadPositionUs() {
        long f = this.source.getNextLoadPositionUs();
        if (f == Long.MIN_VALUE) {
            return Long.MIN_VALUE;
        }
        // Long.MIN_VALUE from source passes through, and any position at or past endUs also
        // becomes Long.MIN_VALUE, so the clipped end looks like the source's own end. With endUs
        // 5000000, a source position of 5000000 gives Long.MIN_VALUE and 4000000 gives 4000000.
        long j = this.endUs;
        if (j == Long.MIN_VALUE || f < j) {
            return f;
        }
        return Long.MIN_VALUE;
    }

    @Override
    public final void maybeThrowPrepareError() {
        try {
            if (this.pendingError != null) {
                // pendingError takes priority over any prepare error from source.
                throw this.pendingError;
            }
            this.source.maybeThrowPrepareError();
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw statement never runs; it only satisfies the
            // compiler that the block ends here.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final long selectTracks(TrackSelection[] selections, boolean[] removedDiscontinuities, SampleStream[] newStreams, boolean[] removedStreams, long positionUs) {
        boolean z = false;
        this.wrappers = new ClippingSampleStream[newStreams.length];
        SampleStream[] sampleStreamArr2 = new SampleStream[newStreams.length];
        for (int i = 0; i < newStreams.length; i++) {
            // Every non-null entry of newStreams must be a ClippingSampleStream, or this cast
            // fails.
            this.wrappers[i] = (ClippingSampleStream) newStreams[i];
            ClippingSampleStream sampleStream = this.wrappers[i];
            // Source sees its own child streams, never the wrappers.
            sampleStreamArr2[i] = sampleStream != null ? sampleStream.childStream : null;
        }
        long selectTracks = this.source.selectTracks(selections, removedDiscontinuities, sampleStreamArr2, removedStreams, positionUs);
        // A new reset is kept only when one was already pending, the selection starts exactly at a
        // nonzero startUs, and at least one selected format is not made entirely of sync samples;
        // the loop stops at the first such format.
        if (hasPendingResetPosition() && positionUs == this.startUs && this.startUs != 0) {
            int length = selections.length;
            int i2 = 0;
            while (true) {
                if (i2 >= length) {
                    break;
                }
                TrackSelection trackSelection = selections[i2];
                if (trackSelection != null) {
                    Format d = trackSelection.getSelectedFormat();
                    if (!MediaSupport.allSamplesAreSyncSamples(d.sampleMimeType, d.codecs)) {
                        z = true;
                        break;
                    }
                }
                i2++;
            }
        }
        // The reset position is the position source returned; otherwise any pending reset is
        // cleared.
        this.pendingResetPositionUs = z ? selectTracks : -9223372036854775807L;
        // The returned position must equal the requested one or fall inside the clip window.
        Assertions.checkState(selectTracks == positionUs || (selectTracks >= this.startUs && (this.endUs == Long.MIN_VALUE || selectTracks <= this.endUs)));
        for (int i3 = 0; i3 < newStreams.length; i3++) {
            // Slots that source emptied lose their wrapper, and a new wrapper is made only when
            // the child stream changed, so an unchanged stream keeps its wrapper and that
            // wrapper's state. newStreams is rewritten in place with the wrappers.
            if (sampleStreamArr2[i3] == null) {
                this.wrappers[i3] = null;
            } else if (this.wrappers[i3] == null || this.wrappers[i3].childStream != sampleStreamArr2[i3]) {
                this.wrappers[i3] = new ClippingSampleStream(this, sampleStreamArr2[i3]);
            }
            newStreams[i3] = this.wrappers[i3];
        }
        return selectTracks;
    }

    @Override
    public final long seekToUs(long j) {
        // A seek cancels any pending reset and clears sentEos on every live wrapper before source
        // moves.
        this.pendingResetPositionUs = -9223372036854775807L;
        for (ClippingSampleStream clippingSampleStream : this.wrappers) {
            if (clippingSampleStream != null) {
                clippingSampleStream.sentEos = false;
            }
        }
        long i = this.source.seekToUs(j);
        // The result must equal the target or lie inside the clip window.
        Assertions.checkState(i == j || (i >= this.startUs && (this.endUs == Long.MIN_VALUE || i <= this.endUs)));
        return i;
    }

    @Override
    public final void discardBuffer(long j) {
        this.source.discardBuffer(j);
    }

    @Override
    public final long getBufferedPositionUs() {
        // Same clipping rule as getNextLoadPositionUs: positions at or past endUs are reported as
        // Long.MIN_VALUE.
        long k = this.source.getBufferedPositionUs();
        if (k == Long.MIN_VALUE) {
            return Long.MIN_VALUE;
        }
        long j = this.endUs;
        if (j == Long.MIN_VALUE || k < j) {
            return k;
        }
        return Long.MIN_VALUE;
    }

    public final boolean hasPendingResetPosition() {
        return this.pendingResetPositionUs != -9223372036854775807L;
    }

    @Override
    public final long readDiscontinuity() {
        // The pending reset is cleared before the recursive call, so that call takes the source
        // branch. A real discontinuity from source wins; otherwise the stored reset position is
        // returned, and either way the reset is reported only once.
        if (hasPendingResetPosition()) {
            long resetUs = this.pendingResetPositionUs;
            this.pendingResetPositionUs = -9223372036854775807L;
            long readDiscontinuity = readDiscontinuity();
            return readDiscontinuity != -9223372036854775807L ? readDiscontinuity : resetUs;
        }
        long m = this.source.readDiscontinuity();
        if (m == -9223372036854775807L) {
            return -9223372036854775807L;
        }
        // Discontinuities reported by source must lie inside the clip window.
        Assertions.checkState(m >= this.startUs);
        Assertions.checkState(this.endUs == Long.MIN_VALUE || m <= this.endUs);
        return m;
    }

    @Override
    public final void reevaluateBuffer(long positionUs) {
        this.source.reevaluateBuffer(positionUs);
    }

    @Override
    public final long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        // A seek exactly to startUs needs no adjustment and skips source.
        if (positionUs == this.startUs) {
            return this.startUs;
        }
        // Each tolerance goes to constrainValue with 0 and the distance from positionUs to the
        // window edge as bounds, Long.MAX_VALUE when there is no end limit; a new SeekParameters
        // is built only when either value changed.
        long i = MathUtil.constrainValue(seekParameters.toleranceBeforeUs, 0L, positionUs - this.startUs);
        long j = this.endUs;
        long i2 = MathUtil.constrainValue(seekParameters.toleranceAfterUs, 0L, j == Long.MIN_VALUE ? Long.MAX_VALUE : j - positionUs);
        if (i != seekParameters.toleranceBeforeUs || i2 != seekParameters.toleranceAfterUs) {
            seekParameters = new SeekParameters(i, i2);
        }
        return this.source.getAdjustedSeekPositionUs(positionUs, seekParameters);
    }

    @Override
    public final void prepare(MediaEventListener callback, long positionUs) {
        // Source is prepared with this period as its listener, so its events pass through
        // onPlayerEvent and onPlayerError first.
        this.callback = callback;
        this.source.prepare(this, positionUs);
    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type variable T is erased and unchecked, so thrown is rethrown unchanged
        // whatever its type.
        throw (T) thrown;
    }
}
