package unnamed;

import java.util.ArrayList;

/**
 * The count-in before one lyric line: its beat times in milliseconds, ending with the "GO" beat,
 * and the start of the line it leads to. Built by AppUtils.buildSegments from '#' beats or as an
 * automatic four-beat count-in.
 */
public final class MidiTrack {
    public final ArrayList<Double> times;
    /** Start of the line, in milliseconds. */
    public final double endTime;
    public final int lineIndex;
    /** Time of the "GO" beat, the last of times. */
    public final double startTime;

    public MidiTrack(ArrayList<Double> times, double endTime, int lineIndex) {
        this.times = times;
        this.endTime = endTime;
        this.lineIndex = lineIndex;
        this.startTime = times.isEmpty() ? endTime : Math.min(times.get(times.size() - 1), endTime);
    }

    /** When the count-in starts to show: its first beat. */
    public double cueTime() {
        return times.isEmpty() ? startTime : times.get(0);
    }

    /** How long "GO" stays, up to the line's start. */
    public double duration() {
        return Math.max(0.0, endTime - startTime);
    }

    // Index of the last beat at or before ms, 0 before the first.
    private int beatAt(double ms) {
        int idx = 0;
        for (int i = 1; i < times.size(); i++) {
            if (times.get(i) <= ms) idx = i;
        }
        return idx;
    }

    /** The number shown at ms: beats left before "GO", e.g. 3, 2, 1 for four beats. */
    public int countdownAt(double ms) {
        return Math.max(1, times.size() - 1 - beatAt(ms));
    }

    /** How far ms is through the current beat, 0 to 1. */
    public double fractionAt(double ms) {
        if (times.size() < 2) return 0.0;
        int idx = Math.min(beatAt(ms), times.size() - 2);
        double from = times.get(idx);
        double span = times.get(idx + 1) - from;
        if (span <= 0) return 1.0;
        return Math.max(0.0, Math.min(1.0, (ms - from) / span));
    }
}
