package unnamed;

/**
 * One sung syllable of a lyric line. Times are in milliseconds from the start of the song; the
 * word fills from startMs to endMs. width is set when LyricView2 measures the line.
 */
public final class LyricWord {
    public final String text;
    public final double startMs;
    public final double endMs;
    public final long startTick;
    public final long endTick;
    public float width;
    /** Drawn in the emphasis colour. */
    public boolean highlighted;

    public LyricWord(String text, double startMs, double endMs, long startTick, long endTick) {
        this.text = text;
        this.startMs = startMs;
        this.endMs = endMs;
        this.startTick = startTick;
        this.endTick = endTick;
    }
}
