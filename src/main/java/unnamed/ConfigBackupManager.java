/*
 * Serializes the app's shared preferences, a fixed set of JSON data files and small soundboard pad
 * audio files into one JSON document, and restores them from such a document. buildBackupJson
 * calls getBackupPreferenceNames to choose which preference files to export. It tags each value
 * with its type, embeds data files as UTF-8 text and pads as Base64, and returns the indented
 * JSON, or null on failure. restoreBackup reverses this: it writes preferences first, then data
 * files, then pads, and finally points each pad's soundboard_settings path at the restored file.
 * getBackupDirectory and createBackupFileName supply a location and a name for a backup file.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.storage.StorageManager;
import android.util.Base64;
import android.util.Log;

import com.mivotro.android.SettingsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/** Handles config backup serialization and restore from backup JSON. */
public abstract class ConfigBackupManager {
    private static final String BACKUP_TAG = "ConfigBackupManager";

    /**
     * Known preference files. Each is exported even if it does not exist on disk yet; in that case
     * getAll yields an empty map and the file appears in the backup as an empty object.
     */
    public static final String[] PREFERENCE_FILE_NAMES = {
            "audio_settings",
            "behavior_settings",
            "bgv_settings",
            "lyric_settings",
            "mic_settings",
            "remote_settings",
            "score_settings",
            "controls_settings",
            "soundboard_settings",
            "mivotro_settings"
    };

    /**
     * Starts from the known list and adds every other preference file found in shared_prefs whose
     * name does not begin with a library prefix. The LinkedHashSet keeps the known names first, in
     * their listed order, and ignores a discovered file that repeats one of them. Any failure
     * while listing falls back to the names gathered so far.
     */
    public static LinkedHashSet getBackupPreferenceNames(SettingsActivity context) {
        LinkedHashSet names = new LinkedHashSet(Arrays.asList(PREFERENCE_FILE_NAMES));
        try {
            File sharedPrefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
            // listFiles returns null when the directory is missing or unreadable; the check below
            // handles that by keeping only the known list.
            File[] files = sharedPrefsDir.listFiles(new BackupFileFilter(1));
            if (files != null) {
                for (File f : files) {
                    String n = f.getName();
                    // Drops the last four characters as the file suffix, e.g. "mic_settings.xml"
                    // becomes "mic_settings". A name shorter than four characters would throw and
                    // end the scan through the catch below.
                    String base = n.substring(0, n.length() - 4);
                    if (!base.isEmpty()) {
                        boolean excluded = false;
                        // Prefix matching is case-sensitive, which is why some prefixes are listed
                        // in two spellings.
                        for (String p : LIBRARY_PREFIXES) {
                            if (base.startsWith(p)) {
                                excluded = true;
                                break;
                            }
                        }
                        if (!excluded) {
                            names.add(base);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.w(BACKUP_TAG, "Could not enumerate shared_prefs; using the known list only", e);
        }
        return names;
    }

    /** Preference files owned by libraries; these are left out of the backup. */
    public static final String[] LIBRARY_PREFIXES = {
            "com.google", "com.android", "androidx", "google_", "firebase",
            "com.facebook", "webview", "WebView", "MultiDex", "multidex",
            "com.crashlytics", "com.un4seen"
    };

    /**
     * Files in the app's files directory that are embedded as UTF-8 text. A file that is missing
     * or empty on disk is left out of the backup.
     */
    public static final String[] BACKUP_DATA_FILES = {
            "favorites.json",
            "rankings.json",
            "rankings_points.json"
    };

    /**
     * Matches only whole names such as "pad7.mp3" or "pad12.wav". Group 1 is the pad number as
     * written, so "pad07.ogg" yields "07", and "pad123.mp3" does not match.
     */
    public static final Pattern SOUNDBOARD_PAD_PATTERN =
            Pattern.compile("pad(\\d{1,2})\\.(mp3|ogg|wav)");

    /**
     * Per-pad limit of 4 MiB (4,194,304 bytes). A larger pad is skipped rather than truncated.
     */
    private static final long SOUNDBOARD_BACKUP_MAX_FILE_BYTES = 4L * 1024 * 1024;

    /**
     * Running limit of 12 MiB across all embedded pads; e.g. three 4 MiB pads fit exactly and any
     * fourth is skipped.
     */
    private static final long SOUNDBOARD_BACKUP_MAX_TOTAL_BYTES = 12L * 1024 * 1024;

    /**
     * Produces a JSON object with version, appName, timestamp, preferences and files, plus
     * soundboardFiles when at least one pad was read. A read error on one file is logged and only
     * that file is skipped; any other exception makes the whole method return null.
     */
    public static String buildBackupJson(SettingsActivity context) {
        try {
            JSONObject backup = new JSONObject();
            backup.put("version", 1);
            backup.put("appName", "MivoTro");
            backup.put("timestamp", System.currentTimeMillis());
            JSONObject prefsRoot = new JSONObject();
            Set names = getBackupPreferenceNames(context);
            for (Object next : names) {
                String name = (String) next;
                // Each value becomes an object holding a type tag and the value, because
                // restoreBackup needs the tag to call the matching typed put method.
                Map<String, ?> all = context.getSharedPreferences(name, 0).getAll();
                JSONObject prefsForFile = new JSONObject();

                for (Map.Entry<String, ?> entry : all.entrySet()) {
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    // Null values carry no type, so they are left out instead of being restored as
                    // the wrong type.
                    if (value == null) {continue;}
                    JSONObject entryJson = new JSONObject();
                    if (value instanceof Boolean) {
                        entryJson.put("type", "boolean");
                        entryJson.put("value", ((Boolean) value).booleanValue());
                    } else if (value instanceof Integer) {
                        entryJson.put("type", "int");
                        entryJson.put("value", ((Integer) value).intValue());
                    } else if (value instanceof Long) {
                        entryJson.put("type", "long");
                        entryJson.put("value", ((Long) value).longValue());
                    } else if (value instanceof Float) {
                        entryJson.put("type", "float");
                        // Floats are widened to double for JSON. For example, 0.1f is written as
                        // 0.10000000149011612, and the cast back to float in restoreBackup
                        // recovers exactly 0.1f.
                        entryJson.put("value", (double)((Float) value).floatValue());
                    } else if (value instanceof String) {
                        entryJson.put("type", "string");
                        entryJson.put("value", (String) value);
                    } else if (value instanceof Set) {
                        entryJson.put("type", "string_set");
                        JSONArray values = new JSONArray();
                        // Null members are dropped and the rest are stored as strings, in whatever
                        // order the set iterates.
                        for (Object item : (Set) value) {
                            if (item != null) {
                                values.put(item.toString());
                            }
                        }
                        entryJson.put("value", values);
                    }
                    prefsForFile.put(key, entryJson);
                }
                prefsRoot.put(name, prefsForFile);
            }
            backup.put("preferences", prefsRoot);
            JSONObject dataFiles = new JSONObject();
            for (String fileName : BACKUP_DATA_FILES) {
                File file = new File(context.getFilesDir(), fileName);
                if (file.exists() && file.isFile()) {
                    try {
                        FileInputStream fileInputStream = new FileInputStream(file);
                        try {
                            // The buffer is sized to the file's current length and only the bytes
                            // returned by the single read call are kept. An empty file returns no
                            // bytes and is left out.
                            byte[] buffer = new byte[(int) file.length()];
                            int read = fileInputStream.read(buffer);
                            if (read > 0) {
                                dataFiles.put(fileName, new String(buffer, 0, read, StandardCharsets.UTF_8));
                            }
                            fileInputStream.close();
                        } catch (Throwable error) {
                            try {
                                fileInputStream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                            throw error;
                        }
                    } catch (Exception e) {
                        Log.e(BACKUP_TAG, "Failed to read data file for backup: " + fileName, e);
                    }
                }
            }
            backup.put("files", dataFiles);
            JSONObject soundboardFiles = new JSONObject();

            File soundFolder = new File(context.getFilesDir(), "soundboard");
            // File.listFiles does not specify an order, so when the total limit is reached, which
            // pads make it into the backup depends on the listing order.
            File[] soundFiles = soundFolder.listFiles();
            if (soundFiles != null) {
                int i = 0;
                long fileSize;
                long fileLength = 0L;
                while (i < soundFiles.length) {
                    File padFile = soundFiles[i];
                    // Directories and names outside the pad pattern are ignored without logging.
                    if (!padFile.isFile() || !SOUNDBOARD_PAD_PATTERN.matcher(padFile.getName()).matches()) {
                    } else {
                        fileSize = padFile.length();
                        // Empty and oversized pads are skipped, and a skipped pad does not count
                        // toward the total, so a smaller pad later in the listing can still fit.
                        // For example, with 10 MiB already taken, a 3 MiB pad is skipped but a
                        // following 2 MiB pad is kept.
                        if (fileSize <= 0 || fileSize > SOUNDBOARD_BACKUP_MAX_FILE_BYTES || fileLength + fileSize > SOUNDBOARD_BACKUP_MAX_TOTAL_BYTES) {
                            Log.w(BACKUP_TAG, "Soundboard file skipped (too large for the backup): " + padFile.getName());
                        } else {
                            try {
                                FileInputStream padStream = new FileInputStream(padFile);
                                try {
                                    byte[] padData = new byte[(int) fileSize];
                                    int offset = 0;
                                    // read may return fewer bytes than requested, so the loop
                                    // continues until the buffer is full or the stream ends.
                                    while (offset < padData.length) {
                                        int read = padStream.read(padData, offset, padData.length - offset);
                                        if (read < 0) {
                                            break;
                                        }
                                        offset += read;
                                    }
                                    // Only the bytes actually read are encoded and added to the
                                    // running total, so a file that shrank during the read counts
                                    // at its real size.
                                    soundboardFiles.put(padFile.getName(), Base64.encodeToString(padData, 0, offset, 2));
                                    fileLength += offset;
                                    padStream.close();
                                } catch (Throwable error) {
                                    try {
                                        padStream.close();
                                    } catch (Throwable closeError) {
                                        error.addSuppressed(closeError);
                                    }
                                    throw error;
                                }
                            } catch (Exception e2) {
                                Log.e(BACKUP_TAG, "Failed to read soundboard file for backup: " + padFile.getName(), e2);
                            }
                        }
                    }
                    i++;
                }
            }
            if (soundboardFiles.length() > 0) {
                backup.put("soundboardFiles", soundboardFiles);
            }
            // Indented by two spaces per nesting level.
            return backup.toString(2);
        } catch (Exception e3) {
            Log.e(BACKUP_TAG, "Failed to generate backup JSON", e3);
            return null;
        }
    }

    /**
     * Tries each song folder, then each external storage root under a MivoTro folder, then the
     * app's external files directory. The last fallback is returned even if mkdirs failed. Returns
     * null only when no external files directory exists.
     */
    public static File getBackupDirectory(SettingsActivity context) {
        // Song folders come first. Each is used only if its root exists and a backup subfolder
        // exists or can be created inside it.
        ArrayList<AssetDirectory> folders = AssetDirectories.findAll(context);
        Iterator<AssetDirectory> it = folders.iterator();
        while (it.hasNext()) {
            File volumeDir = it.next().root;
            if (volumeDir != null && volumeDir.exists()) {
                File backupDir = new File(volumeDir, "backup");
                // mkdirs can fail without throwing, so the exists and isDirectory check below
                // decides whether this candidate is used.
                if (!backupDir.exists()) backupDir.mkdirs();
                if (backupDir.exists() && backupDir.isDirectory()) return backupDir;
            }
        }
        // Second choice: a MivoTro/backup folder on each storage root reported for the device.
        java.util.ArrayList<File> roots = AssetDirectories.storageRoots(context, (StorageManager) context.getSystemService(Context.STORAGE_SERVICE));
        Iterator<File> it2 = roots.iterator();
        while (it2.hasNext()) {
            File root = it2.next();
            if (root != null && root.exists()) {
                File appFolder = new File(root, "MivoTro");
                appFolder.mkdirs();
                File backupDir = new File(appFolder, "backup");
                if (!backupDir.exists()) backupDir.mkdirs();
                if (backupDir.exists() && backupDir.isDirectory()) return backupDir;
            }
        }
        File extFilesDir = context.getExternalFilesDir(null);
        if (extFilesDir != null) {
            File appFolder2 = new File(extFilesDir, "MivoTro");
            appFolder2.mkdirs();
            File backupDir2 = new File(appFolder2, "backup");
            if (!backupDir2.exists()) backupDir2.mkdirs();
            return backupDir2;
        }
        return null;
    }

    /**
     * Locale.US keeps the format independent of the device locale. The time comes from the device
     * clock and time zone, so two calls within the same second return the same name.
     */
    public static String createBackupFileName() {
        return "mivotro_backup_" +
                new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) +
                ".shub";
    }

    /**
     * Returns false only for blank content, unparsable JSON, a document lacking both preferences
     * and files, or an unexpected exception. Failures on individual files or pads are logged, and
     * the method still returns true.
     */
    public static boolean restoreBackup(SettingsActivity activity, String content) {
        if (content == null || content.trim().isEmpty()) {
            Log.e(BACKUP_TAG, "Backup content is empty");
            return false;
        }
        try {
            JSONObject backup = new JSONObject(content);
            // A document holding only soundboardFiles is rejected here.
            if (!backup.has("preferences") && !backup.has("files")) {
                Log.e(BACKUP_TAG, "Invalid backup format: missing preferences or files");
                return false;
            }
            JSONObject preferences = backup.optJSONObject("preferences");
            if (preferences != null) {
                Iterator<String> keys = preferences.keys();
                while (keys.hasNext()) {
                    String prefsName = keys.next();
                    JSONObject prefsJson = preferences.optJSONObject(prefsName);
                    if (prefsJson != null) {
                        // Restores into any preference file named in the backup, including names
                        // that are not in the known list.
                        SharedPreferences.Editor edit = activity.getSharedPreferences(prefsName, 0).edit();
                        // controls_settings is emptied first, so any of its keys absent from the
                        // backup are removed. Other files are merged and keep existing keys the
                        // backup does not mention.
                        if ("controls_settings".equals(prefsName)) {
                            edit.clear();
                        }
                        Iterator<String> keys2 = prefsJson.keys();
                        while (keys2.hasNext()) {
                            String key = keys2.next();
                            JSONObject entry = prefsJson.optJSONObject(key);
                            if (entry != null) {
                                String type = entry.optString("type", "");
                                // Maps the type tag to an index. An unknown or missing tag stays
                                // at -1, and that entry is skipped.
                                int typeIndex = -1;

                                switch (type) {
                                    case "boolean":
                                        typeIndex = 0;
                                        break;
                                    case "int":
                                        typeIndex = 1;
                                        break;
                                    case "long":
                                        typeIndex = 2;
                                        break;
                                    case "float":
                                        typeIndex = 3;
                                        break;
                                    case "string":
                                        typeIndex = 4;
                                        break;
                                    case "string_set":
                                        typeIndex = 5;
                                        break;
                                }
                                if (typeIndex == 0) {
                                    // The opt getters return defaults when a value is missing or
                                    // cannot be converted, e.g. false for boolean and 0 for int,
                                    // so a malformed entry writes the default instead of failing.
                                    edit.putBoolean(key, entry.optBoolean("value"));
                                } else if (typeIndex == 1) {
                                    edit.putInt(key, entry.optInt("value"));
                                } else if (typeIndex == 2) {
                                    edit.putLong(key, entry.optLong("value"));
                                } else if (typeIndex == 3) {
                                    edit.putFloat(key, (float)entry.optDouble("value"));
                                } else if (typeIndex == 4) {
                                    edit.putString(key, entry.optString("value"));
                                } else if (typeIndex == 5) {
                                    // A missing array skips the key entirely; duplicate strings
                                    // collapse into one in the HashSet.
                                    JSONArray values = entry.optJSONArray("value");
                                    if (values != null) {
                                        HashSet<String> hashSet = new HashSet<>();
                                        for (int i = 0; i < values.length(); i++) {
                                            hashSet.add(values.optString(i));
                                        }
                                        edit.putStringSet(key, hashSet);
                                    }
                                }
                            }
                        }
                        // apply writes asynchronously, once per preference file.
                        edit.apply();
                    }
                }
            }
            JSONObject files = backup.optJSONObject("files");
            if (files != null) {
                Iterator<String> keys3 = files.keys();
                while (keys3.hasNext()) {
                    String fileName = keys3.next();
                    // Entries without a value are skipped. Any file name may be restored, not only
                    // those listed in BACKUP_DATA_FILES.
                    String fileContent = files.optString(fileName, null);
                    if (fileContent != null) {
                        File file = new File(activity.getFilesDir(), fileName);
                        // Only plain file names directly inside the files directory are restored.
                        if (!activity.getFilesDir().equals(file.getParentFile())) {
                            // For example, "favorites.json" passes, while "sub/a.json" or
                            // "../a.json" has a different parent and is skipped.
                            continue;
                        }
                        try {
                            // Overwrites any existing file and writes the content as UTF-8,
                            // matching how buildBackupJson read it.
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            try {
                                fileOutputStream.write(fileContent.getBytes(StandardCharsets.UTF_8));
                                fileOutputStream.close();
                            } catch (Throwable error) {
                                try {
                                    fileOutputStream.close();
                                } catch (Throwable closeError) {
                                    error.addSuppressed(closeError);
                                }
                                throw error;
                            }
                        } catch (Exception e) {
                            Log.e(BACKUP_TAG, "Failed to restore file: " + fileName, e);
                        }
                    }
                }
            }
            JSONObject soundboardFiles = backup.optJSONObject("soundboardFiles");
            if (soundboardFiles != null) {
                File soundDir = new File(activity.getFilesDir(), "soundboard");
                // If the soundboard folder cannot be created, the whole pad section is skipped
                // without logging.
                if (soundDir.isDirectory() || soundDir.mkdirs()) {
                    // This editor is applied after the preferences section, so the local pad paths
                    // it writes replace any pad_path_ values restored from the backup's
                    // soundboard_settings.
                    SharedPreferences.Editor soundboardEditor =
                            activity.getSharedPreferences("soundboard_settings", 0).edit();
                    Iterator<String> padFileNames = soundboardFiles.keys();
                    while (padFileNames.hasNext()) {
                        String padFileName = padFileNames.next();
                        Matcher padMatcher = SOUNDBOARD_PAD_PATTERN.matcher(padFileName);
                        // Names outside the pad pattern are ignored, which also keeps every target
                        // inside the soundboard folder.
                        if (!padMatcher.matches()) {
                            continue;
                        }
                        try {
                            // Invalid Base64 throws and is logged for that pad only. Empty data
                            // leaves any existing pad file untouched.
                            byte[] data = Base64.decode(soundboardFiles.optString(padFileName, ""), 0);
                            if (data.length == 0) {
                                continue;
                            }
                            File target = new File(soundDir, padFileName);
                            FileOutputStream fos = new FileOutputStream(target);
                            try {
                                fos.write(data);
                                fos.close();
                            } catch (Throwable error) {
                                try {
                                    fos.close();
                                } catch (Throwable closeError) {
                                    error.addSuppressed(closeError);
                                }
                                throw error;
                            }
                            // Remove the same pad stored under the other audio extensions.
                            for (String ext : new String[]{".mp3", ".ogg", ".wav"}) {
                                // For example, restoring "pad3.ogg" deletes pad3.mp3 and pad3.wav,
                                // leaving one file per pad number. This runs only after the new
                                // file was written successfully.
                                if (!padFileName.endsWith(ext)) {
                                    new File(soundDir, "pad" + padMatcher.group(1) + ext).delete();
                                }
                            }
                            // The key uses the number as written, so "pad03.mp3" sets pad_path_03,
                            // not pad_path_3.
                            soundboardEditor.putString("pad_path_" + padMatcher.group(1), target.getAbsolutePath());
                        } catch (Exception ex) {
                            Log.e(BACKUP_TAG, "Failed to restore soundboard file: " + padFileName, ex);
                        }
                    }
                    // Only pads that were written successfully have their path recorded.
                    soundboardEditor.apply();
                }
            }
            return true;
        } catch (Exception e2) {
            Log.e(BACKUP_TAG, "Failed to restore backup JSON", e2);
            return false;
        }
    }
}
