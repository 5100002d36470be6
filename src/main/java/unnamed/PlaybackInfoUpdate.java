package unnamed;

/**
 * One update from the playback thread (MessageRunnable 0): how many pending operations it settles,
 * a position reset and a playback state when it carries them, and the new playback info.
 */
public final class PlaybackInfoUpdate {
    public int operationCount;
    public boolean hasPositionReset;
    public long positionResetUs;
    public boolean hasPlaybackState;
    public int playbackState;
    public PeriodPosition periodPosition;
}
