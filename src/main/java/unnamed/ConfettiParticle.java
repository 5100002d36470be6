package unnamed;

/** A thumbs-up popping up on the score screen (scores 81-90). */
public final class ConfettiParticle {
    public float x;
    public float y;
    public float scale;
    public int alpha;
    public long startTime;
}
