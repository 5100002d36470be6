package unnamed;

/**
 * One callback for player events, carrying a SequenceableLoader, and one for errors, carrying a
 * MediaPeriod.
 */
public interface MediaEventListener {
    void onPlayerEvent(SequenceableLoader sequenceableLoader);

    void onPlayerError(MediaPeriod mediaPeriod);
}
