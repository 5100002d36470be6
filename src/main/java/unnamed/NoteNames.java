package unnamed;

/**
 * Names MIDI note numbers the way the pitch settings show them: 45 gives "A2", 60 gives "C4".
 */
public final class NoteNames {
    public static final String[] NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    public static String noteName(int midiNote) {
        // Octave numbering puts middle C (60) in octave 4; floorMod keeps negative notes in range.
        return NAMES[Math.floorMod(midiNote, 12)] + (Math.floorDiv(midiNote, 12) - 1);
    }

    /** A measured pitch in MIDI units, named after the nearest note: 56.6 gives "A3". */
    public static String noteName(float midiPitch) {
        return noteName(Math.round(midiPitch));
    }
}
