package unnamed;

import android.graphics.Path;

/** A balloon rising over the score screen (score 100); path is its string. */
public final class FloatingParticle {
    public Path path;
    public float x;
    public float y;
    public float velocityY;
    public float width;
    public float height;
    public float phase;
    public float phaseSpeed;
    public int color;
    public long startTime;
}
