/*
 * Finds user songs under the songs, mp3s and videos folders of a media root and stores their
 * metadata as a JSON array. Songs can be MIDI, MP3 or video files, or MIDI entries inside ZIP
 * archives. scanUserContent reads a title and singer from each file name and assigns codes that
 * avoid a given set. It writes user_content.json to the media root, or to a hashed file in app
 * storage if that write fails. loadUserContent reads whichever of the two files is newer and turns
 * each object into a CacheEntryMetadata. hasUserMedia only checks extensions, counting any .zip,
 * without opening archives or matching names.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages scanning, parsing, and retrieving of user-provided song files (MIDI/MP3/MP4).
 */
public abstract class UserContentManager {
    /**
     * Splits "Title - Singer.ext". The lazy first group stops at the first hyphen that still
     * allows a match, so "A - B - C.mid" gives title "A" and singer "B - C".
     */
    public static final Pattern SONG_WITH_ARTIST_PATTERN = Pattern.compile(
            "^(.+?)\\s*-\\s*(.+)\\.(mid|midi|kar|smf|mp3|mp4|mkv|avi)$", Pattern.CASE_INSENSITIVE);
    /**
     * Used only when the artist pattern fails. Everything before the final ".ext" becomes the
     * title, and the extension match ignores case.
     */
    public static final Pattern SONG_PATTERN = Pattern.compile(
            "^(.+)\\.(mid|midi|kar|smf|mp3|mp4|mkv|avi)$", Pattern.CASE_INSENSITIVE);

    /**
     * Get a per-media-directory cache file path for user content.
     * Each media directory gets its own file, keyed by a hash of its path.
     */
    public static File getUserContentFile(Context context, AssetDirectory dirs) {
        // Only the absolute path picks the name, so the same root always maps to the same file
        // under getFilesDir.
        String dirHash = Integer.toHexString(dirs.root.getAbsolutePath().hashCode());
        return new File(context.getFilesDir(), "user_songs_" + dirHash + ".json");
    }

    /**
     * The more recently written of user_content.json in the media root and the internal copy that
     * a failed root write falls back to. The file returned may not exist.
     */
    public static File currentUserContentFile(Context context, AssetDirectory dirs) {
        File rootFile = new File(dirs.root, "user_content.json");
        File internalFile = getUserContentFile(context, dirs);
        // The internal copy is chosen when the root file is missing, or when both exist and the
        // internal one is at least as new, so ties go to it. If neither file exists, the internal
        // path is returned.
        if (!rootFile.exists() || (internalFile.exists() && internalFile.lastModified() >= rootFile.lastModified())) {
            return internalFile;
        }
        return rootFile;
    }

    /**
     * Returns whether the user song directories contain any supported file.
     */
    public static boolean hasUserMedia(AssetDirectory dirs) {
        // These are the same three subfolders that scanUserContent walks. A null from resolve is
        // skipped by the loop.
        File[] dirsToScan = {
                AssetDirectory.resolve(dirs.root, "songs"),
                AssetDirectory.resolve(dirs.root, "mp3s"),
                AssetDirectory.resolve(dirs.root, "videos")
        };

        for (File songsDir : dirsToScan) {
            if (songsDir != null && songsDir.exists() && songsDir.isDirectory()) {
                String[] files = songsDir.list();
                if (files != null) {
                    for (String name : files) {
                        String lower = name.toLowerCase(Locale.US);
                        // A .zip counts without being opened, so this can return true when a scan
                        // would add no songs.
                        if (lower.endsWith(".mid") || lower.endsWith(".midi") ||
                                lower.endsWith(".kar") || lower.endsWith(".smf") ||
                                lower.endsWith(".mp3") || lower.endsWith(".mp4") ||
                                lower.endsWith(".mkv") || lower.endsWith(".avi") ||
                                lower.endsWith(".zip")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Load cached user song metadata from JSON.
     */
    public static ArrayList<CacheEntryMetadata> loadUserContent(Context context, AssetDirectory dirs) {
        ArrayList<CacheEntryMetadata> results = new ArrayList<>();

        File cacheFile = currentUserContentFile(context, dirs);

        // A missing file yields an empty list rather than an error.
        if (!cacheFile.exists()) return results;

        try {
            try (FileInputStream fis = new FileInputStream(cacheFile)) {
                // The buffer is sized from the file length. The loop reads until the buffer is
                // full or the stream ends early, and only the bytes actually read are decoded.
                byte[] buffer = new byte[(int) cacheFile.length()];
                int read = 0;
                int toRead = buffer.length;
                while (toRead > 0) {
                    int r = fis.read(buffer, read, toRead);
                    if (r == -1) break;
                    read += r;
                    toRead -= r;
                }
                String json = new String(buffer, 0, read, StandardCharsets.UTF_8);
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    // code, title, singer, path and ext are required. A missing one throws, the
                    // catch below logs it, and songs already parsed are still returned.
                    int code = obj.getInt("code");
                    String title = obj.getString("title");
                    String singer = obj.getString("singer");
                    String path = obj.getString("path");
                    String ext = obj.getString("ext");
                    // zipEntry is null for loose files, and size defaults to 0 when absent.
                    String zipEntry = obj.optString("zipEntry", null);
                    long size = obj.optLong("size", 0);

                    SongInfo song = new SongInfo();
                    song.code = code;
                    song.title = title;
                    // The extension decides the kind: mp3 is audio, mp4, mkv and avi are video,
                    // and anything else, such as mid or kar, is treated as MIDI.
                    song.isMp3 = ext.equalsIgnoreCase("mp3");
                    song.isVideo = ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("mkv") || ext.equalsIgnoreCase("avi");

                    File midiFile = null;
                    File mp3File = null;
                    long midiSize = 0;
                    long mp3Size = size;

                    // Audio and video files go in the mp3 slot with the stored size. MIDI goes in
                    // the midi slot, and the size moves to midiSize. For a ZIP entry the path is
                    // the archive itself, and zipEntry names the member.
                    if (song.isMp3 || song.isVideo) {
                        mp3File = new File(path);
                    } else {
                        midiFile = new File(path);
                        mp3Size = 0;
                        midiSize = size;
                    }

                    results.add(new CacheEntryMetadata(
                            song, singer, "User Content", "English",
                            midiFile, 0, midiSize, mp3File, 0, mp3Size, zipEntry, "USER"
                    ));
                }
            }
        } catch (Exception e) {
            Log.e("UserContentManager", "Failed to load user content JSON", e);
        }
        return results;
    }

    /**
     * Scan the user songs directories for song files and save their metadata as JSON.
     * Assigns numerical codes starting from 1, or from the next block of 100000 above the highest existing code.
     */
    public static void scanUserContent(BaseActivity2 activity, AssetDirectory dirs, java.util.HashSet<Integer> existingCodes) {
        File[] dirsToScan = {
                AssetDirectory.resolve(dirs.root, "songs"),
                AssetDirectory.resolve(dirs.root, "mp3s"),
                AssetDirectory.resolve(dirs.root, "videos")
        };
        ArrayList<ScannedSong> scannedSongs = new ArrayList<>();

        for (File songsDir : dirsToScan) {
            if (songsDir != null && songsDir.exists() && songsDir.isDirectory()) {
                // listFiles returns null on an I/O error, and that folder is then skipped.
                File[] files = songsDir.listFiles();
                if (files == null) continue;

                for (File file : files) {
                    if (!file.isFile()) continue;
                    String name = file.getName();
                    String nameLower = name.toLowerCase(Locale.US);

                    // Inside archives only MIDI-type entries are taken; MP3 and video entries in a
                    // ZIP are ignored.
                    if (nameLower.endsWith(".zip")) {
                        try {
                            try (java.util.zip.ZipFile zipFile = new java.util.zip.ZipFile(file)) {
                                Enumeration<? extends java.util.zip.ZipEntry> entries = zipFile.entries();
                                while (entries.hasMoreElements()) {
                                    java.util.zip.ZipEntry entry = entries.nextElement();
                                    if (entry.isDirectory()) continue;
                                    String entryName = entry.getName();
                                    String entryNameLower = entryName.toLowerCase(Locale.US);
                                    if (entryNameLower.endsWith(".mid") || entryNameLower.endsWith(".midi") ||
                                            entryNameLower.endsWith(".kar") || entryNameLower.endsWith(".smf")) {

                                        // Strip a leading track number like "1- "
                                        String justName = new File(entryName).getName();
                                        // The name is first reduced to its last path segment, so
                                        // "pack/01 - Song - Singer.mid" becomes "Song -
                                        // Singer.mid" before matching.
                                        justName = justName.replaceFirst("^\\d+\\s*-\\s*", "");

                                        Matcher m1 = SONG_WITH_ARTIST_PATTERN.matcher(justName);
                                        Matcher m2 = SONG_PATTERN.matcher(justName);
                                        ScannedSong s = new ScannedSong();
                                        s.file = file;
                                        s.entryName = entryName;
                                        // ZipEntry.getSize returns -1 when the archive does not
                                        // record a size, and that value is stored as it is.
                                        s.size = entry.getSize();

                                        // The artist form is tried first. A name that matches
                                        // neither pattern, such as ".mid" with nothing before the
                                        // dot, is skipped.
                                        if (m1.matches()) {
                                            s.title = m1.group(1).trim();
                                            s.singer = m1.group(2).trim();
                                            s.ext = m1.group(3).toLowerCase(Locale.US);
                                        } else if (m2.matches()) {
                                            s.title = m2.group(1).trim();
                                            s.singer = "Unknown";
                                            s.ext = m2.group(2).toLowerCase(Locale.US);
                                        } else continue;
                                        scannedSongs.add(s);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An unreadable archive is logged and skipped. Entries already added
                            // from it stay in the list.
                            Log.e("UserContentManager", "Error reading zip file: " + file.getName(), e);
                        }
                    } else if (nameLower.endsWith(".mid") || nameLower.endsWith(".midi") ||
                            nameLower.endsWith(".kar") || nameLower.endsWith(".smf") ||
                            nameLower.endsWith(".mp3") || nameLower.endsWith(".mp4") ||
                            nameLower.endsWith(".mkv") || nameLower.endsWith(".avi")) {

                        // Strip a leading track number for consistent titles
                        String justName = name.replaceFirst("^\\d+\\s*-\\s*", "");

                        ScannedSong s = new ScannedSong();
                        s.file = file;
                        s.size = file.length(); // Store size

                        Matcher m1 = SONG_WITH_ARTIST_PATTERN.matcher(justName);
                        Matcher m2 = SONG_PATTERN.matcher(justName);

                        // Loose files use the same two-pattern parse, here also accepting MP3 and
                        // video extensions.
                        if (m1.matches()) {
                            s.title = m1.group(1).trim();
                            s.singer = m1.group(2).trim();
                            s.ext = m1.group(3).toLowerCase(Locale.US);
                        } else if (m2.matches()) {
                            s.title = m2.group(1).trim();
                            s.singer = "Unknown";
                            s.ext = m2.group(2).toLowerCase(Locale.US);
                        } else continue;
                        scannedSongs.add(s);
                    }
                }
            }
        }

        // When nothing matches, the method returns early, so any existing JSON file is left
        // untouched.
        if (scannedSongs.isEmpty()) return;

        // Determine starting songCode for user songs, avoiding collision with existingCodes
        int nextCode = 1;
        // Codes start at 1 when the set is empty. Otherwise they start in a fresh block of 100000
        // above the highest existing code: a max of 42 gives 100001, and a max of 250000 gives
        // 300001. Null entries are ignored.
        if (!existingCodes.isEmpty()) {
            int maxCode = 0;
            for (Integer c : existingCodes) {
                if (c != null && c > maxCode) maxCode = c;
            }
            if (maxCode >= 100000) {
                nextCode = (maxCode / 100000 + 1) * 100000 + 1;
            } else {
                nextCode = 100001;
            }
        }

        // Build JSON
        JSONArray uniqueArray = new JSONArray();
        java.util.HashSet<Integer> assignedCodes = new java.util.HashSet<>();
        // assignedCodes holds the existing codes plus each code handed out, and the while loop
        // skips any code already in it.
        assignedCodes.addAll(existingCodes);

        for (ScannedSong s : scannedSongs) {
            while (assignedCodes.contains(nextCode)) nextCode++;
            // Codes follow scan order: the first song gets the starting code, and each later one
            // gets the next free integer.
            int code = nextCode++;
            assignedCodes.add(code);

            try {
                JSONObject obj = new JSONObject();
                obj.put("code", code);
                obj.put("title", s.title);
                obj.put("singer", s.singer);
                obj.put("path", s.file.getAbsolutePath());
                if (s.entryName != null) {
                    obj.put("zipEntry", s.entryName);
                }
                obj.put("ext", s.ext);
                obj.put("size", s.size); // Persist size
                uniqueArray.put(obj);
            } catch (Exception e) {
                Log.e("UserContentManager", "Error adding song to JSON: " + (s.entryName != null ? s.entryName : s.file.getName()), e);
            }
        }

        // Save to the media root
        File cacheFile = new File(dirs.root, "user_content.json");
        // Writes to the media root first. Only an IOException triggers the internal-storage
        // fallback.
        try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
            // The whole array is serialised and written in one call, replacing any earlier file at
            // that path.
            fos.write(uniqueArray.toString().getBytes(StandardCharsets.UTF_8));
            cacheFile.getAbsolutePath();
        } catch (java.io.IOException e) {
            Log.w("UserContentManager", "Failed to save to media root (Permission denied?). Falling back to internal storage: " + e.getMessage());
            // Fall back to internal storage (getFilesDir)
            File internalFile = getUserContentFile(activity, dirs);
            try (FileOutputStream fos = new FileOutputStream(internalFile)) {
                fos.write(uniqueArray.toString().getBytes(StandardCharsets.UTF_8));
                internalFile.getAbsolutePath();
            } catch (Exception e2) {
                Log.e("UserContentManager", "Failed to save to internal fallback too", e2);
            }
        } catch (Exception e) {
            // Exceptions other than IOException skip the internal fallback and are only logged.
            Log.e("UserContentManager", "JSON error during save", e);
        }
    }
}
