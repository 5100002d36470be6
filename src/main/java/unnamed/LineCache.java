package unnamed;

/**
 * What the player last sent to remote clients, so unchanged subtitle text and lyric slots are not
 * sent again.
 */
public final class LineCache {
    public final int kind;
    public String lastText;
    public Object lastFull;
    public Object lastSimple;

    public LineCache(int kind) {
        this.kind = kind;
    }

    /** Forgets what was sent, so the next values go out again. */
    public void reset() {
        lastText = null;
        lastFull = null;
        lastSimple = null;
    }
}
