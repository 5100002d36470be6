package unnamed;

/**
 * The verdict limits of the scoring rules, in percent. The initial values are the ones the rules
 * parser falls back to for a missing key.
 */
public final class VerdictThresholds {
    public int perfectOnPitchPercent = 90;
    public int perfectMaxErrorPercent = 40;
    public int excellentOnPitchPercent = 80;
    public int excellentMaxErrorPercent = 70;
    public int greatAboveClearPercent = 20;
}
