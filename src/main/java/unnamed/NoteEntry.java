package unnamed;

/**
 * One difficulty of the scoring rules combined with the verdict limits, in the units the
 * Difficulty and Points tables show: the share to clear as a fraction and the floor in points.
 */
public final class NoteEntry {
    public final String name;
    public final int toleranceCents;
    public final int timingMs;
    public final float clearFraction;
    public final int gridCents;
    public final int startPoints;
    public final int floorPoints;
    public final int[] verdictPoints;
    public final float singingCredit;
    public final float noteWeight;
    public final float curve;
    public final VerdictThresholds thresholds;

    public NoteEntry(NoteItem item, VerdictThresholds thresholds) {
        this.name = item.name;
        this.toleranceCents = item.toleranceCents;
        this.timingMs = item.timingMs;
        this.clearFraction = item.clearPercent / 100.0f;
        this.gridCents = item.gridCents;
        this.startPoints = item.startPoints;
        // floor_percent is a share of the start points: 50% of 1000 gives 500.
        this.floorPoints = Math.round(item.startPoints * item.floorPercent / 100.0f);
        this.verdictPoints = item.points;
        this.singingCredit = item.singingCredit;
        this.noteWeight = item.noteWeight;
        this.curve = item.curve;
        this.thresholds = thresholds;
    }
}
