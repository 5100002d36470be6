package unnamed;

/**
 * Exposes a replaceable track format, readiness, and a timestamp in microseconds.
 */
public interface PlaybackSource {
    public TrackGroup getFormat();

    public boolean isReady();

    public void setFormat(TrackGroup format);

    public long getTimestampUs();
}
