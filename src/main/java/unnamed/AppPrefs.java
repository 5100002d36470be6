package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;

/**
 * Favourite songs: the song codes in <filesDir>/favorites.json as a JSON array of ints, the file
 * the configuration backup saves and restores. The set is re-read whenever the file changed.
 */
public final class AppPrefs {
    public static final String FAVORITES_FILE = "favorites.json";

    private static HashSet<Integer> cachedFavorites;
    private static long cachedModified = -1L;
    private static long cachedLength = -1L;

    /** A copy of the stored codes; a missing or unreadable file gives an empty set. */
    public static synchronized HashSet<Integer> getFavorites(Context context) {
        File file = new File(context.getFilesDir(), FAVORITES_FILE);
        long modified = file.lastModified();
        long length = file.length();
        if (cachedFavorites == null || modified != cachedModified || length != cachedLength) {
            HashSet<Integer> codes = new HashSet<>();
            if (file.isFile()) {
                try {
                    JSONArray array = DisplayUtils.readJsonArray(file, length);
                    for (int i = 0; i < array.length(); i++) {
                        codes.add(array.getInt(i));
                    }
                } catch (Exception e) {
                    Log.w("AppPrefs", "Cannot read " + FAVORITES_FILE, e);
                }
            }
            cachedFavorites = codes;
            cachedModified = modified;
            cachedLength = length;
        }
        return new HashSet<>(cachedFavorites);
    }

    public static boolean isFavorite(Context context, int code) {
        return getFavorites(context).contains(code);
    }

    /** Adds the code if absent, removes it if present, and writes the file at once. */
    public static synchronized void toggleFavorite(Context context, int code) {
        HashSet<Integer> codes = getFavorites(context);
        if (!codes.remove(code)) {
            codes.add(code);
        }
        JSONArray array = new JSONArray();
        for (Integer value : codes) {
            array.put(value.intValue());
        }
        File file = new File(context.getFilesDir(), FAVORITES_FILE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w("AppPrefs", "Cannot write " + FAVORITES_FILE, e);
        }
        // The next read takes the file as written.
        cachedFavorites = null;
    }
}
