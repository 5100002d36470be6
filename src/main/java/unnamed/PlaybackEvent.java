package unnamed;

/** An event that BackupEventSink writes for a track. */
public interface PlaybackEvent {
}
