package unnamed;

/**
 * One entry of a song's tempo map: the tempo in force from tick on, and the milliseconds elapsed
 * at that tick.
 */
public final class TempoSegment {
    public final long tick;
    public final long microsPerBeat;
    public final double ms;

    public TempoSegment(long tick, long microsPerBeat, double ms) {
        this.tick = tick;
        this.microsPerBeat = microsPerBeat;
        this.ms = ms;
    }
}
