package unnamed;

import com.mivotro.android.FavoriteSongsActivity;

import java.util.Comparator;

/**
 * Song order for several callers; kind picks the case and what first and second must be.
 * 0: by SortField first in CodeSet order second. 2: by the sort buttons of the favourites screen
 * in first. 25: newest first, taken as the highest code first. 26: title A-Z. 27: lowest code first.
 */
public final class SongComparator implements Comparator {
    public final int kind;
    public final Object first;
    public final Object second;

    public SongComparator(int kind) {
        this(null, null, kind);
    }

    public SongComparator(int kind, Object first) {
        this(first, null, kind);
    }

    public SongComparator(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (kind) {
            case 0:
                return compareSongs((CacheEntryMetadata) o1, (CacheEntryMetadata) o2, (SortField) first, (CodeSet) second);
            case 2: {
                // The favourites screen keeps its choices as 1-based numbers.
                FavoriteSongsActivity activity = (FavoriteSongsActivity) first;
                return compareSongs((CacheEntryMetadata) o1, (CacheEntryMetadata) o2,
                        SortField.values()[activity.sortType - 1], CodeSet.values()[activity.sortOrder - 1]);
            }
            case 25:
                return Integer.compare(((CacheEntryMetadata) o2).request.code, ((CacheEntryMetadata) o1).request.code);
            case 26:
                return compareSongs((CacheEntryMetadata) o1, (CacheEntryMetadata) o2, SortField.TITLE, CodeSet.AZ);
            case 27:
            case 29:
                // The song list sent to remote clients (27) and the exported song list (29), by code.
                return Integer.compare(((CacheEntryMetadata) o1).request.code, ((CacheEntryMetadata) o2).request.code);
            default:
                throw new IllegalStateException("Unknown song order " + kind);
        }
    }

    /**
     * The code orders ignore the field. A-Z and Z-A compare the lowercased title or singer, with
     * equal names in code order.
     */
    public static int compareSongs(CacheEntryMetadata a, CacheEntryMetadata b, SortField field, CodeSet order) {
        switch (order) {
            case CODE_09:
                return Integer.compare(a.request.code, b.request.code);
            case CODE_90:
                return Integer.compare(b.request.code, a.request.code);
            default:
                String keyA = field == SortField.ARTIST ? a.normalizedUrl : a.mimeType;
                String keyB = field == SortField.ARTIST ? b.normalizedUrl : b.mimeType;
                int result = keyA.compareTo(keyB);
                if (result == 0) {
                    result = Integer.compare(a.request.code, b.request.code);
                }
                return order == CodeSet.ZA ? -result : result;
        }
    }
}
