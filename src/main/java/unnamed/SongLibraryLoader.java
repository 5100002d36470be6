/*
 * Collects songs from a list of asset directories into one sorted library. For each directory it
 * reads the user-content metadata first, then every matching index file through IdxParser. Block
 * offsets in each index entry are mapped onto container and volume files found beside the index or
 * one level up, and each sorted file list is treated as one continuous byte range. A shared set of
 * song codes means the first source to yield a code wins, across directories and sources. The
 * finished library goes into static fields, and a failing source adds a message to errors instead
 * of ending the build.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public final class SongLibraryLoader {
    /**
     * Last built library; set together with cachedKey and cachedTimestamp at the end of
     * buildLibrary, and all three stay unset until a non-empty directory list has been built once.
     */
    public static SongLibraryLoader instance;
    public static long cachedTimestamp;
    public static String cachedKey;
    /**
     * Filled by buildLibrary in load order, then sorted with FieldComparator(9) once every
     * directory is done.
     */
    public final ArrayList<CacheEntryMetadata> songs = new ArrayList<>();
    /**
     * One readable message per failed source; a library can hold both songs and errors.
     */
    public final ArrayList<String> errors = new ArrayList<>();
    /**
     * Set only when an index file fails with InvalidIdxException; other failures only add to
     * errors.
     */
    public boolean corrupted = false;

    /**
     * Returns an empty list when listFiles gives null, as it does for a path that is not a
     * readable directory. The sort order matters: offsetInFile and fileForOffset treat the list as
     * consecutive pieces of one byte range, so reordering it moves every global offset.
     */
    public static ArrayList<File> listFilesWithSuffix(File dir, String suffix) {
        ArrayList<File> files = new ArrayList<>();
        File[] array = dir.listFiles(new SuffixFilter(suffix));
        if (array != null) {
            for (File file : array) {
                files.add(file);
            }
            Collections.sort(files, new FieldComparator(10));
        }
        return files;
    }

    public static SongLibraryLoader load(Context context) {
        ArrayList<AssetDirectory> dirs = AssetDirectories.findAll(context);
        return buildLibrary(context, dirs);
    }

    public static SongLibraryLoader buildLibrary(Context context, ArrayList<AssetDirectory> dirs) {
        // No directories yields a fresh empty library and leaves the cached instance, key and
        // timestamp untouched.
        if (dirs.isEmpty()) {
            return new SongLibraryLoader();
        }
        // The cached library is reused while the directories, the setting and the index timestamps are unchanged.
        StringBuilder keyBuilder = new StringBuilder();
        // Only the newest modification time across all index and user-content files is kept, so
        // the check below compares one number per build.
        long newestTimestamp = 0;
        Iterator<AssetDirectory> it = dirs.iterator();
        while (it.hasNext()) {
            AssetDirectory d = it.next();
            keyBuilder.append(d.root.getAbsolutePath()).append(";");
            File cacheDir = d.getContentDir();
            if (cacheDir.exists() && cacheDir.isDirectory()) {
                File[] idxFiles = cacheDir.listFiles();
                if (idxFiles != null) {
                    for (File idx : idxFiles) {
                        String lower = idx.getName().toLowerCase();
                        // Names are compared in lower case, so SHUBIDX or a.MegIdx count as well.
                        if (lower.equals("shubidx") || lower.endsWith(".shubidx") || lower.equals("megidx") || lower.endsWith(".megidx")) {
                            newestTimestamp = Math.max(newestTimestamp, idx.lastModified());
                        }
                    }
                }
            }
            // The user-content file that loadUserContent reads, in the root or its fallback copy.
            File userJson = UserContentManager.currentUserContentFile(context, d);
            if (userJson.exists()) {
                newestTimestamp = Math.max(newestTimestamp, userJson.lastModified());
            }
        }
        // The setting is part of the key, so toggling it forces a rebuild even when no file has
        // changed.
        keyBuilder.append("custom=").append(AudioPrefs.isStreamSyncAllowed(context));
        String cacheKey = keyBuilder.toString();
        if (instance != null && cacheKey.equals(cachedKey) && newestTimestamp == cachedTimestamp) {
            return instance;
        }
        SongLibraryLoader result = new SongLibraryLoader();
        // Codes already taken, shared by the user content and every index file of every directory,
        // so any later song with a taken code is dropped.
        HashSet loadedHashes = new HashSet<>();
        Iterator<AssetDirectory> it2 = dirs.iterator();
        while (true) {
            if (!it2.hasNext()) {
                break;
            }
            AssetDirectory dir = it2.next();
            File cacheDir2 = dir.getContentDir();
            try {
                // A directory's user content is read before its index files, so a user entry hides
                // an index entry with the same code. A failure here is recorded and the index
                // files are still read.
                ArrayList<CacheEntryMetadata> userMeta = UserContentManager.loadUserContent(context, dir);
                for (CacheEntryMetadata meta : userMeta) {
                    if (!loadedHashes.contains(meta.request.code)) {
                        result.songs.add(meta);
                        loadedHashes.add(meta.request.code);
                    }
                }
                userMeta.size();
            } catch (Exception e) {
                result.errors.add("Failed to load user content from " + dir.label + ": " + e.getMessage());
            }
            if (cacheDir2.exists() && cacheDir2.isDirectory()) {
                File[] idxFiles2 = cacheDir2.listFiles(new FileFilterByType(5));
                if (idxFiles2 != null && idxFiles2.length > 0) {
                    for (File idx2 : idxFiles2) {
                        // Each index file has its own try, so one bad file does not stop the rest.
                        // Songs and codes it added before failing stay in the result. Throwable is
                        // caught, so Errors as well as exceptions end up in errors.
                        try {
                            result.songs.size();
                            loadContainerSongs(idx2, result, loadedHashes);
                            result.songs.size();
                            idx2.getName();
                        } catch (Throwable th) {
                            if (th instanceof InvalidIdxException) {
                                result.corrupted = true;
                            }
                            String error = "Failed to load " + idx2.getName() + ": " + th.getMessage();
                            result.errors.add(error);
                            Log.e("SongLibrary", error, th);
                        }
                    }
                }
            }
        }
        // The cache is replaced even when errors or corrupted are set, so a failed build is
        // returned again until the key or the newest timestamp changes.
        Collections.sort(result.songs, new FieldComparator(9));
        instance = result;
        cachedKey = cacheKey;
        cachedTimestamp = newestTimestamp;
        return result;
    }

    public static void loadContainerSongs(File idxFile, SongLibraryLoader result, HashSet loadedHashes) throws IOException {
        // The index is parsed before containers are looked up, so a parse failure throws even when
        // no container exists.
        IdxParser parser = IdxParser.open(idxFile.getAbsolutePath());
        File parentDir = idxFile.getParentFile();
        File emulatedDir = parentDir.getParentFile();
        // Search order: shubblob files beside the index, then megmid beside it, then the same two
        // suffixes one directory up; the first non-empty list is used.
        ArrayList<File> songContainers = listFilesWithSuffix(parentDir, "shubblob");
        if (songContainers.isEmpty()) {
            songContainers = listFilesWithSuffix(parentDir, "megmid");
        }
        if (songContainers.isEmpty() && emulatedDir != null) {
            songContainers = listFilesWithSuffix(emulatedDir, "shubblob");
            if (songContainers.isEmpty()) {
                songContainers = listFilesWithSuffix(emulatedDir, "megmid");
            }
        }
        ArrayList<File> songVolumes = listFilesWithSuffix(parentDir, "megvol");
        if (songVolumes.isEmpty() && emulatedDir != null) {
            songVolumes = listFilesWithSuffix(emulatedDir, "megvol");
        }
        // Without containers no entry is added and no code is recorded, so another index or
        // directory may still supply those codes.
        if (songContainers.isEmpty()) {
            result.errors.add("No shubblob/megmid container files found for " + idxFile.getName());
            return;
        }
        String fileName = idxFile.getName().toLowerCase();
        Iterator<SongInfo> it = parser.entries.iterator();
        while (it.hasNext()) {
            SongInfo entry = it.next();
            if (!loadedHashes.contains(entry.code)) {
                String romName = "";
                // Out-of-range indexes and missing title ids fall back to empty strings instead of
                // failing the whole index.
                if (entry.romIndex >= 0 && entry.romIndex < parser.blobs.size()) {
                    romName = ((DataBlock) parser.blobs.get(entry.romIndex)).text;
                }
                String title = parser.labels.containsKey(Integer.valueOf(entry.titleId)) ? (String) parser.labels.get(Integer.valueOf(entry.titleId)) : "";
                String artist = "";
                if (entry.encodingIndex >= 0 && entry.encodingIndex < parser.strings.size()) {
                    artist = (String) parser.strings.get(entry.encodingIndex);
                }
                // Offsets and lengths are stored in 2048-byte blocks.
                long dataOffset = entry.offsetBlocks * 2048L;
                // For example, offsetBlocks 3 and lengthBlocks 2 give a 4096-byte song starting at
                // global byte 6144.
                long dataLength = entry.lengthBlocks * 2048L;
                // With containers of 10000 and 8000 bytes, global byte 12288 lies in the second
                // file at offset 2288.
                File songFile = fileForOffset(dataOffset, songContainers);
                long songOffset = offsetInFile(dataOffset, songContainers);
                long volumeOffset = 0;
                long volumeLength = 0;
                File volumeFile = null;
                // A volumeIndex inside songVolumes picks that file and treats the offset as local
                // to it. Otherwise the offset is global over all volumes, giving a null file and
                // offset 0 when there are none. Non-MP3 entries keep a null volume with zero
                // offset and length.
                if (entry.isMp3) {
                    volumeLength = entry.volumeLengthBlocks * 2048L;
                    if (entry.volumeIndex >= 0 && entry.volumeIndex < songVolumes.size()) {
                        volumeFile = songVolumes.get(entry.volumeIndex);
                        volumeOffset = entry.volumeOffsetBlocks * 2048L;
                    } else {
                        long blockOffset = entry.volumeOffsetBlocks * 2048L;
                        volumeFile = fileForOffset(blockOffset, songVolumes);
                        volumeOffset = offsetInFile(blockOffset, songVolumes);
                    }
                }
                // An index file name containing user marks every entry USER, even MP3 ones.
                String folderName = fileName.contains("user") ? "USER" : entry.isMp3 ? "MP3" : "MIDI";
                CacheEntryMetadata song = new CacheEntryMetadata(entry, romName, title, artist, songFile, songOffset, dataLength, volumeFile, volumeOffset, volumeLength, null, folderName);
                result.songs.add(song);
                loadedHashes.add(entry.code);
            }
        }
    }

    /**
     * Walks cumulative sizes with the same rule as fileForOffset, so both agree on which file
     * holds an offset. With sizes 100 and 50, offset 120 gives 20, offset 100 gives 0 in the
     * second file, and offset 170 gives 70, beyond the last file's 50 bytes.
     */
    public static long offsetInFile(long globalOffset, ArrayList<File> files) {
        if (files.isEmpty()) {
            return 0L;
        }
        long accumulated = 0;
        Iterator<File> it = files.iterator();
        while (it.hasNext()) {
            File file = it.next();
            long fileSize = file.length();
            long nextAccumulated = accumulated + fileSize;
            if (globalOffset < nextAccumulated) {
                return globalOffset - accumulated;
            }
            accumulated = nextAccumulated;
        }
        // Past the end, the offset is measured within the last file, which fileForOffset picks.
        return globalOffset - (accumulated - files.get(files.size() - 1).length());
    }

    /**
     * An empty list gives null. The strict less-than sends an offset equal to a file's cumulative
     * end into the next file, so a zero-length file is never chosen unless it is last; offsets
     * past the total fall to the last file.
     */
    public static File fileForOffset(long globalOffset, ArrayList<File> files) {
        if (files.isEmpty()) {
            return null;
        }
        long accumulated = 0;
        Iterator<File> it = files.iterator();
        while (it.hasNext()) {
            File f = it.next();
            long size = f.length();
            accumulated += size;
            if (globalOffset < accumulated) {
                return f;
            }
        }
        return files.get(files.size() - 1);
    }
}
