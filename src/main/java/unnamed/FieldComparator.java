package unnamed;

import java.util.Comparator;

/**
 * Orders the items of one list, chosen by kind: 3, 5, 6 TextEvents by tick; 4, 8 TempoChanges by
 * tick; 7 tag names longest first, so "lag" is tried before "l"; 9 songs by lowercased title; 10
 * Files by name.
 */
public final class FieldComparator implements Comparator {
    public final int kind;

    public FieldComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 3:
            case 5:
            case 6:
                return Long.compare(((TextEvent)first).timeUs, ((TextEvent)second).timeUs);
            case 4:
            case 8:
                return Long.compare(((TempoChange)first).timeUs, ((TempoChange)second).timeUs);
            case 7:
                return Integer.compare(((String)second).length(), ((String)first).length());
            case 9:
                return ((CacheEntryMetadata)first).mimeType.compareTo(((CacheEntryMetadata)second).mimeType);
            case 10:
                return ((java.io.File)first).getName().compareTo(((java.io.File)second).getName());
            default:
                throw new IllegalStateException("Unknown comparator kind " + this.kind);
        }
    }
}
