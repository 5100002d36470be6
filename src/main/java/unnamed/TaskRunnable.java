/*
 * Runs one deferred action on target, chosen by kind, with arg as its integer. The actions are:
 * report a font failure, pass on an audio focus change, set a side sheet state, step to another
 * song, export the song list, report an HTTP error, or finish a download by rescanning the
 * library. Kinds 0 to 5 have their own cases, and every other value reaches the download step.
 * target must have the type its kind casts to, or run() throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.mivotro.android.PlayerActivity;
import com.mivotro.android.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

public final class TaskRunnable implements Runnable {

    public final Object target;
    public final int arg;
    public final int kind;

    /**
     * The first argument becomes arg and the second becomes kind, whatever the parameter names
     * say. For example, new TaskRunnable(404, 5, callback) reports HTTP 404.
     */
    public TaskRunnable(int toCallbackMessage, int arg, Object callback) {
        this.kind = arg;
        this.target = callback;
        this.arg = toCallbackMessage;
    }

    @Override
    public final void run() {
        int arg = this.arg;
        Object target = this.target;
        switch (kind) {
	        case 0: {
                // A font request's failure, delivered with its reason on the callback's handler.
                ((ResourcesCompat.FontCallback) target).onFontRetrievalFailed(arg);
                return;
	        }
	        case 1: {
                // media3 applies the platform's focus change (gain, loss, transient loss or duck)
                // to the player itself once its listener is told.
                ((AudioManager.OnAudioFocusChangeListener) target).onAudioFocusChange(arg);
                return;
	        }
	        case 2: {
                SideSheetBehavior behavior = (SideSheetBehavior) target;
                // The behavior settles its sheet to the state once the sheet view is laid out; without
                // a view it only records the state.
                behavior.setState(arg);
                return;
	        }
	        case 3: {
                // Moves from the playing song by arg positions, wrapping in both directions. The
                // library loads on first use and is stored on the activity.
                PlayerActivity activity = (PlayerActivity)target;
                SongLibraryLoader library = activity.songLibrary;
                if (library == null) {
                    activity.songLibrary = SongLibraryLoader.load(activity);
                    library = activity.songLibrary;
                }
                int currentIndex = -1;
                // The current song is the first whose request code equals songCode; -1 means no
                // match.
                for (int i = 0; i < library.songs.size(); i++) {
                    if (((CacheEntryMetadata) library.songs.get(i)).request.code == activity.songCode) {
                        currentIndex = i;
                        break;
                    }
                }
                Handler h = activity.uiHandler;
                if (currentIndex >= 0 && !library.songs.isEmpty()) {
                    // Java's % keeps the sign, so a negative result is shifted up. With 10 songs,
                    // index 0 and arg -1 give -1 and then 9; index 9 and arg 1 give 0.
                    int nextIndex = (currentIndex + arg) % library.songs.size();
                    if (nextIndex < 0) {
                        nextIndex += library.songs.size();
                    }
                    CacheEntryMetadata nextMeta = (CacheEntryMetadata)library.songs.get(nextIndex);
                    // The chosen song's metadata goes to the UI handler as MessageRunnable 19.
                    h.post(new MessageRunnable(activity, 19, nextMeta));
                } else {
                    // When the current song is missing, the user is told and PlayerActionTask 9 is
                    // posted instead of a song change.
                    activity.showToast("Could not find current song in the library");
                    h.post(new PlayerActionTask(activity, 9));
                }
                return;
	        }
	        case 4: {
		        // Export step: arg 0 keeps songs whose variant is not USER, 1 keeps only USER
		        // songs, and any other value keeps all. The list is written as .xls and .csv, and
		        // results return through runOnUiThread.
		        SettingsActivity context = (SettingsActivity)target;
                Exception e;
                try {
                    SongLibraryLoader lib = SongLibraryLoader.load(context);
                    if (lib.songs.isEmpty()) {
                        // An empty library ends here with ActivityRunnable 8, and nothing is
                        // written.
                        context.runOnUiThread(new ActivityRunnable(8, context));
                        return;
                    }

                    ArrayList<CacheEntryMetadata> filteredList = new ArrayList<>();
                    for (CacheEntryMetadata m : (ArrayList<CacheEntryMetadata>) lib.songs) {
                        boolean isUser = "USER".equals(m.variant);
                        if (arg == 0 && !isUser) {
                            filteredList.add(m);
                        } else if (arg == 1 && isUser) {
                            filteredList.add(m);
                        } else if (arg != 0 && arg != 1) {
                            filteredList.add(m);
                        }
                    }

                    if (filteredList.isEmpty()) {
                        String msg = "No songs found to export";
                        if (arg == 0) msg = "No prebuilt/IDX songs found to export";
                        else if (arg == 1) msg = "No user songs found to export";
                        context.runOnUiThread(new MessageRunnable(context, 25, msg));
                        return;
                    }

                    Collections.sort(filteredList, new SongComparator(29));

                    ArrayList<String[]> rowData = new ArrayList<>();
                    rowData.add(new String[]{"NUMBER", "TITLE", "ARTIST", "CATEGORY", "TYPE", "UPDATE"});
                    StringBuilder csvContent = new StringBuilder();
                    csvContent.append("NUMBER,TITLE,ARTIST,CATEGORY,TYPE,UPDATE\n");

                    for (CacheEntryMetadata meta : filteredList) {
                        SongInfo req = meta.request;

                        // Codes below 100000 are zero-padded to six digits, so 42 becomes 000042;
                        // larger codes are written as they are.
                        String songCodeStr = (req.code < 100000) ? String.format(Locale.US, "%06d", req.code) : String.valueOf(req.code);
                        // Written as a formula so spreadsheet apps keep the leading zeros
                        String xlsNumber = "=\"" + songCodeStr + "\"";
                        
                        // Tabs and line breaks become spaces so each song stays on one row. A null
                        // title or url gives an empty field, and a null or empty cacheKey falls
                        // back to POPS.
                        String title = req.title != null ? req.title.replace("\t", " ").replace("\n", " ") : "";
                        String artist = meta.url != null ? meta.url.replace("\t", " ").replace("\n", " ") : "";
                        String category = (meta.cacheKey != null && !meta.cacheKey.isEmpty()) ? meta.cacheKey.replace("\t", " ").replace("\n", " ") : "POPS";
                        
                        boolean isUserSong = "USER".equals(meta.variant);
                        // isVideo takes precedence over isMp3, and a song with neither is listed
                        // as MIDI.
                        String fileType = req.isVideo ? "MTV" : (req.isMp3 ? "MP3" : "MIDI");
                        String updateStatus = isUserSong ? "User Update" : "None";

                        String[] row = new String[6];
                        // rowData feeds the XLS writer with the plain code, while the CSV line
                        // uses the formula form.
                        row[0] = songCodeStr;
                        row[1] = title;
                        row[2] = artist;
                        row[3] = category; 
                        row[4] = fileType;
                        row[5] = updateStatus;
                        rowData.add(row);

                        csvContent.append(xlsNumber).append(",");
                        // Text fields are quoted with inner quotes doubled, so a title a"b is
                        // written as "a""b".
                        csvContent.append("\"").append(title.replace("\"", "\"\"")).append("\",");
                        csvContent.append("\"").append(artist.replace("\"", "\"\"")).append("\",");
                        csvContent.append("\"").append(category.replace("\"", "\"\"")).append("\",");
                        csvContent.append("\"").append(fileType.replace("\"", "\"\"")).append("\",");
                        csvContent.append("\"").append(updateStatus.replace("\"", "\"\"")).append("\"\n");
                    }

                    String csvStr = csvContent.toString();
                    ArrayList<File> targetDirs = new ArrayList<>();

                    // Every candidate folder gets its own copy: the media roots, a MivoTro folder
                    // on each storage, and one under the app's external files folder.
                    ArrayList<AssetDirectory> roots = AssetDirectories.findAll(context);
                    for (AssetDirectory root : roots) {
                        if (root.root != null) {
                            targetDirs.add(root.root);
                        }
                    }

                    // When StorageManager yields no storage roots, the platform's external storage
                    // directory is used as the single root.
                    ArrayList<File> extStorages = AssetDirectories.storageRoots(context, (StorageManager) context.getSystemService(Context.STORAGE_SERVICE));
                    if (extStorages.isEmpty()) {
                        extStorages.add(Environment.getExternalStorageDirectory());
                    }
                    for (File root : extStorages) {
                        if (root != null) {
                            targetDirs.add(new File(root, "MivoTro"));
                        }
                    }
                    
                    File extFiles = context.getExternalFilesDir(null);
                    if (extFiles != null) {
                        targetDirs.add(new File(extFiles, "MivoTro"));
                    }
                    
                    String fileName = "mivotro_all_songlist";
                    if (arg == 0) fileName = "mivotro_prebuilt_songlist";
                    else if (arg == 1) fileName = "mivotro_usersongs_songlist";
                    boolean success = false;

                    // Each folder is tried on its own: a failure is logged and the loop moves on.
                    // success becomes true once any folder gets both files written.
                    for (File dir : targetDirs) {
                        try {
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // Folders that still don't exist, or aren't directories, after mkdirs
                            // are skipped.
                            if (!dir.exists() || !dir.isDirectory()) continue;

                            File xlsFile = new File(dir, fileName + ".xls");
                            File csvFile = new File(dir, fileName + ".csv");

                            MivoTroUtil.writeXlsFile(xlsFile, rowData);
                            try (FileOutputStream fos = new FileOutputStream(csvFile)) {
                                fos.write(csvStr.getBytes(StandardCharsets.UTF_8));
                            }
                            
                            // Files under the other names checked here are deleted from each
                            // folder written, leaving only the current xls and csv pair.
                            File oldXlsx = new File(dir, fileName + ".xlsx");
                            if (oldXlsx.exists()) {
                                oldXlsx.delete();
                            }
                            
                            File oldXlsLegacy = new File(dir, "mivotro_songlist.xls");
                            if (oldXlsLegacy.exists()) {
                                oldXlsLegacy.delete();
                            }
                            
                            File oldCsvLegacy = new File(dir, "mivotro_songlist.csv");
                            if (oldCsvLegacy.exists()) {
                                oldCsvLegacy.delete();
                            }
                            
                            File oldXlsNew = new File(dir, "Megaoke Song List.xls");
                            if (oldXlsNew.exists()) {
                                oldXlsNew.delete();
                            }
                            
                            File oldCsvNew = new File(dir, "Megaoke Song List.csv");
                            if (oldCsvNew.exists()) {
                                oldCsvNew.delete();
                            }
                            
                            success = true;
                        } catch (Exception e2) {
                            Log.e("SettingsActivity", "Failed to write to dir " + dir.getAbsolutePath(), e2);
                        }
                    }

                    // The result runnable gets the base file name and whether at least one folder
                    // was written.
                    context.runOnUiThread(new ExportResultRunnable(context, success, fileName));
                    return;
                } catch (Exception exc) {
                    e = exc;
                }
                // Any exception outside the per-folder loop, such as from loading the library or
                // building rows, is logged and passed on as MessageRunnable 26.
                Log.e("SettingsActivity", "Export failed", e);
                context.runOnUiThread(new MessageRunnable(context, 26, e));
                return;
	        }
	        // arg is the HTTP status, so 404 gives "Server returned HTTP 404".
	        case 5: {
                ((DownloadCallback)target).onError("Server returned HTTP " + arg);
                return;
	        }
	        default: {
                // Any other kind finishes a download. The dialog closes, the library is rebuilt
                // when asset roots are found, and settings are rebuilt even when none are. A
                // dialog then reports arg files saved to targetDir; state.activity must be a
                // SettingsActivity.
                DownloadState state = (DownloadState)target;
                state.dialog.dismiss();
                ArrayList<AssetDirectory> roots = AssetDirectories.findAll(state.activity);
                if (!roots.isEmpty()) {
                    // Codes from every index file in every root's content folder are gathered
                    // first, so each root's user-content scan sees the full set. Index files that
                    // fail to parse are skipped.
                    HashSet<Integer> prebuiltIdxCodes = new HashSet();
                    Iterator rootIterator = roots.iterator();

                    while(rootIterator.hasNext()) {
                        AssetDirectory r1 = (AssetDirectory)rootIterator.next();
                        File prebuiltDir1 = r1.getContentDir();
                        if (prebuiltDir1.exists() && prebuiltDir1.isDirectory()) {
                            File[] idxFiles = prebuiltDir1.listFiles(new FileFilterByType(3));
                            if (idxFiles != null) {
                                File[] files = idxFiles;
                                int fileCount = idxFiles.length;

                                for(int index = 0; index < fileCount; ++index) {
                                    File f = files[index];

                                    try {
                                        Iterator entryIterator = IdxParser.open(f.getAbsolutePath()).entries.iterator();

                                        while(entryIterator.hasNext()) {
                                            SongInfo req = (SongInfo)entryIterator.next();
                                            prebuiltIdxCodes.add(req.code);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }

                    Iterator scanIterator = roots.iterator();

                    while(scanIterator.hasNext()) {
                        AssetDirectory r2 = (AssetDirectory)scanIterator.next();
                        UserContentManager.scanUserContent((SettingsActivity)state.activity, r2, prebuiltIdxCodes);
                    }

                    // The library is rebuilt only after every root has been scanned.
                    SongLibraryLoader.buildLibrary((SettingsActivity)state.activity, roots);
                }

                ((SettingsActivity)state.activity).buildSettings();
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(state.activity).setTitle("Download Complete!");
                builder.setMessage("Successfully downloaded " + arg + " prebuilt files to:\n" + ((File)state.targetDir).getAbsolutePath() + "\n\nYour library has been refreshed.");
                builder.setPositiveButton("OK", null);
                builder.show();
                return;
	        }
        }
    }
}
