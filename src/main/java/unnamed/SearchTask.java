package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * One search of VoiceSearchView, run on its executor from a snapshot of the songs and settings.
 * A song is kept when it has the language picked on the first tab (anchor into history, -1 all),
 * the type picked on the third (0 all, 1 favourites, 2 MIDI, 3 MP3, 4 MTV, 5 user songs) and the
 * query in its title or code (filter 0) or singer (filter 1). A refresh also rebuilds the language
 * list. The result replaces the view's results on the main thread unless a newer search cancelled
 * this one.
 */
public final class SearchTask implements Runnable {
    public final VoiceSearchView view;
    public final boolean refresh;
    public final ArrayList songs;
    public final int anchor;
    public final int typeFilter;
    public final String query;
    public final int field;

    public SearchTask(VoiceSearchView view, boolean refresh, ArrayList songs, int anchor, int typeFilter, String query, int field) {
        this.view = view;
        this.refresh = refresh;
        this.songs = songs;
        this.anchor = anchor;
        this.typeFilter = typeFilter;
        this.query = query;
        this.field = field;
    }

    @Override
    public final void run() {
        List history = view.history;
        if (refresh) {
            LinkedHashSet languages = new LinkedHashSet();
            for (Object o : songs) {
                String tag = ((CacheEntryMetadata) o).tag;
                if (tag != null && !tag.isEmpty()) languages.add(tag);
            }
            history = new ArrayList(languages);
        }
        String language = anchor >= 0 && anchor < history.size() ? (String) history.get(anchor) : null;
        HashSet favorites = typeFilter == 1 ? AppPrefs.getFavorites(view.getContext()) : null;
        ArrayList found = new ArrayList();
        for (Object o : songs) {
            if (Thread.currentThread().isInterrupted()) return;
            CacheEntryMetadata song = (CacheEntryMetadata) o;
            if (language != null && !language.equals(song.tag)) continue;
            if (!matchesType(song, favorites)) continue;
            if (!query.isEmpty()) {
                boolean hit = field == 0
                        ? song.mimeType.contains(query) || String.valueOf(song.request.code).startsWith(query)
                        : song.normalizedUrl.contains(query);
                if (!hit) continue;
            }
            found.add(song);
        }
        if (Thread.currentThread().isInterrupted()) return;
        final List newHistory = history;
        view.mainHandler.post(() -> {
            if (refresh) {
                view.history.clear();
                view.history.addAll(newHistory);
                view.pendingRefresh = false;
            }
            view.results.clear();
            view.results.addAll(found);
            view.selectedIndex = 0;
            view.scrollOffset = 0;
            view.invalidateViews();
        });
    }

    public final boolean matchesType(CacheEntryMetadata song, HashSet favorites) {
        switch (typeFilter) {
            case 1:
                return favorites.contains(song.request.code);
            case 2:
                return !song.request.isMp3 && !song.request.isVideo;
            case 3:
                return song.request.isMp3;
            case 4:
                return song.request.isVideo;
            case 5:
                return "USER".equals(song.variant);
            default:
                return true;
        }
    }
}
