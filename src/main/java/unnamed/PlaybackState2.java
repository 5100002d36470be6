/*
 * Snapshot of a player's state: timeline, current and loading period, tracks, play-when-ready,
 * error, speed and positions. Each with method copies every field into a new instance and replaces
 * only the ones it names, so callers swap whole snapshots instead of editing one. The four
 * volatile buffered and position fields are the only ones writable after construction.
 * getCurrentPositionUs extrapolates the stored position from its time stamp while isPlaying holds.
 */
package unnamed;

import android.os.SystemClock;

import java.util.List;

public final class PlaybackState2 {
    /**
     * Placeholder period id wrapping a fresh Object; createInitial uses it as both the playing and
     * the loading period.
     */
    public static final Candidate DUMMY_PERIOD_ID = new Candidate(new Object());
    public final Candidate loadingPeriodId;
    public final List staticMetadata;
    public final PlaybackTimeline timeline;
    public final Candidate periodId;
    public final boolean isLoading;
    public final TrackGroupCollection trackGroups;
    public final SelectionResult trackSelectorResult;
    public final long requestedPositionUs;
    public final PlaybackSpeed playbackParameters;
    public final boolean playWhenReady;
    public final int playbackState;
    public final PlayerError playbackError;
    public final boolean offloadSleeping;
    public final long discontinuityPositionUs;
    public final int playbackSuppressionReason;
    /**
     * These four are non-final and volatile so a write on one thread is seen on others; positionUs
     * and positionTimeMs form a pair read together by getCurrentPositionUs.
     */
    public volatile long bufferedPositionUs;
    public volatile long positionUs;
    public volatile long positionTimeMs;
    public volatile long totalBufferedDurationUs;

    /**
     * Arguments are positional and their order differs from the field order, for example
     * totalBufferedDurationUs before positionUs, so every copy must pass them in exactly this
     * order.
     */
    public PlaybackState2(PlaybackTimeline timeline, Candidate periodId, long requestedPositionUs, long discontinuityPositionUs, int playbackState, PlayerError playbackError, boolean isLoading, TrackGroupCollection trackGroups, SelectionResult trackSelectorResult, List staticMetadata, Candidate loadingPeriodId, boolean playWhenReady, int playbackSuppressionReason, PlaybackSpeed playbackParameters, long bufferedPositionUs, long totalBufferedDurationUs, long positionUs, long positionTimeMs, boolean offloadSleeping) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.requestedPositionUs = requestedPositionUs;
        this.discontinuityPositionUs = discontinuityPositionUs;
        this.playbackState = playbackState;
        this.playbackError = playbackError;
        this.isLoading = isLoading;
        this.trackGroups = trackGroups;
        this.trackSelectorResult = trackSelectorResult;
        this.staticMetadata = staticMetadata;
        this.loadingPeriodId = loadingPeriodId;
        this.playWhenReady = playWhenReady;
        this.playbackSuppressionReason = playbackSuppressionReason;
        this.playbackParameters = playbackParameters;
        this.bufferedPositionUs = bufferedPositionUs;
        this.totalBufferedDurationUs = totalBufferedDurationUs;
        this.positionUs = positionUs;
        this.positionTimeMs = positionTimeMs;
        this.offloadSleeping = offloadSleeping;
    }

    /**
     * Starting state: empty timeline and tracks, playback state 1 so isPlaying is false, no error,
     * not loading, play-when-ready off, default speed, and every buffered and position value 0.
     */
    public static PlaybackState2 createInitial(SelectionResult trackSelectorResult) {
        PlaybackTimeline timeline = PlaybackTimeline.EMPTY;
        Candidate periodId = DUMMY_PERIOD_ID;
        return new PlaybackState2(timeline, periodId, -9223372036854775807L, 0L, 1, null, false, TrackGroupCollection.EMPTY, trackSelectorResult, DefaultSettings.EMPTY, periodId, false, 0, PlaybackSpeed.DEFAULT, 0L, 0L, 0L, 0L, false);
    }

    /**
     * Freezes the extrapolated position into positionUs and restamps positionTimeMs to now, so
     * later extrapolation starts from this point; when not playing it only restamps the time.
     */
    public final PlaybackState2 withUpdatedPosition() {
        PlaybackState2 copied = new PlaybackState2(this.timeline, this.periodId, this.requestedPositionUs, this.discontinuityPositionUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, this.loadingPeriodId, this.playWhenReady, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, getCurrentPositionUs(), SystemClock.elapsedRealtime(), this.offloadSleeping);
        return copied;
    }

    public final PlaybackState2 withLoadingPeriodId(Candidate loadingPeriodId) {
        PlaybackState2 copied = new PlaybackState2(this.timeline, this.periodId, this.requestedPositionUs, this.discontinuityPositionUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, loadingPeriodId, this.playWhenReady, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionTimeMs, this.offloadSleeping);
        return copied;
    }

    /**
     * Besides withUpdatedPosition, the only copy that sets positionUs: it takes the caller's
     * position and stamps now as its time, keeping state, error and buffered position.
     */
    public final PlaybackState2 withNewPeriodAndTracks(Candidate periodId, long positionUs, long requestedPositionUs, long discontinuityPositionUs, long totalBufferedDurationUs, TrackGroupCollection trackGroups, SelectionResult trackSelectorResult, List staticMetadata) {
        PlaybackState2 copied = new PlaybackState2(this.timeline, periodId, requestedPositionUs, discontinuityPositionUs, this.playbackState, this.playbackError, this.isLoading, trackGroups, trackSelectorResult, staticMetadata, this.loadingPeriodId, this.playWhenReady, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, totalBufferedDurationUs, positionUs, SystemClock.elapsedRealtime(), this.offloadSleeping);
        return copied;
    }

    /**
     * Suppression reason comes first, then the flag; both feed isPlaying.
     */
    public final PlaybackState2 withPlayWhenReady(int playbackSuppressionReason, boolean playWhenReady) {
        PlaybackState2 copied = new PlaybackState2(this.timeline, this.periodId, this.requestedPositionUs, this.discontinuityPositionUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, this.loadingPeriodId, playWhenReady, playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionTimeMs, this.offloadSleeping);
        return copied;
    }

    /**
     * Passing null sets the error to null; the playback state stays as it was.
     */
    public final PlaybackState2 withPlaybackError(PlayerError playbackError) {
        PlaybackState2 copied = new PlaybackState2(this.timeline, this.periodId, this.requestedPositionUs, this.discontinuityPositionUs, this.playbackState, playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, this.loadingPeriodId, this.playWhenReady, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionTimeMs, this.offloadSleeping);
        return copied;
    }

    /**
     * The position stamp is kept, so while playing the next getCurrentPositionUs applies the new
     * speed to all time since that stamp.
     */
    public final PlaybackState2 withPlaybackParameters(PlaybackSpeed playbackSpeed) {
        PlaybackState2 copied = new PlaybackState2(this.timeline, this.periodId, this.requestedPositionUs, this.discontinuityPositionUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, this.loadingPeriodId, this.playWhenReady, this.playbackSuppressionReason, playbackSpeed, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionTimeMs, this.offloadSleeping);
        return copied;
    }

    /**
     * Changing only the state can start or stop extrapolation, since isPlaying needs state 3.
     */
    public final PlaybackState2 withPlaybackState(int playbackState) {
        PlaybackState2 copied = new PlaybackState2(this.timeline, this.periodId, this.requestedPositionUs, this.discontinuityPositionUs, playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, this.loadingPeriodId, this.playWhenReady, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionTimeMs, this.offloadSleeping);
        return copied;
    }

    public final PlaybackState2 withTimeline(PlaybackTimeline timeline) {
        PlaybackState2 copied = new PlaybackState2(timeline, this.periodId, this.requestedPositionUs, this.discontinuityPositionUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.staticMetadata, this.loadingPeriodId, this.playWhenReady, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionTimeMs, this.offloadSleeping);
        return copied;
    }

    public final long getCurrentPositionUs() {
        // When not playing, the stored position is returned as is.
        if (!isPlaying()) {
            return this.positionUs;
        }
        long j;
        long j2;
        // Re-read both volatile fields until they form a consistent pair.
        do {
            j = this.positionTimeMs;
            j2 = this.positionUs;
        } while (j != this.positionTimeMs);
        // Worked: a stored 2,000,000 us stamped 1,500 ms ago at speed 2.0 adds 3,000 to usToMs of
        // that position before msToUs converts back; the product is cast to long, dropping any
        // fraction of a millisecond.
        long elapsedMs = SystemClock.elapsedRealtime() - j;
        return MathUtil.msToUs(MathUtil.usToMs(j2) + ((long) (elapsedMs * this.playbackParameters.speed)));
    }

    /**
     * All three must hold: state 3, play-when-ready on, and suppression reason 0.
     */
    public final boolean isPlaying() {
        return this.playbackState == 3 && this.playWhenReady && this.playbackSuppressionReason == 0;
    }
}
