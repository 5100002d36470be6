package unnamed;

import java.util.Comparator;

public final class KeyComparator implements Comparator {
    public final int mode;

    public KeyComparator(int mode) {
        this.mode = mode;
    }

    /**
     * Mode 4 orders count-in spans, 2, 3 and 14 files by name; mode 0 orders by mimeType and any other mode by normalizedUrl. The comparison is
     * case-sensitive, and a null key on either side throws NullPointerException.
     */
    @Override
    public final int compare(Object first, Object second) {
        if (this.mode == 4) {
            // Count-in spans, in the order of the lines they lead to.
            return Double.compare(((MidiTrack) first).endTime, ((MidiTrack) second).endTime);
        }
        if (this.mode == 2 || this.mode == 3 || this.mode == 14) {
            // Sound font and pad sound files, by name.
            return ((java.io.File) first).getName().compareTo(((java.io.File) second).getName());
        }
        CacheEntryMetadata left = (CacheEntryMetadata) first;
        CacheEntryMetadata right = (CacheEntryMetadata) second;
        String leftKey;
        String rightKey;
        if (this.mode == 0) {
            leftKey = left.mimeType;
        } else {
            leftKey = left.normalizedUrl;
        }

        if (this.mode == 0) {
            rightKey = right.mimeType;
        } else {
            rightKey = right.normalizedUrl;
        }

        return leftKey.compareTo(rightKey);
    }
}
