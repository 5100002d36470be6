/*
 * Runnable that does one of five jobs on its five untyped arguments, chosen by kind. Kind 0
 * releases an audio track and counts down a shared release executor. Kind 1 pushes track metadata
 * into the player screen. Kind 2 filters and sorts songs, then posts the result to the UI thread.
 * Kind 3 paints a colour swatch from three sliders. Any other kind downloads the files listed in a
 * remote manifest. Each branch casts the arguments to the types it needs, so the caller must pass
 * them in that branch's order, or a ClassCastException is thrown.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.util.ConditionVariable;
import androidx.media3.exoplayer.audio.AudioSink;

import com.google.android.material.slider.Slider;
import com.mivotro.android.AudioPlayerActivity;
import com.mivotro.android.NewSongsActivity;
import com.mivotro.android.database.NativeLib;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background job that runs one of several tasks, chosen by {@code kind},
 * on the arguments it was created with.
 */
public final class BackgroundTask3 implements Runnable {
    /**
     * Selects the branch in run: 0 to 3 have their own cases, and every other value falls to the
     * download branch.
     */
    public final int kind;
    /**
     * These five arguments are stored as Object and cast separately in each branch of run.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * kind is the last constructor parameter, even though it is the first field.
     */
    public BackgroundTask3(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved before the check.
     * Appending the separator to the base stops a sibling from matching. For example, with base
     * /d/dl, the path /d/dl2 fails but /d/dl/a passes. The base itself counts as within.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return path.equals(basePath) || path.startsWith(prefix);
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Release the audio track, then notify and shut the shared executor down when idle.
                AudioTrack track = (AudioTrack) first;
                AudioSink.Listener listener = (AudioSink.Listener) second;
                Handler handler = (Handler) third;
                AudioSink.AudioTrackConfig settings = (AudioSink.AudioTrackConfig) fourth;
                ConditionVariable released = (ConditionVariable) fifth;
                // The success path and the failure path do the same bookkeeping. The failure path
                // reports code 1 instead of 0 and then rethrows the original error.
                try {
                    track.flush();
                    track.release();
                } catch (Throwable e) {
                    // The callback is posted only if the handler's looper thread is still running,
                    // so nothing is queued to a thread that has ended.
                    if (listener != null && handler.getLooper().getThread().isAlive()) {
                        handler.post(new HandlerPostRunnable(listener, settings, 1));
                    }
                    // Opened on both paths, so anything waiting on this condition is released even
                    // when flush or release throws.
                    released.open();
                    synchronized (ActionRunnable2.releaseLock) {
                        // The count is decremented under releaseLock. The release that brings it
                        // to zero shuts the executor down and clears the static reference.
                        if (--ActionRunnable2.pendingReleaseCount == 0) {
                            ActionRunnable2.releaseExecutor.shutdown();
                            ActionRunnable2.releaseExecutor = null;
                        }
                    }
                    throw e;
                }
                if (listener != null && handler.getLooper().getThread().isAlive()) {
                    handler.post(new HandlerPostRunnable(listener, settings, 0));
                }
                released.open();
                synchronized (ActionRunnable2.releaseLock) {
                    if (--ActionRunnable2.pendingReleaseCount == 0) {
                        ActionRunnable2.releaseExecutor.shutdown();
                        ActionRunnable2.releaseExecutor = null;
                    }
                }
                return;
            }
            case 1: {
                // All four fields are assigned before refreshTrackInfo, so the refresh reads the
                // new values.
                AudioPlayerActivity activity = (AudioPlayerActivity) first;
                activity.title = (String) second;
                activity.artist = (String) third;
                activity.album = (String) fourth;
                activity.albumBitmap = (Bitmap) fifth;
                activity.refreshTrackInfo();
                return;
            }
            case 2: {
                NewSongsActivity activity = (NewSongsActivity) first;
                SongFilter filter = (SongFilter) second;
                String query = (String) third;
                SortField sortField = (SortField) fourth;
                CodeSet sortOrder = (CodeSet) fifth;
                ArrayList<CacheEntryMetadata> matches = new ArrayList<>();
                // The MIDI and USER filters require a matching variant; any other filter accepts
                // every variant. A non-empty query must then appear, case-sensitively, in
                // mimeType, in normalizedUrl or in the decimal request code. For example, "12"
                // matches code 3125. An empty query keeps every song that passes the filter.
                for (CacheEntryMetadata song : (ArrayList<CacheEntryMetadata>) activity.allSongs) {
                    if ((filter == SongFilter.MIDI && !"MIDI".equals(song.variant))
                            || (filter == SongFilter.USER && !"USER".equals(song.variant))
                            || (!query.isEmpty() && !song.mimeType.contains(query) && !song.normalizedUrl.contains(query)
                            && !String.valueOf(song.request.code).contains(query))) {
                        continue;
                    }
                    matches.add(song);
                }
                // Sorting runs on this background thread. Only the finished list is handed to the
                // UI thread, with message code 18.
                Collections.sort(matches, new SongComparator(sortField, sortOrder, 0));
                activity.runOnUiThread(new MessageRunnable(activity, 18, matches));
                return;
            }
            case 3: {
                Slider red = (Slider) first;
                Slider green = (Slider) second;
                Slider blue = (Slider) third;
                ImageView preview = (ImageView) fourth;
                TextView hexLabel = (TextView) fifth;
                // Slider values are truncated to ints, and Color.rgb gives a fully opaque colour.
                int rgb = Color.rgb((int) red.getValue(), (int) green.getValue(), (int) blue.getValue());
                GradientDrawable swatch = new GradientDrawable();
                swatch.setShape(GradientDrawable.OVAL);
                swatch.setColor(rgb);
                // The oval gets a 4-pixel light gray outline around the fill.
                swatch.setStroke(4, Color.LTGRAY);
                preview.setImageDrawable(swatch);
                // The mask drops the alpha byte so the label always shows six hex digits. For
                // example, sliders 255, 128 and 0 give 0xFFFF8000, shown as "#FF8000".
                hexLabel.setText(String.format("#%06X", rgb & 0xFFFFFF));
                return;
            }
            default: {
                PrebuiltDownloader downloader = (PrebuiltDownloader) first;
                DownloadState callback = (DownloadState) second;
                String manifestUrl = (String) third;
                PrebuiltManifest options = (PrebuiltManifest) fourth;
                File targetDir = (File) fifth;
                try {
                    downloader.handler.post(new LoadTask(0, 0, 2, callback, "Fetching manifest.json..."));
                    // The manifest fetch blocks. The cancel flag is checked right after it, and a
                    // canceled run returns with no further status.
                    String manifest = downloader.fetchManifest(manifestUrl);
                    if (downloader.canceled) {
                        return;
                    }
                    if (manifest == null || manifest.trim().isEmpty()) {
                        downloader.postStatus(callback, "Failed to download manifest.json. Please check your internet connection.");
                        return;
                    }
                    // Drop trailing commas before closing brackets so the JSON parser accepts it.
                    String cleaned = manifest.replaceAll(",\\s*([}\\]])", "$1");
                    // optJSONArray gives null when "files" is missing or is not an array, so both
                    // cases lead to the "no file entries" message.
                    JSONArray files = new JSONObject(cleaned).optJSONArray("files");
                    if (files == null || files.length() == 0) {
                        downloader.postStatus(callback, "Manifest contains no file entries to download.");
                        return;
                    }
                    ArrayList<DownloadItem> entries = new ArrayList<>();
                    for (int i = 0; i < files.length(); i++) {
                        // getJSONObject throws when an element is not an object. The outer catch
                        // then ends the whole download with an error.
                        JSONObject item = files.getJSONObject(i);
                        String folder = item.optString("folder", "").trim();
                        String fileName = item.optString("fileName", "").trim();
                        String url = item.optString("url", "").trim();
                        long size = item.optLong("size", 0L);
                        // An entry is kept only if folder, fileName and url are all non-empty
                        // after trimming, and both the folder and the final file resolve inside
                        // targetDir. For example, folder "../x" is skipped without any message. A
                        // missing size becomes 0.
                        if (!folder.isEmpty() && !fileName.isEmpty() && !url.isEmpty()
                                && isWithin(targetDir, new File(targetDir, folder))
                                && isWithin(targetDir, new File(new File(targetDir, folder), fileName))) {
                            DownloadItem entry = new DownloadItem();
                            entry.folder = folder;
                            entry.fileName = fileName;
                            entry.url = url;
                            entry.size = size;
                            // Entries that pass validation are kept only for the categories
                            // enabled in options.
                            if (PrebuiltDownloader.isCategoryEnabled(entry, options)) {
                                entries.add(entry);
                            }
                        }
                    }
                    if (entries.isEmpty()) {
                        downloader.postStatus(callback, "No files found for the selected download options.");
                        return;
                    }
                    int total = entries.size();
                    targetDir.mkdirs();
                    // The index is 1-based so the status text reads "(1/3)" for the first of three
                    // files.
                    for (int index = 1; index <= total; index++) {
                        // Cancellation is checked before each file and ends the run without
                        // posting a status.
                        if (downloader.canceled) {
                            return;
                        }
                        DownloadItem entry = entries.get(index - 1);
                        String status = String.format(Locale.US, "Downloading %s (%d/%d)...", entry.fileName, index, total);
                        downloader.handler.post(new LoadTask(index, total, 2, callback, status));
                        File folder = new File(targetDir, entry.folder);
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        // A null result means the file downloaded. The first non-null error stops
                        // the loop, and earlier files stay on disk, as the message says.
                        String error = downloader.downloadWithRetries(entry, new File(folder, entry.fileName), callback);
                        if (error != null) {
                            if (downloader.canceled) {
                                return;
                            }
                            downloader.postStatus(callback, "Failed to download: " + entry.fileName + " (" + error
                                    + ").\nAlready downloaded files are kept - tap download again to resume.");
                            return;
                        }
                    }
                    // Register downloaded index files with the native library.
                    for (DownloadItem entry : entries) {
                        // Matching ignores case: the exact names or the two extensions qualify, so
                        // "Songs.SHUBIDX" counts.
                        String lowerName = entry.fileName.toLowerCase(Locale.US);
                        if (!lowerName.equals("shubidx") && !lowerName.endsWith(".shubidx")
                                && !lowerName.equals("megidx") && !lowerName.endsWith(".megidx")) {
                            continue;
                        }
                        File indexFile = new File(new File(targetDir, entry.folder), entry.fileName);
                        // Listed index files that are not on disk are skipped.
                        if (!indexFile.isFile()) {
                            continue;
                        }
                        // A failure for one index file is logged and does not stop the others from
                        // being registered.
                        try {
                            NativeLib.approveUpdate(indexFile.getAbsolutePath());
                        } catch (Throwable e) {
                            Log.w("PrebuiltDownloader", "approveUpdate failed for " + entry.fileName, e);
                        }
                    }
                    if (!downloader.canceled) {
                        // Completion is posted with the file total only if the run was not
                        // canceled.
                        downloader.handler.post(new TaskRunnable(total, 6, callback));
                    }
                } catch (Exception e) {
                    Log.e("PrebuiltDownloader", "Download error", e);
                    if (!downloader.canceled) {
                        String message = e.getLocalizedMessage();
                        // An SSL handshake failure, or a message that names certificate path or
                        // trust anchor problems, is replaced with advice about the device clock.
                        if (e instanceof SSLHandshakeException || (message != null
                                && (message.contains("CertPathValidatorException")
                                || message.contains("Trust anchor")))) {
                            // A device clock set far in the past makes valid certificates look untrusted.
                            int year = Calendar.getInstance().get(Calendar.YEAR);
                            // A device year below the cutoff in the code gets the wrong-date
                            // message; any other year gets the general certificate message.
                            if (year < 2024) {
                                message = "SSL Trust Error: Device date/time is set incorrectly (" + year
                                        + "). Please correct your Date & Time settings.";
                            } else {
                                message = "SSL Certificate error (Trust Anchor not found). Please check device Date & Time settings.";
                            }
                        }
                        downloader.postStatus(callback, "Error: " + message);
                    }
                }
                return;
            }
        }
    }
}
