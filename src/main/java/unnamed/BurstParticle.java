package unnamed;

/** A firework star bursting from the centre of the score screen (score 100). */
public final class BurstParticle {
    public float x;
    public float y;
    public float velocityX;
    public float velocityY;
    public float radius;
    public int alpha;
    public int color;
    public long startTime;
}
