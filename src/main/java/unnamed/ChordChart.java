package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * What MidiChordParser reads from a song file: lyric syllables, chord names, count-in beats, the
 * tempo map, header tags and the part settings found in its sysex messages.
 */
public final class ChordChart {
    /** Ticks per quarter note. */
    public int resolution;
    /** Lyric syllables, line markers and singer tags in time order. */
    public ArrayList<TimedText> chords = new ArrayList<TimedText>();
    /** Texts of a chord-name track. */
    public ArrayList<TimedText> annotations = new ArrayList<TimedText>();
    /** Lyric events starting with '#' (count-in beats). */
    public ArrayList<TimedText> comments = new ArrayList<TimedText>();
    public ArrayList<TempoSegment> tempos = new ArrayList<TempoSegment>();
    /** Header tags by name without '@': t, s, l, m, lag, lan, sty. */
    public LinkedHashMap<String, String> metadata = new LinkedHashMap<String, String>();
    public boolean[] sysexFlags;
    public int[] sysexValues;
    public ArrayList<byte[]> sysexMessages = new ArrayList<byte[]>();
    /** System-on kind of the song: 1 GM, 2 GM2, 3 XG, 4 GS. */
    public int formatType;
}
