/*
 * Runs one of five jobs picked by taskType, with five untyped arguments that each case casts to
 * its own types. Case 0 flushes and releases an AudioTrack, posts a listener message and wakes a
 * waiter. Case 1 pushes track metadata into an AudioPlayerActivity. Case 2 filters and sorts the
 * activity's songs and returns the result on the UI thread. Case 3 draws a colour swatch from
 * three sliders. Any other value downloads the files listed in a manifest through UpdateClient,
 * posting progress and status to its main handler.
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionRunnable2 implements Runnable {
    /**
     * Selects the case in run; 0 to 3 pick the named jobs and every other value runs the manifest
     * download.
     */
    public final int taskType;
    /**
     * arg1 to arg5 must be passed in the order the chosen case casts them, e.g. for case 3: red,
     * green and blue sliders, preview image, hex label; a wrong type fails with ClassCastException
     * inside run.
     */
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Object arg4;
    public final Object arg5;
    /**
     * Kind 0 jobs share one release executor: who queues a job counts it up under releaseLock, and
     * the job that brings the count back to 0 shuts the executor down.
     */
    public static final Object releaseLock = new Object();
    /**
     * Number of case 0 jobs not yet finished; the shown code reads and changes it only inside
     * releaseLock.
     */
    public static int pendingReleaseCount;
    public static ExecutorService releaseExecutor;

    public ActionRunnable2(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, int n) {
        this.taskType = n;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }

    /**
     * Both paths are canonicalized, resolving ".." and links, before the prefix test; adding the
     * separator stops a sibling such as "/data/app2" matching base "/data/app", and a file equal
     * to baseDir itself gives false. A failed canonicalization throws IOException, which the
     * download case catches.
     */
    private static boolean isWithin(File baseDir, File file) throws IOException {
        String base = baseDir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0: {
                AudioTrack audioTrack = (AudioTrack) this.arg1;
                AudioSink.Listener listener = (AudioSink.Listener) this.arg2;
                Handler handler = (Handler) this.arg3;
                AudioSink.AudioTrackConfig config = (AudioSink.AudioTrackConfig) this.arg4;
                ConditionVariable releaseCallback = (ConditionVariable) this.arg5;
                // The catch path repeats the notify, release and count steps before rethrowing, so
                // a failed flush or release still drops pendingReleaseCount.
                try {
                    // Flush comes before release; if either throws, the catch block still wakes
                    // the waiter and drops the count.
                    audioTrack.flush();
                    audioTrack.release();
                } catch (Throwable throwable) {
                    // The listener message is posted only while the handler's looper thread is
                    // alive; the failure path posts kind 1 and the normal path kind 0.
                    if (listener != null && handler.getLooper().getThread().isAlive()) {
                        handler.post(new HandlerPostRunnable(listener, config, 1));
                    }
                    // Opening the condition variable here means a thread blocked on
                    // releaseCallback is woken even when release failed.
                    releaseCallback.open();
                    synchronized (releaseLock) {
                        // pendingReleaseCount must match the number of live jobs. The decrement
                        // happens under the lock, so only the last finisher shuts down the shared
                        // executor and clears it.
                        if (--pendingReleaseCount == 0) {
                            releaseExecutor.shutdown();
                            releaseExecutor = null;
                        }
                    }
                    // After cleanup the original throwable leaves run unchanged.
                    throw throwable;
                }
                if (listener != null && handler.getLooper().getThread().isAlive()) {
                    handler.post(new HandlerPostRunnable(listener, config, 0));
                }
                releaseCallback.open();
                synchronized (releaseLock) {
                    if (--pendingReleaseCount == 0) {
                        releaseExecutor.shutdown();
                        releaseExecutor = null;
                    }
                }
                return;
            }
            case 1: {
                AudioPlayerActivity activity = (AudioPlayerActivity) this.arg1;
                String title = (String) this.arg2;
                String artist = (String) this.arg3;
                String album = (String) this.arg4;
                Bitmap albumBitmap = (Bitmap) this.arg5;
                // All four fields are assigned before refreshTrackInfo runs.
                activity.title = title;
                activity.artist = artist;
                activity.album = album;
                activity.albumBitmap = albumBitmap;
                activity.refreshTrackInfo();
                return;
            }
            case 2: {
                NewSongsActivity activity = (NewSongsActivity) this.arg1;
                SongFilter sourceType = (SongFilter) this.arg2;
                String query = (String) this.arg3;
                SortField sortType = (SortField) this.arg4;
                CodeSet sortOrder = (CodeSet) this.arg5;
                // A new list is filled and sorted, so activity.allSongs keeps its own order.
                ArrayList<CacheEntryMetadata> filtered = new ArrayList<>();
                // MIDI and USER filters keep only songs whose variant equals that text; any other
                // filter value keeps every variant. A non-empty query must be a case-sensitive
                // substring of mimeType, normalizedUrl or the request code in decimal, e.g. query
                // "12" keeps code 3120.
                for (CacheEntryMetadata song : (ArrayList<CacheEntryMetadata>) activity.allSongs) {
                    if (sourceType == SongFilter.MIDI && !"MIDI".equals(song.variant)) continue;
                    if (sourceType == SongFilter.USER && !"USER".equals(song.variant)) continue;
                    if (!query.isEmpty() && !song.mimeType.contains(query) && !song.normalizedUrl.contains(query)
                            && !String.valueOf(song.request.code).contains(query)) continue;
                    filtered.add(song);
                }
                Collections.sort(filtered, new SongComparator(sortType, sortOrder, 0));
                // The sorted copy reaches the activity on its UI thread through a kind 18
                // MessageRunnable.
                activity.runOnUiThread(new MessageRunnable(activity, 18, filtered));
                return;
            }
            case 3: {
                Slider redSlider = (Slider) this.arg1;
                Slider greenSlider = (Slider) this.arg2;
                Slider blueSlider = (Slider) this.arg3;
                ImageView preview = (ImageView) this.arg4;
                TextView label = (TextView) this.arg5;
                // Slider values are truncated to int, and Color.rgb packs them with full alpha.
                int color = Color.rgb((int) redSlider.getValue(), (int) greenSlider.getValue(), (int) blueSlider.getValue());
                GradientDrawable drawable = new GradientDrawable();
                // Shape 1 is GradientDrawable.OVAL, drawn with a 4 pixel light grey border.
                drawable.setShape(1);
                drawable.setColor(color);
                drawable.setStroke(4, Color.LTGRAY);
                preview.setImageDrawable(drawable);
                // Masking drops the alpha byte so the label shows six hex digits, e.g. red 255,
                // green 128, blue 0 gives "#FF8000".
                label.setText(String.format("#%06X", color & 0xFFFFFF));
                return;
            }
            default: {
                UpdateClient client = (UpdateClient) this.arg1;
                DownloadState state = (DownloadState) this.arg2;
                String manifestUrl = (String) this.arg3;
                PrebuiltManifest manifest = (PrebuiltManifest) this.arg4;
                File targetDir = (File) this.arg5;
                try {
                    // Progress is posted before the blocking fetch starts.
                    client.mainHandler.post(new LoadTask(0, 0, 2, state, "Fetching manifest.json..."));
                    String content = client.fetchContent(manifestUrl);
                    // Cancellation is checked after the fetch and before each file; a cancelled
                    // run returns without posting any status.
                    if (client.cancelled) {
                        return;
                    }
                    // Blank or whitespace-only content counts as a failed download.
                    if (content.trim().isEmpty()) {
                        client.postStatus(state, "Failed to download manifest.json. Please check your internet connection.");
                        return;
                    }
                    // Drop trailing commas before closing brackets so the JSON parser accepts it
                    String json = content.replaceAll(",\\s*([}\\]])", "$1");
                    // For example ["a", "b",] becomes ["a", "b"]; optJSONArray gives null when
                    // "files" is absent or not an array.
                    JSONArray files = new JSONObject(json).optJSONArray("files");
                    if (files == null || files.length() == 0) {
                        client.postStatus(state, "Manifest contains no file entries to download.");
                        return;
                    }
                    ArrayList<DownloadItem> items = new ArrayList<>();
                    for (int n = 0; n < files.length(); n++) {
                        JSONObject entry = files.getJSONObject(n);
                        // Missing string fields default to "" and a missing size to 0, before the
                        // checks below.
                        String folder = entry.optString("folder", "").trim();
                        String fileName = entry.optString("fileName", "").trim();
                        String url = entry.optString("url", "").trim();
                        long size = entry.optLong("size", 0L);
                        // Entries with a blank folder, fileName or url are dropped silently, as
                        // are entries whose path resolves outside targetDir (e.g. a folder of
                        // "../x"). isCategoryEnabled then decides whether an entry is kept.
                        if (!folder.isEmpty() && !fileName.isEmpty() && !url.isEmpty()
                                && isWithin(targetDir, new File(new File(targetDir, folder), fileName))) {
                            DownloadItem item = new DownloadItem();
                            item.folder = folder;
                            item.fileName = fileName;
                            item.url = url;
                            item.size = size;
                            if (UpdateClient.isCategoryEnabled(item, manifest)) {
                                items.add(item);
                            }
                        }
                    }
                    if (items.isEmpty()) {
                        client.postStatus(state, "No files found for the selected download options.");
                        return;
                    }
                    int count = items.size();
                    int index = 0;
                    // Files download one at a time in manifest order; index rises before the
                    // message, so the first of three shows "(1/3)".
                    while (index < count) {
                        if (client.cancelled) {
                            return;
                        }
                        DownloadItem item = items.get(index);
                        index++;
                        String progress = String.format(Locale.US, "Downloading %s (%d/%d)...", item.fileName, index, count);
                        client.mainHandler.post(new LoadTask(index, count, 2, state, progress));
                        File folder = new File(targetDir, item.folder);
                        // The entry's folder and any missing parents are created before the
                        // download.
                        if (!folder.exists()) {
                            folder.mkdirs();
                        }
                        // The first failed file ends the whole run and files already written stay;
                        // a failure caused by cancellation returns quietly.
                        if (!client.downloadFile(item, new File(folder, item.fileName), state)) {
                            if (client.cancelled) {
                                return;
                            }
                            client.postStatus(state, "Failed to download: " + item.fileName);
                            return;
                        }
                    }
                    if (!client.cancelled) {
                        // Completion, carrying the file count, is posted only when every file
                        // finished and the run was not cancelled.
                        client.mainHandler.post(new TaskRunnable(count, 6, state));
                    }
                } catch (Exception exception) {
                    // Every exception, including JSON parse errors and isWithin's IOException, is
                    // logged even after cancellation, but a status is posted only when not
                    // cancelled.
                    Log.e("PrebuiltDownloader", "Download error", exception);
                    if (!client.cancelled) {
                        String message = exception.getLocalizedMessage();
                        // SSL handshake failures, or messages naming certificate path validation
                        // or a trust anchor, get a clock hint; get(1) is Calendar.YEAR, and a year
                        // before 2024 is blamed on the device date.
                        if (exception instanceof SSLHandshakeException || message != null
                                && (message.contains("CertPathValidatorException") || message.contains("Trust anchor"))) {
                            int year = Calendar.getInstance().get(1);
                            if (year < 2024) {
                                message = "SSL Trust Error: Device date/time is set incorrectly (" + year + "). Please correct your Date & Time settings.";
                            } else {
                                message = "SSL Certificate error (Trust Anchor not found). Please check device Date & Time settings.";
                            }
                        }
                        client.postStatus(state, "Error: " + message);
                    }
                }
                return;
            }
        }
    }
}
