package unnamed;

/**
 * One difficulty of the scoring rules, with the fields of scoring_rules.json and .csv.
 */
public final class NoteItem {
    public String name = "";
    public int toleranceCents;
    public int timingMs;
    public int clearPercent;
    public int gridCents;
    public int startPoints;
    public int floorPercent;
    // Index 0 is unused; 1 to 5 are perfect, excellent, great, good and miss.
    public int[] points = new int[6];
    public float singingCredit;
    public float noteWeight;
    public float curve;
}
