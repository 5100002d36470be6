/*
 * Contract that reports readiness and a duration, and reads and writes a PlaybackSpeed.
 */
package unnamed;

public interface SampleTimeSource {
    boolean isReady();

    PlaybackSpeed getFormat();

    void setFormat(PlaybackSpeed playbackSpeed);

    long getDurationUs();
}
