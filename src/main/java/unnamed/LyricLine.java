package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One lyric line: its words, the time of its first word's start and last word's end, and the
 * singer tag ("@m", "@w" or "@c") it carries. The widths, colour and wrap cache are filled in by
 * LyricView2.
 */
public final class LyricLine {
    public final ArrayList<LyricWord> words = new ArrayList<LyricWord>();
    public double startMs;
    public double endMs;
    public String tag;
    public boolean hasTag;
    public float width;
    public float tagWidth;
    public int color;
    /** The words joined, cached by LyricCountdownView. */
    public String text;
    /** Rows from the last LyricView2.wrapLine call, and the width they were wrapped to. */
    public List<LineBlock> cachedWidthLines;
    public float cachedWidth;
}
