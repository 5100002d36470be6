package unnamed;

/** A falling confetti square of the score screen (scores 91-99). */
public final class ConfettiRain {
    public float x;
    public float y;
    public float velocityX;
    public float velocityY;
    public float size;
    public float rotation;
    public float rotationSpeed;
    public int color;
}
