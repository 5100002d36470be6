package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One drawn row of a wrapped lyric line: its words, their width, and the tag emoji that only the
 * first row carries.
 */
public final class LineBlock {
    public final List<LyricWord> words = new ArrayList<LyricWord>();
    public float width;
    public String tag;
    public float tagWidth;
}
