package unnamed;

/**
 * A text or lyric meta event as read from a track, before its time is converted to milliseconds.
 */
public final class TextEvent {
    /** Position in ticks. */
    public final long timeUs;
    public final String text;

    public TextEvent(long timeUs, String text) {
        this.timeUs = timeUs;
        this.text = text;
    }
}
