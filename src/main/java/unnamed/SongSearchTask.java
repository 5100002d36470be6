package unnamed;

import com.mivotro.android.SongListActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Filters and sorts the song list screen's library off the main thread, then hands the result to
 * the UI thread as MessageRunnable 27. The query must be trimmed and lowercased already; an empty
 * query keeps every song. artist, when set, keeps only that singer's songs.
 */
public final class SongSearchTask implements Runnable {
    public final SongListActivity activity;
    public final SongFilter filter;
    public final String artist;
    public final String query;
    public final CodeSet sortOrder;
    public final SortField sortField;
    public final int kind;

    public SongSearchTask(SongListActivity activity, SongFilter filter, String artist, String query, CodeSet sortOrder, SortField sortField, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.filter = filter;
        this.artist = artist;
        this.query = query;
        this.sortOrder = sortOrder;
        this.sortField = sortField;
    }

    @Override
    public final void run() {
        ArrayList<CacheEntryMetadata> filtered = new ArrayList<>();
        for (CacheEntryMetadata song : activity.songIndex.songs) {
            if (filter == SongFilter.MIDI && !"MIDI".equals(song.variant)) continue;
            if (filter == SongFilter.USER && !"USER".equals(song.variant)) continue;
            if (artist != null && (song.url == null || !song.url.trim().equalsIgnoreCase(artist.trim()))) continue;
            if (!query.isEmpty() && !song.mimeType.contains(query) && !song.normalizedUrl.contains(query)
                    && !String.valueOf(song.request.code).contains(query)) continue;
            filtered.add(song);
        }
        Collections.sort(filtered, new SongComparator(sortField, sortOrder, 0));
        activity.runOnUiThread(new MessageRunnable(activity, 27, filtered));
    }
}
