package unnamed;

/**
 * A Set Tempo meta event: from this tick on, a quarter note lasts microsPerBeat microseconds.
 */
public final class TempoChange {
    /** Position in ticks. */
    public final long timeUs;
    public final long microsPerBeat;

    public TempoChange(long timeUs, long microsPerBeat) {
        this.timeUs = timeUs;
        this.microsPerBeat = microsPerBeat;
    }
}
