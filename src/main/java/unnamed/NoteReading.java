package unnamed;

/**
 * A sung note measured by the wizard: the note (MIDI), the share of the take that was followed
 * within a semitone and the share read an octave off, and the median and quiet (10th percentile)
 * levels in dBFS.
 */
public final class NoteReading {
    public float note;
    public float followRatio;
    public float octaveOffRatio;
    public float levelDb;
    public float quietLevelDb;
}
