package unnamed;

/**
 * The judging state of one run of the pitch guide over a melody track: per note the time on
 * pitch, the time passed, the summed error and the time voiced (all in ms), the verdict of each
 * note, the score, and a 900-slot ring of the recent sung pitch for the trail. A null track gives
 * empty per-note arrays.
 */
public final class GuideChannel {
    // Verdicts by status: 0 not judged yet, 1 to 4 the verdicts, 5 missed.
    public static final String[] KIND_LABELS = {"", "PERFECT", "EXCELLENT", "GREAT", "GOOD", "MISS"};

    public final NoteTrack track;
    public final float[] onTargetMs;
    public final float[] noteTimeMs;
    public final float[] errorSum;
    public final float[] voicedMs;
    public final byte[] statuses;
    public final double[] recentTimes = new double[900];
    public final float[] recentPitches = new float[900];
    public final byte[] recentKinds = new byte[900];
    public NoteEntry scale;
    public boolean strictOctave;
    public int score = -1;
    public int judgedCount;
    public int hitCount;
    public int lastDelta;
    public int lastIndex = -1;
    public long lastHitTime;
    public int scanFrom;
    public double totalMs;
    public double scoreAccum;
    public float currentTarget = Float.NaN;
    public int currentKind;
    public int writeIndex;
    public int recentCount;

    public GuideChannel(NoteTrack track) {
        this.track = track;
        int count = track == null ? 0 : ((int[]) track.keys).length;
        onTargetMs = new float[count];
        noteTimeMs = new float[count];
        errorSum = new float[count];
        voicedMs = new float[count];
        statuses = new byte[count];
    }

    /** Folds a distance in cents into -600..600 by whole octaves: 1250 gives 50. */
    public static double wrapOctave(double cents) {
        return cents - 1200.0 * Math.round(cents / 1200.0);
    }

    /**
     * The percent score, 50 to 100: the cleared share of the judged notes weighted by the
     * difficulty's note weight, the rest the credited time on pitch, shaped by its curve.
     */
    public final int hitScore() {
        double timeShare = totalMs > 0 ? scoreAccum / totalMs : 0;
        double noteShare = judgedCount > 0 ? (double) hitCount / judgedCount : timeShare;
        double share = scale.noteWeight * noteShare + (1 - scale.noteWeight) * timeShare;
        share = Math.max(0, Math.min(1, share));
        return 50 + (int) Math.round(50 * Math.pow(share, scale.curve));
    }
}
