/*
 * Declares a track group getter and setter, a readiness check and a timestamp getter.
 */
package unnamed;

import androidx.media3.common.TrackGroup;

public interface PlaybackSource {
    public TrackGroup getFormat();

    public boolean isReady();

    public void setFormat(TrackGroup format);

    public long getTimestampUs();
}
