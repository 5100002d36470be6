/*
 * Builds a song list from every storage volume by reading user content and index database files,
 * and keeps the last result in static fields. buildLibrary derives a cache key from the volume
 * root paths and the custom-audio setting, plus the newest modification time of index and
 * user_content.json files, and returns the cached instance when both match. Otherwise it loads
 * each volume's user songs, then each index file through loadDatabase, which maps block numbers
 * into split container files with fileForOffset and localOffset. Songs are deduplicated by key
 * with the first one kept, and failures go into errors instead of being thrown.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public final class SongLibrary {

    private static final String TAG = "SongLibrary";

    /**
     * Filled during buildLibrary and sorted once at the end; callers share the cached instance, so
     * changes to it are seen by later calls that hit the cache.
     */
    public final ArrayList<SongEntry> songs = new ArrayList<>();
    /**
     * One message per volume or file that failed; the library is still returned with whatever did
     * load.
     */
    public final ArrayList<String> errors = new ArrayList<>();

    /** Set when loading a database index failed with a {@link CorruptFileException}. */
    public boolean corrupted = false;

    // Last built library together with the key and timestamp it was built from.
    public static SongLibrary instance;
    /**
     * Compared for exact equality, so a change in either direction forces a rebuild.
     */
    public static long cacheTimestamp;
    public static String cacheKey;

    /**
     * Returns the library for all storage volumes found, reusing the cached
     * one while the volumes, index files and user content are unchanged.
     */
    public static SongLibrary load(Context context) {
        ArrayList<StorageVolume> volumes = StorageHelper.findVolumes(context);
        return buildLibrary(context, volumes);
    }

    public static SongLibrary buildLibrary(Context context, ArrayList<StorageVolume> volumes) {

        // No volumes gives a fresh empty library without reading or updating the cache.
        if (volumes.isEmpty()) {

            return new SongLibrary();
        }

        StringBuilder key = new StringBuilder();

        long latestModified = 0;

        for (StorageVolume volume : volumes) {

            // The separator keeps roots distinct, so the key depends on their order as well as
            // their names.
            key.append(volume.root.getAbsolutePath()).append(";");

            File dataDir = volume.getDataDir();
            if (dataDir.exists() && dataDir.isDirectory()) {

                File[] files = dataDir.listFiles();

                if (files != null) {

                    for (File file : files) {

                        String fileName = file.getName().toLowerCase();

                        // Only index files, matched case-insensitively by exact name or extension,
                        // count toward the timestamp; container files do not, so changing only a
                        // container keeps the cache.
                        if (fileName.equals("shubidx")
                                || fileName.endsWith(".shubidx")
                                || fileName.equals("megidx")
                                || fileName.endsWith(".megidx")) {
                            latestModified = Math.max(latestModified, file.lastModified());
                        }
                    }
                }
            }

            // Changes to user content also invalidate the cached library.
            File userJson = new File(volume.root, "user_content.json");
            if (userJson.exists()) {

                latestModified = Math.max(latestModified, userJson.lastModified());
            }
        }

        // Example: roots /a and /b give the key "/a;/b;custom=true".
        String keyString = key.append("custom=").append(AudioSettings.isCustomAudioEnabled(context)).toString();

        // The cache is used only when the key and the timestamp both match exactly.
        if (instance != null && keyString.equals(cacheKey) && latestModified == cacheTimestamp) {

            return instance;
        }

        SongLibrary library = new SongLibrary();

        // Shared by user songs and every index file of every volume, so the first occurrence of a
        // key wins: a volume's user songs come before its index files, and earlier volumes come
        // before later ones.
        HashSet<String> seenKeys = new HashSet<>();

        for (StorageVolume volume : volumes) {

            File songsDir = volume.getDataDir();

            // Each volume may hold its own user-created songs.
            try {

                ArrayList<SongEntry> userSongs = SongLibraryLoader.loadSongs(context, volume);

                for (SongEntry song : userSongs) {

                    if (!seenKeys.contains(song.info.key)) {

                        library.songs.add(song);
                        seenKeys.add(song.info.key);
                    }
                }
            }

            catch (Exception e) {

                // Only Exception is caught here, so the failure is recorded and the loop goes on
                // to this volume's index files.
                library.errors.add("Failed to load user content from " + volume.label + ": " + e.getMessage());
            }

            // A missing data directory still lets user songs load; only the index scan is skipped.
            if (!songsDir.exists() || !songsDir.isDirectory()) {

                continue;
            }

            File[] files = songsDir.listFiles(new ExtensionFilter(5));
            if (files == null || files.length < 1) {

                continue;
            }

            for (File file : files) {

                try {
                    loadDatabase(context, file, library, seenKeys);
                }

                catch (Throwable e) {

                    // Throwable is caught above so one bad index does not stop the remaining
                    // files; a CorruptFileException also sets corrupted.
                    if (e instanceof CorruptFileException) {

                        library.corrupted = true;
                    }

                    String message = "Failed to load " + file.getName() + ": " + e.getMessage();
                    library.errors.add(message);
                    Log.e(TAG, message, e);
                }
            }
        }

        // Sorting runs after all volumes, so load order settles which duplicate survived but not
        // the final order.
        Collections.sort(library.songs, new KeyComparator(11));

        // Cache the result for the next call
        instance = library;
        cacheKey = keyString;
        cacheTimestamp = latestModified;

        return library;
    }

    /**
     * Reads one index file and appends a SongEntry for each record whose key is not yet in
     * seenKeys, resolving which container file and offset hold its data. Exceptions from opening
     * the index propagate to buildLibrary, which records them.
     */
    public static void loadDatabase(
            Context context, File file, SongLibrary library, HashSet<String> seenKeys
    ) throws IOException {

        DictionaryIndex dictionary = DictionaryIndex.open(context, file.getAbsolutePath());

        // volumeRoot is the parent of the index directory and is null when the index directory is
        // a filesystem root.
        File indexDir = file.getParentFile();
        File volumeRoot = indexDir.getParentFile();

        // Container files sit next to the index or one level above it.
        ArrayList<File> containers = listContainers(indexDir, "shubblob");

        // Search order is shubblob then megmid beside the index, then the same two in the parent;
        // the first non-empty set is used and the kinds are never mixed.
        if (containers.isEmpty()) {

            containers = listContainers(indexDir, "megmid");
        }

        if (containers.isEmpty() && volumeRoot != null) {

            containers = listContainers(volumeRoot, "shubblob");

            if (containers.isEmpty()) {

                containers = listContainers(volumeRoot, "megmid");
            }
        }

        // Volume files for MP3 data follow the same beside-then-parent order, with no second
        // extension, and an empty list is allowed.
        ArrayList<File> volumes = listContainers(indexDir, "megvol");

        if (volumes.isEmpty() && volumeRoot != null) {

            volumes = listContainers(volumeRoot, "megvol");
        }

        // Without containers nothing is added for this index and an error is recorded; missing
        // volume files are not treated as an error.
        if (containers.isEmpty()) {

            library.errors.add(
                    "No shubblob/megmid container files " +
                            "found for " + file.getName()
            );

            return;
        }

        String fileName = file.getName().toLowerCase();

        for (SongInfo info : dictionary.recordEntries) {

            // Keys already seen in user content, earlier volumes or earlier index files are
            // skipped.
            if (seenKeys.contains(info.key)) {

                continue;
            }

            // Any index whose lowercased file name contains "user" marks its songs USER, whatever
            // their MP3 flag.
            String source = fileName.contains("user") ? "USER" :
                    info.mp3 ? "MP3" : "MIDI";
            // Out-of-range indexes, including negative ones, give an empty string instead of
            // throwing.
            String artistName = (info.nameIndex >= 0 && info.nameIndex < dictionary.nameEntries.size())
                    ? dictionary.nameEntries.get(info.nameIndex).text : "";
            String numberedName = dictionary.numberedNames.containsKey(info.numberId)
                    ? dictionary.numberedNames.get(info.numberId) : "";
            String label = (info.labelIndex >= 0 && info.labelIndex < dictionary.labels.size())
                    ? dictionary.labels.get(info.labelIndex) : "";
            // Blocks are 2048 bytes: block 3 gives offset 6144, and the long literal keeps the
            // product from overflowing int.
            long primaryRawOffset = info.primaryBlock * 2048L;
            long primaryRawLength = info.primaryLength * 2048L;
            File primaryFile = fileForOffset(primaryRawOffset, containers);
            long primaryOffset = localOffset(primaryRawOffset, containers);
            File mp3ContainerFile = null;
            long mp3VolumeOffset = 0;
            long mp3Offset = 0;

            if (info.mp3) {

                // Use the volume index when it is valid; otherwise locate the
                // volume file from the absolute offset.
                mp3Offset = info.mp3Block * 2048L;

                if (info.volumeIndex >= 0 && info.volumeIndex < volumes.size()) {

                    mp3ContainerFile = volumes.get(info.volumeIndex);
                    // A valid index means volumeBlock is taken as local to that volume file, not
                    // as an absolute offset.
                    mp3VolumeOffset = info.volumeBlock * 2048L;
                }

                else {

                    // Otherwise volumeBlock is an absolute offset across all volume files, split
                    // into a file and a local offset; with no volume files this gives null and 0.
                    long mp3RawOffset = info.volumeBlock * 2048L;
                    mp3ContainerFile = fileForOffset(mp3RawOffset, volumes);
                    mp3VolumeOffset = localOffset(mp3RawOffset, volumes);
                }
            }

            SongEntry entry = new SongEntry(
                    info, artistName, numberedName,
                    label, primaryFile, primaryOffset,
                    primaryRawLength, mp3ContainerFile,
                    mp3VolumeOffset, mp3Offset, null, source
            );

            library.songs.add(entry);
            seenKeys.add(info.key);
        }
    }

    /** Converts an absolute offset across the concatenated container files
     *  into the offset within the container file that holds it. */
    public static long localOffset(long absoluteOffset, ArrayList<File> containers) {

        // An empty list gives 0, matching fileForOffset's null.
        if (containers.isEmpty()) {

            return 0;
        }

        long fileStart = 0;

        for (File container : containers) {

            long fileEnd = fileStart + container.length();

            // Example: files of 1000 and 500 bytes; offset 1200 is not below 1000, so the start
            // moves to 1000, the end is 1500, and 200 is returned.
            if (absoluteOffset < fileEnd) {

                return absoluteOffset - fileStart;
            }

            fileStart = fileEnd;
        }

        // Past the end the offset is measured from the last file's start: with the files above,
        // 1600 gives 600, which pairs with fileForOffset falling back to that file.
        return absoluteOffset - (fileStart - containers.get(containers.size() - 1).length());
    }

    /**
     * Uses the same running totals as localOffset, so both pick the same file; an offset exactly
     * at a file's end belongs to the next file.
     */
    public static File fileForOffset(long absoluteOffset, ArrayList<File> containers) {

        if (containers.isEmpty()) {

            return null;
        }

        long fileStart = 0;

        for (File container : containers) {

            long fileEnd = fileStart + container.length();

            if (absoluteOffset < fileEnd) {

                return container;
            }

            fileStart = fileEnd;
        }

        // Offset is at or past the end of all files: fall back to the last one.
        return containers.get(containers.size() - 1);
    }

    /**
     * Returns matching children of parent, or an empty list when parent cannot be listed, such as
     * when it is not a directory.
     */
    public static ArrayList<File> listContainers(File parent, String wildcard) {

        ArrayList<File> containers = new ArrayList<>();
        File[] files = parent.listFiles(new ContainerNameFilter(wildcard));

        if (files == null) {
            return containers;
        }

        for (File file : files) {

            containers.add(file);
        }

        // This order sets the concatenation order that fileForOffset and localOffset rely on.
        Collections.sort(containers, new KeyComparator(12));

        return containers;
    }
}
