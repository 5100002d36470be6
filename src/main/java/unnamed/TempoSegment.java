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

    /** The segment in force at tick: the last one starting at or before it; null for none. */
    public static TempoSegment at(long tick, java.util.List<TempoSegment> tempoMap) {
        TempoSegment found = null;
        for (TempoSegment seg : tempoMap) {
            if (seg.tick > tick) break;
            found = seg;
        }
        return found;
    }

    /** The tick reached at ms, through the tempo map (500000 us per beat before its first entry). */
    public static double ticksAt(java.util.List<TempoSegment> tempoMap, double ms, int ppq) {
        TempoSegment found = null;
        for (TempoSegment seg : tempoMap) {
            if (seg.ms > ms) break;
            found = seg;
        }
        long tick = found != null ? found.tick : 0L;
        double fromMs = found != null ? found.ms : 0.0;
        long mpqn = found != null ? found.microsPerBeat : 500000L;
        return tick + (ms - fromMs) * 1000.0 * ppq / mpqn;
    }
}
