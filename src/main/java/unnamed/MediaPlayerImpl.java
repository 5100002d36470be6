package unnamed;

import androidx.media3.common.Timeline;

import java.util.ArrayList;
import java.util.List;

/**
 * What an ExoPlayer keeps on its application thread about the playback thread's state, as
 * MessageRunnable 0 applies the playback thread's updates to it (media3 keeps its own copy out of
 * reach: ExoPlayerImpl is package-private).
 */
public final class MediaPlayerImpl {
    /** Updates still owed by the playback thread; applied fields wait until this is 0. */
    public int pendingOperations;
    public long pendingPositionUs;
    public boolean pendingPositionReset;
    public int playbackState;
    public PeriodPosition playbackInfo;
    /** Masked window index and position, cleared when the timeline becomes empty. */
    public int currentWindowIndex;
    public long currentPositionMs;
    /** One MediaPeriodHolder per playlist item, in playlist order. */
    public final List<MediaPeriodHolder> periodHolders = new ArrayList<>();
    /** Scratch period for timeline lookups. */
    public final Timeline.Period window = new Timeline.Period();
    public boolean positionDiscontinuity;
    public long discontinuityWindowStartUs;

    /**
     * Takes the new playback info and state; a position discontinuity is kept with the window
     * position it starts at.
     */
    public void updatePlaybackInfo(PeriodPosition info, int timelineChangeReason, int playbackState,
            boolean positionDiscontinuity, long pendingPositionUs, long discontinuityWindowStartUs,
            int mediaItemTransitionReason, boolean repeatCurrentMediaItem) {
        this.playbackInfo = info;
        this.playbackState = playbackState;
        this.positionDiscontinuity = positionDiscontinuity;
        if (positionDiscontinuity) {
            this.discontinuityWindowStartUs = discontinuityWindowStartUs;
        }
    }
}
