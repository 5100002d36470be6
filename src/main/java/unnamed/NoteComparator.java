package unnamed;

import java.util.Comparator;

/**
 * Orders what NoteTrack.parseMidi collects, chosen by kind: 5 tempo changes {tick, tempo} by
 * tick; 6 notes by start tick, the highest note first among notes that start together.
 */
public final class NoteComparator implements Comparator {
    public final int kind;

    public NoteComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        if (kind == 5) {
            return Long.compare(((long[]) first)[0], ((long[]) second)[0]);
        }
        NoteTrack.NoteEvent a = (NoteTrack.NoteEvent) first;
        NoteTrack.NoteEvent b = (NoteTrack.NoteEvent) second;
        int byStart = Long.compare(a.start, b.start);
        return byStart != 0 ? byStart : Integer.compare(b.note, a.note);
    }
}
